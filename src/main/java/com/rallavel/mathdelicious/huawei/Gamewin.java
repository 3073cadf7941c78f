/*
 * Win screen. It shows level, error count and time from the intent extras, plays the win sound and
 * keeps a per-level best score in the "bestAdd" preference, showing the record label when the new
 * run is stored. Closing zeroes the saved game progress keys before finishing.
 */
package com.rallavel.mathdelicious.huawei;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.Calendar;

public class Gamewin extends AppCompatActivity {

    int totalTimer = 0, totalErrors = 0, level = 0;
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamewin);

        prefs = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);

        //Close
        ImageButton btnCancel = findViewById(R.id.btnCloseWin);
        btnCancel.setOnClickListener(v -> closeArea());

        TextView infWin2 = findViewById(R.id.infWin2);
        TextView infWin3 = findViewById(R.id.infWin3);
        TextView infWin4 = findViewById(R.id.infWin4);
        TextView infWin5 = findViewById(R.id.infWin5);

        totalTimer = getIntent().getExtras().getInt("totalTimer");
        totalErrors = getIntent().getExtras().getInt("totalErrors");
        level = getIntent().getExtras().getInt("level");

        // Time is in seconds and shown as minutes:seconds; 125 becomes "2:05".
        String sSeconds = String.format("%02d", totalTimer % 60);
        String sTimer = String.valueOf(totalTimer / 60).concat(":").concat(sSeconds);

        infWin2.setText(String.valueOf(infWin2.getText()).concat(":   ").concat(String.valueOf(level)));
        infWin3.setText(String.valueOf(infWin3.getText()).concat(":   ").concat(String.valueOf(totalErrors)));
        infWin4.setText(String.valueOf(infWin4.getText()).concat(":   ").concat(sTimer));

        MediaPlayer np = MediaPlayer.create(this, R.raw.win);
        np.setOnCompletionListener(MediaPlayer::release);
        np.start();

        // The date pattern contains no comma, which keeps the comma-split record aligned.
        String dateTime = DateFormat.format("dd/MM/yyyy HH:mm", Calendar.getInstance().getTime()).toString();

        //SaveScore
        SharedPreferences.Editor addScores = prefs.edit();
        // bestAdd holds twelve comma-separated fields, three per level: errors, time in seconds,
        // date. Level L uses indexes (L−1)×3 to (L−1)×3+2, so level 3 uses 6, 7 and 8.
        if (prefs.getString("bestAdd", null) != null) {
            String tBest = prefs.getString("bestAdd", null);
            // Arrays.toString joins with ", ", so fields read back carry a leading space; that is
            // why the time is trimmed before it is compared or parsed.
            String[] parts = tBest.split(",");

            // A stored time of "0" marks an empty slot, so the first win at a level fills it.
            if (parts[((level-1) *3) +1].trim().equals("0")) {
                parts[((level-1) *3)] = String.valueOf(totalErrors);
                parts[((level-1) *3) +1] = String.valueOf(totalTimer);
                parts[((level-1) *3) +2] = dateTime;

                addScores.putString("bestAdd", Arrays.toString(parts).replace("[", "").replace("]", ""));
                infWin5.setVisibility(View.VISIBLE);
            }
            else if (Integer.parseInt(parts[((level-1) *3) +1].trim()) > totalTimer) {
                parts[((level-1) *3)] = String.valueOf(totalErrors);
                parts[((level-1) *3) +1] = String.valueOf(totalTimer);
                parts[((level-1) *3) +2] = dateTime;

                addScores.putString("bestAdd", Arrays.toString(parts).replace("[", "").replace("]", ""));
                infWin5.setVisibility(View.VISIBLE);
            }
            else {
                infWin5.setVisibility(View.INVISIBLE);
            }
        }
        else {
            // First win ever: every level starts empty with time "0", then this level's slot is
            // filled.
            String[] parts = {"", "0", "" ,"", "0", "" ,"", "0", "" ,"", "0", ""};

            parts[((level-1) *3)] = String.valueOf(totalErrors);
            parts[((level-1) *3) +1] = String.valueOf(totalTimer);
            parts[((level-1) *3) +2] = dateTime;

            addScores.putString("bestAdd", Arrays.toString(parts).replace("[", "").replace("]", ""));
            infWin5.setVisibility(View.VISIBLE);
        }

        addScores.apply();

    }

    //Close
    public void closeArea() {
        SharedPreferences.Editor addInf = prefs.edit();

        addInf.putInt("addStage", 0);
        addInf.putInt("addNumExerc", 0);
        addInf.putInt("addNumWrong", 0);
        addInf.putFloat("addPerc", 0);
        addInf.putInt("addTime", 0);
        addInf.apply();

        finish();
    }
}
