/*
 * Hub screen that launches a new game, the score list, the level picker and the unlock screen. It
 * reads the "pay" flag and "addLevel" from the shared "prefs" store, shows the unlock label only
 * while pay is false, and hands pay to Play and Gamelevel as the "typePay" extra. Starting a new
 * game zeroes the stored progress keys.
 */
package com.rallavel.mathdelicious.huawei;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Gamebase extends AppCompatActivity {

    Button btnNew;
    TextView btnL1;
    Button btnL3;
    TextView btscore;
    SharedPreferences prefs;
    /**
     * Cached copy of the "pay" preference; re-read in onResume and passed on as "typePay".
     */
    boolean payYes = false;
    /**
     * Price text from the "price" extra; when non-empty it is shown under the unlock label.
     */
    String preco = "";
    TextView txtUnlock;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamebase);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            preco = extras.getString("price");
        }

        prefs = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        payYes = prefs.getBoolean("pay", false);

        // New game
        btnNew = findViewById(R.id.btnStart);
        btnNew.setOnClickListener(v -> newGame());

        //Close
        ImageButton btnCancel = findViewById(R.id.btnCloseBase);
        btnCancel.setOnClickListener(v -> closeArea());

        //Score
        btscore = findViewById(R.id.btnScore);
        btscore.setOnClickListener(v -> viewScore());

        //Level
        btnL1 = findViewById(R.id.btnLevel1);
        btnL1.setOnClickListener(v -> chooseLevel());

        btnL3 = findViewById(R.id.btnLevel3);

        txtUnlock = findViewById(R.id.btnUnlockG);
        txtUnlock.setVisibility(View.INVISIBLE);
        txtUnlock.setOnClickListener(v -> unlock());

        // The price goes on a second line below the label's existing text, so label "Unlock" and
        // price P read "Unlock" then P.
        if (!preco.equals("")) {
            String nn = txtUnlock.getText().toString().concat("\n").concat(preco);
            txtUnlock.setText(nn);
        }


        if (payYes) {
            txtUnlock.setVisibility(View.INVISIBLE);
        } else {
            txtUnlock.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The level label and the pay flag are re-read on every resume, so a level chosen in
        // Gamelevel, which writes addLevel, shows up on return; 1 is shown when nothing is stored.
        btnL3.setText(String.valueOf(prefs.getInt("addLevel", 1)));

        payYes = prefs.getBoolean("pay", false);
        if (payYes) {
            txtUnlock.setVisibility(View.INVISIBLE);
        } else {
            txtUnlock.setVisibility(View.VISIBLE);
        }
    }

    //Close
    public void closeArea() {
        finish();
    }

    //New
    public void newGame() {
        SharedPreferences.Editor addInf = prefs.edit();
        Intent intent = new Intent(Gamebase.this, Play.class);
        Log.e("......", payYes+"");
        intent.putExtra("typePay", payYes);
        startActivity(intent);


        // Zeroes stage, exercise count, wrong answers, percentage and time so the new game does
        // not continue stored progress.
        addInf.putInt("addStage", 0);
        addInf.putInt("addNumExerc", 0);
        addInf.putInt("addNumWrong", 0);
        addInf.putFloat("addPerc", 0);
        addInf.putInt("addTime", 0);
        addInf.apply();
    }

    //Score
    public void viewScore() {
        startActivity(new Intent(Gamebase.this, Score.class));
    }

    //Level
    public void chooseLevel() {
        Intent i = new Intent(Gamebase.this, Gamelevel.class);
        i.putExtra("typePay", payYes);
        startActivity(i);
    }

    public void unlock(){

        startActivity(new Intent(Gamebase.this, Unlock.class));
    }
}
