/*
 * Plays whole games in Play, opened from the hub's Start intent. The helpers read Play's fields to
 * work out the right answer for each exercise and find the card showing each digit. After every
 * answer the paused main looper is advanced one second so the next exercise comes. Checks cover
 * stage intros, the exercise count, progress, the wrong-answer icons, the sound button, saved
 * progress, card faces per level and answers of several digits.
 */
package com.rallavel.mathdelicious.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Playing, started from the hub's Start; the delayed answers run on the main looper's clock. */
public class PlayTest extends AppTest {
    /**
     * Kept so the tests can pause and resume Play as if coming back from a screen it opened.
     */
    private ActivityController<Play> controller;
    private Play play;

    /**
     * pay is saved before the hub opens, so the Start intent's typePay follows it.
     */
    private void openFromHub(boolean paid) {
        prefs().edit().putBoolean("pay", paid).commit();
        Gamebase hub = Robolectric.buildActivity(Gamebase.class).setup().get();
        hub.findViewById(R.id.btnStart).performClick();
        controller = Robolectric.buildActivity(Play.class, nextStarted(hub)).setup();
        play = controller.get();
    }

    /** Checks the intro that Play opened, then comes back from it. */
    private void passIntro(int stage) {
        // Consumes the intro intent, so later nextStarted calls see what Play opens after it.
        Intent intro = nextStarted(play);
        assertEquals(Gamestep.class.getName(), intro.getComponent().getClassName());
        assertEquals(stage, intro.getIntExtra("st", 0));
        assertEquals(play.nivel, intro.getIntExtra("vl", 0));
        controller.pause().resume();
    }

    private int rightAnswer() {
        // pos selects the blank: 3 asks for vnum1 + vnum2, 1 for vres - vnum2 and anything else
        // for vres - vnum1. With pos 1, vres 30 and vnum2 12 the answer is 18.
        return play.pos == 3 ? play.vnum1 + play.vnum2 : play.pos == 1 ? play.vres - play.vnum2 : play.vres - play.vnum1;
    }

    private void type(int value) {
        // Taps one card per decimal digit, most significant first: 18 taps card 1 and then card 8.
        for (char digit : String.valueOf(value).toCharArray()) {
            card(digit - '0').performClick();
        }
    }

    /**
     * numv[i] is the value on card cartas[i]; returns the first card with the value and fails the
     * test if none of the 12 shows it.
     */
    private View card(int value) {
        for (int i = 0; i < 12; i++) {
            if (play.numv[i] == value) {
                return play.cartas[i];
            }
        }
        throw new AssertionError("no card " + value);
    }

    private void waitASecond() {
        // Runs the main-looper tasks due within one second, the wait every answer here needs
        // before the next exercise shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void answerRight() {
        type(rightAnswer());
        waitASecond();
    }

    /**
     * Text of the field that pos marks as blank, by the same rule as rightAnswer.
     */
    private String blank() {
        return play.pos == 1 ? text(play, R.id.txtNum1) : play.pos == 2 ? text(play, R.id.txtNum2) : text(play, R.id.txtRes);
    }

    @Test
    public void levelOneRunsThroughBothStagesToTheWinScreen() {
        openFromHub(false);
        passIntro(1);
        // Stage 1 of level 1 leaves the result blank.
        assertEquals("?", text(play, R.id.txtRes));

        type(rightAnswer());
        // A right answer turns the result green at once, before the wait.
        assertEquals(ContextCompat.getColor(play, R.color.green), ((TextView) play.findViewById(R.id.txtRes)).getCurrentTextColor());
        waitASecond();
        assertEquals("2", text(play, R.id.txtNumExerc));
        // Level 1 has 20 exercises, 12 in stage 1 and 8 in stage 2, and the bar reads 5 after the
        // first.
        assertEquals(5, ((ProgressBar) play.findViewById(R.id.pbar)).getProgress());

        for (int exercise = 2; exercise <= 12; exercise++) {
            answerRight();
        }
        // After exercise 12 the stage 2 intro opens; stage 2 blanks operand 1 or 2 and shows the
        // result.
        passIntro(2);
        assertEquals("13", text(play, R.id.txtNumExerc));
        assertTrue(play.pos == 1 || play.pos == 2);
        assertEquals("?", blank());
        assertEquals(String.valueOf(play.vres), text(play, R.id.txtRes));

        for (int exercise = 13; exercise <= 20; exercise++) {
            answerRight();
        }
        // After exercise 20 the win screen gets 0 errors, level 1 and a time that is not negative.
        Intent win = nextStarted(play);
        assertEquals(Gamewin.class.getName(), win.getComponent().getClassName());
        assertEquals(0, win.getIntExtra("totalErrors", -1));
        assertEquals(1, win.getIntExtra("level", -1));
        assertTrue(win.getIntExtra("totalTimer", -1) >= 0);

        // Coming back from the win screen finishes Play.
        controller.pause().resume();
        assertTrue(play.isFinishing());
    }

    @Test
    public void wrongAnswersInARowCostStarsUntilTheLoseScreen() {
        openFromHub(false);
        passIntro(1);

        // Each pair of wrong answers hides the next wrong icon and the one after it must be
        // visible; the eighth pair, 16 wrong answers, opens the loss screen.
        for (int pair = 1; pair <= 8; pair++) {
            for (int wrong = 0; wrong < 2; wrong++) {
                // The wrong value is the right one minus 1, or 2 when the right one is 1, so it
                // always differs from the answer.
                type(rightAnswer() == 1 ? 2 : rightAnswer() - 1);
                assertEquals(ContextCompat.getColor(play, R.color.red), ((TextView) play.findViewById(R.id.txtRes)).getCurrentTextColor());
                waitASecond();
            }
            assertEquals(View.INVISIBLE, play.iconWrong[pair - 1].getVisibility());
            if (pair < 8) {
                assertEquals(View.VISIBLE, play.iconWrong[pair].getVisibility());
            }
        }
        assertEquals(Gamelose.class.getName(), startedClass(play));
    }

    @Test
    public void soundButtonSwitchesAndCloseStoresProgress() {
        openFromHub(false);
        passIntro(1);
        ImageButton sound = play.findViewById(R.id.btnSound);

        sound.performClick();
        assertEquals(R.drawable.soundoff, shadowOf(sound.getDrawable()).getCreatedFromResId());
        sound.performClick();
        assertEquals(R.drawable.soundon, shadowOf(sound.getDrawable()).getCreatedFromResId());

        // Two right answers then close save stage 1, next exercise 3, no wrong answers and 10
        // percent, 5 for each of the two.
        answerRight();
        answerRight();
        play.findViewById(R.id.btnClosePlay).performClick();
        assertEquals(1, prefs().getInt("addStage", -1));
        assertEquals(3, prefs().getInt("addNumExerc", -1));
        assertEquals(0, prefs().getInt("addNumWrong", -1));
        assertEquals(10f, prefs().getFloat("addPerc", -1), 0.01);
        assertTrue(prefs().getInt("addTime", -1) >= 0);
        assertTrue(play.isFinishing());
    }

    /**
     * Every card's background must be the drawable named by the prefix and its value, such as add2
     * with 7 giving add27; getIdentifier returns 0 when no drawable has that name.
     */
    private void assertCardFaces(String prefix) {
        for (int i = 0; i < 12; i++) {
            int face = play.getResources().getIdentifier(prefix + play.numv[i], "drawable", play.getPackageName());
            assertTrue(face != 0);
            assertEquals(face, shadowOf(play.cartas[i].getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void levelTwoShowsShuffledFacesAndTakesTwoDigitAnswersThroughItsFirstStage() {
        // Level 2 shows two blank digits for the result.
        prefs().edit().putInt("addLevel", 2).commit();
        openFromHub(true);
        passIntro(1);
        assertCardFaces("add2");
        assertEquals("__", text(play, R.id.txtRes));

        // The tens digit appears in place of the first blank.
        int answer = rightAnswer();
        type(answer / 10);
        assertEquals(answer / 10 + "_", text(play, R.id.txtRes));
        // Tapping the card with value 10 clears the entry back to ?.
        card(10).performClick();
        assertEquals("?", text(play, R.id.txtRes));
        // The answer typed again shows in full; one more tap of its last digit comes before the
        // wait that moves on to exercise 2.
        type(answer);
        assertEquals(String.valueOf(answer), text(play, R.id.txtRes));
        card(answer % 10).performClick();
        waitASecond();
        assertEquals("2", text(play, R.id.txtNumExerc));

        for (int exercise = 2; exercise <= 12; exercise++) {
            answerRight();
        }
        passIntro(2);
        assertEquals("__", text(play, R.id.txtRes));
    }

    @Test
    public void levelsThreeAndFourTakeTheirAnswersDigitByDigit() {
        // Level 3 uses the add1 faces and its answer completes with the digits typed.
        prefs().edit().putInt("addLevel", 3).commit();
        openFromHub(true);
        passIntro(1);
        assertCardFaces("add1");
        answerRight();
        assertEquals("2", text(play, R.id.txtNumExerc));

        // Level 4 uses the add2 faces, and its three blanks fill one digit per tap before the
        // answer is taken.
        prefs().edit().putInt("addLevel", 4).commit();
        openFromHub(true);
        passIntro(1);
        assertCardFaces("add2");
        assertEquals("___", text(play, R.id.txtRes));
        String answer = String.valueOf(rightAnswer());
        type(answer.charAt(0) - '0');
        assertEquals(answer.charAt(0) + "__", text(play, R.id.txtRes));
        type(answer.charAt(1) - '0');
        assertEquals(answer.substring(0, 2) + "_", text(play, R.id.txtRes));
        type(answer.charAt(2) - '0');
        assertEquals(answer, text(play, R.id.txtRes));
        waitASecond();
        assertEquals("2", text(play, R.id.txtNumExerc));
    }

    @Test
    public void stepOpensWithTheGameplayLayout() {
        // Step must show the gameplay layout, with its twelfth card and its progress bar.
        Step step = Robolectric.buildActivity(Step.class).setup().get();

        assertNotNull(step.findViewById(R.id.btn12));
        assertNotNull(step.findViewById(R.id.pbar));
    }
}
