/*
 * Checks the level picker reached through the hub's level label, with typePay added to the hub's
 * intent. Unpaid, only level 1 can be chosen: tapping another switch leaves level 1 on and shows
 * the unlock box. Paid, another level can be chosen, and closing stores it and zeroes the stage.
 */
package com.rallavel.mathdelicious.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The level picker, opened from the hub's level label. */
public class GamelevelTest extends AppTest {

    /**
     * Stage 2 is saved first so the close can show whether the stage was reset.
     */
    private static Gamelevel open(boolean paid) {
        prefs().edit().putInt("addStage", 2).commit();
        Gamebase hub = Robolectric.buildActivity(Gamebase.class).setup().get();
        hub.findViewById(R.id.btnLevel1).performClick();
        Intent picker = nextStarted(hub);
        return Robolectric.buildActivity(Gamelevel.class, picker.putExtra("typePay", paid)).setup().get();
    }

    private static boolean on(Gamelevel picker, int id) {
        return ((SwitchCompat) picker.findViewById(id)).isChecked();
    }

    @Test
    public void unpaidKeepsLevelOneAndRefusesTheOthers() {
        Gamelevel picker = open(false);
        assertTrue(on(picker, R.id.switcher1));
        assertEquals(View.GONE, picker.findViewById(R.id.boxUnlock).getVisibility());

        // Unpaid, each of switches 2 to 4 stays off after a tap while switch 1 stays on.
        for (int id : new int[] {R.id.switcher2, R.id.switcher3, R.id.switcher4}) {
            picker.findViewById(id).performClick();
            assertTrue(on(picker, R.id.switcher1));
            assertFalse(on(picker, id));
        }
        assertEquals(View.VISIBLE, picker.findViewById(R.id.boxUnlock).getVisibility());

        // Closing without a change stores level 1 and keeps stage 2; only a new level zeroes the
        // stage, as the paid test shows.
        picker.findViewById(R.id.btnCloseLevel).performClick();
        assertEquals(1, prefs().getInt("addLevel", -1));
        assertEquals(2, prefs().getInt("addStage", -1));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void paidChoiceOfAnotherLevelIsStoredAndResetsProgress() {
        Gamelevel picker = open(true);

        // Paid, switch 3 turns on and switch 1 off, and close stores 3 and stage 0.
        picker.findViewById(R.id.switcher3).performClick();
        assertTrue(on(picker, R.id.switcher3));
        assertFalse(on(picker, R.id.switcher1));
        picker.findViewById(R.id.btnCloseLevel).performClick();

        assertEquals(3, prefs().getInt("addLevel", -1));
        assertEquals(0, prefs().getInt("addStage", -1));
    }
}
