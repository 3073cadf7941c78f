/*
 * Checks the game hub opened with a price extra. It shows the saved level and, while unpaid, an
 * unlock label carrying the price. Start opens Play with typePay taken from the saved pay flag and
 * zeroes stage and exercise progress but keeps the level; the other buttons open the score, level
 * and unlock screens or close the hub.
 */
package com.rallavel.mathdelicious.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The game hub, opened from the main menu's Play with the store's price. */
public class GamebaseTest extends AppTest {

    /**
     * Passes the price as the main screen does when it opens the hub.
     */
    private static Gamebase open() {
        return Robolectric.buildActivity(Gamebase.class, new Intent().putExtra("price", "€9.99")).setup().get();
    }

    @Test
    public void hubShowsLevelAndPricedUnlockLabelAndOpensItsScreens() {
        // Level 3, stage 2 and exercise 7 are saved so the Start click below can show which of
        // them it resets.
        prefs().edit().putInt("addLevel", 3).putInt("addStage", 2).putInt("addNumExerc", 7).commit();
        Gamebase hub = open();

        assertEquals("3", text(hub, R.id.btnLevel3));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.btnUnlockG).getVisibility());
        assertEquals("Unlock\n€9.99", text(hub, R.id.btnUnlockG));

        // With pay unset typePay comes out false; addStage and addNumExerc drop to 0 while
        // addLevel stays 3.
        hub.findViewById(R.id.btnStart).performClick();
        Intent play = nextStarted(hub);
        assertEquals(Play.class.getName(), play.getComponent().getClassName());
        assertFalse(play.getBooleanExtra("typePay", true));
        assertEquals(0, prefs().getInt("addStage", -1));
        assertEquals(0, prefs().getInt("addNumExerc", -1));
        assertEquals(3, prefs().getInt("addLevel", -1));

        // Each click queues one intent, and startedClass takes it before the next click.
        hub.findViewById(R.id.btnScore).performClick();
        assertEquals(Score.class.getName(), startedClass(hub));
        hub.findViewById(R.id.btnLevel1).performClick();
        assertEquals(Gamelevel.class.getName(), startedClass(hub));
        hub.findViewById(R.id.btnUnlockG).performClick();
        assertEquals(Unlock.class.getName(), startedClass(hub));
        hub.findViewById(R.id.btnCloseBase).performClick();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void paidHidesTheUnlockLabel() {
        // Once pay is true the unlock label is hidden.
        prefs().edit().putBoolean("pay", true).commit();

        assertEquals(View.INVISIBLE, open().findViewById(R.id.btnUnlockG).getVisibility());
    }
}
