/*
 * Checks the privacy page opened on a first start. Accept stores firstStart false and finishes, so
 * the next start of the main screen opens nothing. Leave sends the user to the home screen, keeps
 * the page open and stores nothing.
 */
package com.rallavel.mathdelicious.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The privacy page that the first start opens. */
public class PrivacyFirstPageTest extends AppTest {

    /**
     * The buttons are found by position in the root layout: 0 accepts and 1 leaves.
     */
    private static View button(PrivacyFirstPage page, int index) {
        ViewGroup content = page.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    @Test
    public void acceptStoresFirstStartFalseAndClosesSoTheNextStartSkipsIt() {
        // The page is built from the very intent the first start queued.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrivacyFirstPage page = Robolectric.buildActivity(PrivacyFirstPage.class, nextStarted(first)).setup().get();

        button(page, 0).performClick();

        assertFalse(prefs().getBoolean("firstStart", true));
        assertTrue(page.isFinishing());
        // A second start of the main screen queues no intent, so the page is skipped.
        assertNull(nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void leaveGoesHomeAndKeepsThePage() {
        PrivacyFirstPage page = Robolectric.buildActivity(PrivacyFirstPage.class).setup().get();

        // Leave starts the home intent but neither finishes the page nor writes firstStart.
        button(page, 1).performClick();

        Intent home = nextStarted(page);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(page.isFinishing());
        assertTrue(prefs().getBoolean("firstStart", true));
    }
}
