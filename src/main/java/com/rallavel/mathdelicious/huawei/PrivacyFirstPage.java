/*
 * Privacy page that MainActivity opens on first start. Accepting stores firstStart as false in
 * "prefs", and declining goes to the home screen.
 */
package com.rallavel.mathdelicious.huawei;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

public class PrivacyFirstPage extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page4);
    }

    public void closePP(View view) {
        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("firstStart", false);
        editor.apply();

        finish();
    }
    /**
     * The activity is not finished here, so firstStart stays true.
     */
    public void closeApp(View view) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory( Intent.CATEGORY_HOME );
        startActivity(homeIntent);
    }
}
