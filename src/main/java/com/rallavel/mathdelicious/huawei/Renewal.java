/*
 * Displays the renewal layout and closes itself when its close button is tapped; nothing is read
 * or stored.
 */
package com.rallavel.mathdelicious.huawei;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;

public class Renewal extends Activity {
    ImageButton btnCloseR;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renewal);

        btnCloseR = findViewById(R.id.btnCloseR);
        btnCloseR.setOnClickListener(view -> close());
    }

    public void close() {
        finish();
    }
}
