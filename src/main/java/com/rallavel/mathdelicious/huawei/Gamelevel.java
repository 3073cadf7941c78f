/*
 * Picks one of four levels with mutually exclusive switches. The choice starts from the "addLevel"
 * preference; levels 2 to 4 are accepted only when the "typePay" extra is true, otherwise the tap
 * falls back to level 1 and shows the unlock box. Closing writes the level back and zeroes saved
 * progress if it changed.
 */
package com.rallavel.mathdelicious.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.widget.SwitchCompat;

public class Gamelevel extends Activity {

    SwitchCompat sw1, sw2, sw3, sw4;
    SharedPreferences prefs;
    /**
     * level is the current choice; oldLevel remembers the stored value so closePage can tell
     * whether progress must be reset.
     */
    int level = 1, oldLevel = 0;
    boolean typePay = false;
    FrameLayout fl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamelevel);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            typePay = extras.getBoolean("typePay");
            Log.e("inf:", typePay+"(1.2)");
        }

        // Close
        ImageButton btnCancel = findViewById(R.id.btnCloseLevel);
        btnCancel.setOnClickListener(v -> closePage());

        //Switcher
        fl = findViewById(R.id.boxUnlock);

        sw1 = findViewById(R.id.switcher1);
        sw1.setOnClickListener(v -> checkSW1());

        sw2 = findViewById(R.id.switcher2);
        sw2.setOnClickListener(v -> checkSW2());

        sw3 = findViewById(R.id.switcher3);
        sw3.setOnClickListener(v -> checkSW3());

        sw4 = findViewById(R.id.switcher4);
        sw4.setOnClickListener(v -> checkSW4());

        prefs = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // Only a stored value from 1 to 4 is adopted. Otherwise level stays 1 and oldLevel 0, so
        // closing will reset progress and write 1 back.
        if (prefs.getInt("addLevel", 1) >= 1 && prefs.getInt("addLevel", 1) <= 4) {
            level = prefs.getInt("addLevel", 1);
            oldLevel = prefs.getInt("addLevel", 1);
        }

        //View
        sw1.setChecked(false);
        sw2.setChecked(false);
        sw3.setChecked(false);
        sw4.setChecked(false);

        if (level == 1) {
            sw1.setChecked(true);
        } else if (level == 2) {
            sw2.setChecked(true);
        } else if (level == 3) {
            sw3.setChecked(true);
        } else if (level == 4) {
            sw4.setChecked(true);
        } else {
            sw1.setChecked(true);
        }
    }

    //Close
    public void closePage() {
        SharedPreferences.Editor addInf = prefs.edit();
        // Progress keys are zeroed only when the level differs from the one read at start;
        // re-picking the same level keeps the game in progress.
        if (level != oldLevel) {
            addInf.putInt("addStage", 0);
            addInf.putInt("addNumExerc", 0);
            addInf.putInt("addNumWrong", 0);
            addInf.putInt("addPerc", 0);
            addInf.putInt("addTime", 0);
        }

        // addLevel is written on every close, and Gamebase shows it in its level label when it
        // resumes.
        addInf.putInt("addLevel", level);

        addInf.apply();
        finish();
    }

    //Check
    public void checkSW1() {
        // Each handler re-sets all four switches because tapping a SwitchCompat toggles it first;
        // re-checking keeps one switch on even when the tapped one was already on.
        sw1.setChecked(true);
        sw2.setChecked(false);
        sw3.setChecked(false);
        sw4.setChecked(false);
        level = 1;
    }

    public void checkSW2() {
        Log.e("Inf:", typePay+"(2)");
        if (typePay == true) {
            sw2.setChecked(true);
            sw1.setChecked(false);
            sw3.setChecked(false);
            sw4.setChecked(false);
            level = 2;
        }
        else  {
            // Without pay the tap is undone: level returns to 1, switch 1 is checked again and the
            // unlock box is made visible.
            level = 1;
            sw1.setChecked(true);
            sw2.setChecked(false);
            fl.setVisibility(View.VISIBLE);
        }

    }

    public void checkSW3() {
        if (typePay == true) {
            sw3.setChecked(true);
            sw2.setChecked(false);
            sw1.setChecked(false);
            sw4.setChecked(false);
            level = 3;
        }
        else  {
            level = 1;
            sw1.setChecked(true);
            sw3.setChecked(false);
            fl.setVisibility(View.VISIBLE);
        }
    }

    public void checkSW4() {
        if (typePay == true) {
            sw4.setChecked(true);
            sw2.setChecked(false);
            sw3.setChecked(false);
            sw1.setChecked(false);
            level = 4;
        }
        else  {
            level = 1;
            sw1.setChecked(true);
            sw4.setChecked(false);
            fl.setVisibility(View.VISIBLE);
        }
    }
}
