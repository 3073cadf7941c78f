/*
 * Checks the three screens that follow play, each built directly with the extras Play would pass:
 * the stage intro Gamestep, the win screen Gamewin and the loss screen Gamelose. Each must play
 * its sound, show its figures and, on close, finish and zero the saved progress. The win tests
 * also follow the best results, kept as one comma-separated string under bestAdd, across several
 * wins.
 */
package com.rallavel.mathdelicious.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The screens that Play opens: the stage intro, the win and the loss. */
public class GameResultTest extends AppTest {

    /**
     * The stage goes in extra st, the level in vl and whether the game is paid in typePay.
     */
    private static Gamestep intro(int stage, int level, boolean paid) {
        return Robolectric.buildActivity(Gamestep.class, new Intent().putExtra("st", stage)
                .putExtra("vl", level).putExtra("typePay", paid)).setup().get();
    }

    private static Gamewin win(int seconds, int errors, int level) {
        return Robolectric.buildActivity(Gamewin.class, new Intent().putExtra("totalTimer", seconds)
                .putExtra("totalErrors", errors).putExtra("level", level)).setup().get();
    }

    /**
     * Looks only at the newest player, so it checks the sound of the screen just built and not one
     * left from an earlier build.
     */
    private void assertSoundPlayed() {
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
    }

    /**
     * Fields read here: level 1 time at index 1, level 2 errors at index 3, level 2 time at index
     * 4.
     */
    private static String[] best() {
        return prefs().getString("bestAdd", null).split(",");
    }

    /**
     * The -1 and -1f defaults make a key that was never written fail the check instead of passing
     * as zero.
     */
    private static void assertProgressReset(Activity screen) {
        assertTrue(screen.isFinishing());
        assertEquals(0, prefs().getInt("addStage", -1));
        assertEquals(0, prefs().getInt("addNumExerc", -1));
        assertEquals(0, prefs().getInt("addNumWrong", -1));
        assertEquals(0f, prefs().getFloat("addPerc", -1), 0);
        assertEquals(0, prefs().getInt("addTime", -1));
    }

    @Test
    public void introShowsLevelRangeStageAndCountAndClosesOnPlay() {
        Gamestep step = intro(1, 2, false);

        assertEquals("Level  2", text(step, R.id.txtNivelStep));
        // Level 2 at stage 1 shows range 1 ... 35 and 12 exercises; unpaid, the unlock hint is
        // visible.
        assertEquals("Range 1 ... 35", text(step, R.id.txtRangeStep));
        assertEquals("1", text(step, R.id.txtStageStep));
        assertEquals("12", text(step, R.id.txtNumStep));
        assertEquals(View.VISIBLE, step.findViewById(R.id.btnUnlockLevel).getVisibility());
        assertSoundPlayed();
        step.findViewById(R.id.btnGoPlay).performClick();
        assertTrue(step.isFinishing());
    }

    @Test
    public void laterStagesShowTheirRangesAndCountsAndPaidHidesTheUnlockHint() {
        Gamestep second = intro(2, 3, true);
        assertEquals("Range 30 ... 99", text(second, R.id.txtRangeStep));
        assertEquals("12", text(second, R.id.txtNumStep));
        assertEquals(View.INVISIBLE, second.findViewById(R.id.btnUnlockLevel).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.btnUnlockLevelIcon).getVisibility());

        Gamestep third = intro(3, 4, true);
        assertEquals("Range 100 ... 999", text(third, R.id.txtRangeStep));
        assertEquals("11", text(third, R.id.txtNumStep));
    }

    @Test
    public void winShowsResultAndKeepsTheFastestTimePerLevel() {
        // 125 seconds shows as 2:05, since 125 = 2 × 60 + 5; being the first win of level 2, the
        // best badge infWin5 is visible.
        Gamewin first = win(125, 3, 2);
        assertEquals("Level:   2", text(first, R.id.infWin2));
        assertEquals("Errors:   3", text(first, R.id.infWin3));
        assertEquals("Time:   2:05", text(first, R.id.infWin4));
        assertEquals(View.VISIBLE, first.findViewById(R.id.infWin5).getVisibility());
        assertSoundPlayed();
        // The best string always holds 12 fields, and level 1, not yet won, still shows 0 as its
        // time.
        assertEquals(12, best().length);
        assertEquals("125", best()[4].trim());
        assertEquals("0", best()[1].trim());

        // 100 s beats 125 s, so both level 2 time and errors are replaced, giving 100 and 1.
        assertEquals(View.VISIBLE, win(100, 1, 2).findViewById(R.id.infWin5).getVisibility());
        assertEquals("100", best()[4].trim());
        assertEquals("1", best()[3].trim());

        // 200 s is slower than 100 s, so the badge is hidden and the stored best stays 100.
        Gamewin slower = win(200, 0, 2);
        assertEquals(View.INVISIBLE, slower.findViewById(R.id.infWin5).getVisibility());
        assertEquals("100", best()[4].trim());

        // A level 1 win writes only its own time field and leaves level 2 at 100.
        win(90, 4, 1);
        assertEquals("90", best()[1].trim());
        assertEquals("100", best()[4].trim());

        // addNumExerc is made non-zero first so the reset on close is visible.
        prefs().edit().putInt("addNumExerc", 20).commit();
        slower.findViewById(R.id.btnCloseWin).performClick();
        assertProgressReset(slower);
    }

    @Test
    public void losePlaysItsSoundAndCloseResetsProgress() {
        // Stage and wrong count are seeded non-zero for the same reason before the loss screen is
        // built.
        prefs().edit().putInt("addStage", 2).putInt("addNumWrong", 8).commit();
        Gamelose lose = Robolectric.buildActivity(Gamelose.class).setup().get();
        assertSoundPlayed();

        lose.findViewById(R.id.btnCloseLose).performClick();
        assertProgressReset(lose);
    }
}
