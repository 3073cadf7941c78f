/*
 * Checks the score screen opened from the hub after one win: only the row of the won level shows a
 * time.
 */
package com.rallavel.mathdelicious.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The scores, opened from the hub after a win. */
public class ScoreTest extends AppTest {

    @Test
    public void wonLevelShowsErrorsTimeAndDateAndOthersShowNoTime() {
        // Building the win screen records 125 seconds and 3 errors for level 2 in the best
        // results.
        Robolectric.buildActivity(Gamewin.class, new Intent().putExtra("totalTimer", 125)
                .putExtra("totalErrors", 3).putExtra("level", 2)).setup();
        Gamebase hub = Robolectric.buildActivity(Gamebase.class).setup().get();
        hub.findViewById(R.id.btnScore).performClick();

        Score score = Robolectric.buildActivity(Score.class, nextStarted(hub)).setup().get();

        // Row 2 shows level 2's 3 errors, its time 2:05 and a date that is not blank.
        assertEquals("3", text(score, R.id.linha22).trim());
        assertEquals("2:05", text(score, R.id.linha23));
        assertFalse(text(score, R.id.linha24).trim().isEmpty());
        // Rows 1, 3 and 4 have no win, so their time cells are empty.
        for (int time : new int[] {R.id.linha13, R.id.linha33, R.id.linha43}) {
            assertEquals("", text(score, time));
        }
    }
}
