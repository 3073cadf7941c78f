/*
 * Stage intro screen. It reads the stage "st" and level "vl" extras, both counted from 1, and
 * looks up per-level tables at index vl-1 to show the number range and the count of exercises for
 * that stage; the unlock hint is hidden when "typePay" is true.
 */
package com.rallavel.mathdelicious.huawei;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Gamestep extends AppCompatActivity {

    TextView tNivel, tRange, tStage, tNumExerc, areaUnlock1;
    int st, vl;
    ImageView areaUnlock2;
    boolean typePay = false;

    /**
     * Per-level tables, index 0 for level 1. exerc holds each level's total exercises, newStage1
     * and newStage2 the cumulative counts that end stages 1 and 2, and perc1 to perc3 scale
     * maxValue into each stage's range bound.
     */
    int[] exerc = {20, 30, 30, 30};
    int[] minValue = {1, 1, 30, 100};
    int[] maxValue = {9, 50, 99, 999};
    int[] newStage1 = {12, 12, 12, 8};
    int[] newStage2 = {20, 24, 24, 19};
    double[] perc1 = {1, 0.70, 1, 0.50};
    double[] perc2 = {0.12, 0.20, 0.304, 0.1005};
    double[] perc3 = {1, 0.20, 0.304, 0.1005};

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamestep);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            typePay = extras.getBoolean("typePay");
        }

        areaUnlock1 = findViewById(R.id.btnUnlockLevel);
        areaUnlock2 = findViewById(R.id.btnUnlockLevelIcon);

        Log.e("......", typePay+"");

        if (typePay) {
            areaUnlock1.setVisibility(View.INVISIBLE);
            areaUnlock2.setVisibility(View.INVISIBLE);
        }

        tNivel = findViewById(R.id.txtNivelStep);
        tRange = findViewById(R.id.txtRangeStep);
        tStage = findViewById(R.id.txtStageStep);
        tNumExerc = findViewById(R.id.txtNumStep);

        // vl must be 1 to 4, since every table has four entries and is indexed with vl-1.
        st = getIntent().getExtras().getInt("st");
        vl = getIntent().getExtras().getInt("vl");

        tStage.setText(String.valueOf(st));
        tNivel.setText(String.valueOf(tNivel.getText()).concat("  ").concat(String.valueOf(vl)));

        MediaPlayer mp = MediaPlayer.create(this, R.raw.level);
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();

        if (st == 1) {
            String xx = String.valueOf(minValue[vl-1]);
            // Stage 1 runs from minValue up to maxValue scaled by perc1 and cut to an int: level 2
            // gives 1 ... 35, from 50 × 0.70.
            String yy = String.valueOf((int) (maxValue[vl-1] * perc1[vl-1]));
            tRange.setText(String.valueOf(tRange.getText()).concat(" ").concat(xx).concat(" ... ").concat(yy));
        }
        else if (st == 2) {
            // Later stages start at maxValue scaled and truncated, ending at maxValue: level 4
            // stage 2 gives 100 ... 999, since 999 × 0.1005 is 100.3995.
            String xx = String.valueOf((int) (maxValue[vl-1] * perc2[vl-1]));
            String yy = String.valueOf(maxValue[vl-1]);
            tRange.setText(String.valueOf(tRange.getText()).concat(" ").concat(xx).concat(" ... ").concat(yy));
        }
        else {
            String xx = String.valueOf((int) (maxValue[vl-1] * perc3[vl-1]));
            String yy = String.valueOf(maxValue[vl-1]);
            tRange.setText(String.valueOf(tRange.getText()).concat(" ").concat(xx).concat(" ... ").concat(yy));
        }

        if (st == 1) {
            tNumExerc.setText(String.valueOf(newStage1[vl-1]));
        }
        else if (st == 2) {
            // Counts are differences of the cumulative tables: for level 2 the stages hold 12, 24
            // − 12 = 12 and 30 − 24 = 6 exercises.
            tNumExerc.setText(String.valueOf(newStage2[vl-1] - newStage1[vl-1]));
        }
        else {
            tNumExerc.setText(String.valueOf(exerc[vl-1] - newStage2[vl-1]));
        }


        TextView btnPlay = findViewById(R.id.btnGoPlay);
        btnPlay.setOnClickListener(v -> closeArea());

    }

    public void closeArea() {
        finish();
    }
}
