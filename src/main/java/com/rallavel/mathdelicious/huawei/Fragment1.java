/*
 * Inflates the page1 layout for one pager page and passes each activity result on to the fragments
 * nested inside it, so child fragments hosted in this page also see results delivered here.
 */
package com.rallavel.mathdelicious.huawei;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class Fragment1 extends Fragment {

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page1, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for( Fragment fragment : getChildFragmentManager().getFragments() ) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
