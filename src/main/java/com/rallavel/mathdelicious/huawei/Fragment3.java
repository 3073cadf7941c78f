/*
 * Inflates the page3 layout as this page's view; attachToRoot is false because the fragment's
 * container attaches the returned view itself.
 */
package com.rallavel.mathdelicious.huawei;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class Fragment3 extends Fragment {
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page3, container, false);
    }
}
