/*
 * Fills a four-row score table from the comma-separated "bestAdd" string in the shared prefs. Each
 * row takes three consecutive fields: the first and third are shown as stored, and the middle one
 * is a whole number shown as m:ss by dividing by 60. When no string is stored, the layout's own
 * texts remain.
 */
package com.rallavel.mathdelicious.huawei;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

public class Score extends Activity {
    SharedPreferences prefs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamescore);

        ImageButton btnCloseScore = findViewById(R.id.btnCloseScore);
        btnCloseScore.setOnClickListener(view -> closeArea());

        TextView linha12 = findViewById(R.id.linha12);
        TextView linha13 = findViewById(R.id.linha13);
        TextView linha14 = findViewById(R.id.linha14);

        TextView linha22 = findViewById(R.id.linha22);
        TextView linha23 = findViewById(R.id.linha23);
        TextView linha24 = findViewById(R.id.linha24);

        TextView linha32 = findViewById(R.id.linha32);
        TextView linha33 = findViewById(R.id.linha33);
        TextView linha34 = findViewById(R.id.linha34);

        TextView linha42 = findViewById(R.id.linha42);
        TextView linha43 = findViewById(R.id.linha43);
        TextView linha44 = findViewById(R.id.linha44);

        prefs = getApplicationContext().getSharedPreferences("prefs", MODE_PRIVATE);
        String bestt = prefs.getString("bestAdd", null);
        if (bestt != null) {
            // At least twelve fields are read; indices 1, 4, 7 and 10 hold the values formatted as
            // time.
            String[] parts = bestt.split(",");
            linha12.setText(parts[0]);
            // A value of "0" leaves the cell's layout text. Otherwise "125", for example, gives
            // 125/60 = 2 and 125%60 = 5, shown as "2:05".
            if(!parts[1].trim().equals("0")){
                String horaB = String.valueOf((Integer.parseInt(parts[1].trim()) / 60)).concat(":").concat(String.format("%02d", (Integer.parseInt(parts[1].trim()) % 60)));
                linha13.setText(horaB);
            }
            linha14.setText(parts[2]);

            linha22.setText(parts[3]);
            if(!parts[4].trim().equals("0")){
                String horaA = String.valueOf((Integer.parseInt(parts[4].trim()) / 60)).concat(":").concat(String.format("%02d", (Integer.parseInt(parts[4].trim()) % 60)));
                linha23.setText(horaA);
            }
            linha24.setText(parts[5]);

            linha32.setText(parts[6]);
            if(!parts[7].trim().equals("0")){
                String horaF = String.valueOf((Integer.parseInt(parts[7].trim()) / 60)).concat(":").concat(String.format("%02d", (Integer.parseInt(parts[7].trim()) % 60)));
                linha33.setText(horaF);
            }
            linha34.setText(parts[8]);

            linha42.setText(parts[9]);
            if(!parts[10].trim().equals("0")){
                String horaS = String.valueOf((Integer.parseInt(parts[10].trim()) / 60)).concat(":").concat(String.format("%02d", (Integer.parseInt(parts[10].trim()) % 60)));
                linha43.setText(horaS);
            }
            linha44.setText(parts[11]);
        }
    }
    public void closeArea() {
        finish();
    }
}
