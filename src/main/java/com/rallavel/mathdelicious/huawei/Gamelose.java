/*
 * Loss screen: plays the lost sound, releasing the player when it finishes, and on close zeroes
 * the saved stage, exercise, wrong-answer, percentage and time keys in "prefs" before finishing,
 * so the next game starts without stored progress.
 */
package com.rallavel.mathdelicious.huawei;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

public class Gamelose extends AppCompatActivity {

    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamelose);
        MediaPlayer np = MediaPlayer.create(this, R.raw.lost);
        np.setOnCompletionListener(MediaPlayer::release);
        np.start();

        prefs = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);

        //Close
        ImageButton btnCancel = findViewById(R.id.btnCloseLose);
        btnCancel.setOnClickListener(v -> closeArea());
    }

    //Close
    public void closeArea() {
        // The reset runs only from the close button; leaving the screen another way keeps the
        // stored progress.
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
