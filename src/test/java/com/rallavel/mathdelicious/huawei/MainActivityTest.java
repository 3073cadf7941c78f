package com.rallavel.mathdelicious.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: MainActivity, the manifest's launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartShowsBothPagesOpensPrivacyPageAndLeavesPayUnset() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        Fragment page1 = activity.getSupportFragmentManager().getFragments().get(0);
        Fragment page2 = activity.getSupportFragmentManager().getFragments().get(1);
        assertTrue(page1 instanceof Fragment1);
        assertTrue(page2 instanceof Fragment2);
        assertTrue(page1.getView() != null && page2.getView() != null);

        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyFirstPage.class.getName(), privacy.getComponent().getClassName());
        assertFalse(activity.prefs.contains("pay"));
        assertEquals("€9.99", activity.preco);
    }

    @Test
    public void laterStartDoesNotOpenPrivacyPage() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("prefs", 0);
        prefs.edit().putBoolean("firstStart", false).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
