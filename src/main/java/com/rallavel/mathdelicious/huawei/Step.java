/*
 * Shows the gameplay layout and has no behavior of its own.
 */
package com.rallavel.mathdelicious.huawei;

import android.app.Activity;
import android.os.Bundle;

public class Step extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gameplay);

    }
}
