package com.rallavel.mathdelicious.huawei;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter of the main screen: one page for each fragment of the given list, in its order.
 */
public class Fragments extends FragmentPagerAdapter {
    /**
     * Kept as given. getItem and getCount read it directly, so a position must stay below its
     * size.
     */
    private final List<Fragment> fragments;

    public Fragments(FragmentManager fm, List<Fragment> fragments) {
        // With this behaviour only the visible page reaches RESUMED, and the others stop at
        // STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
