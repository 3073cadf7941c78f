/*
 * Shared setup for the Robolectric screen tests. Before each test the five raw sounds are
 * registered with ShadowMediaPlayer and every player created is recorded. After each test the
 * static state of IapClient and AppUpdateClient is cleared. The helpers read the prefs file, take
 * started intents in order and read view text.
 */
package com.rallavel.mathdelicious.huawei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.jos.AppUpdateClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** What the tests share: the app's sounds known to the player, the stand-ins as they start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Players in creation order, filled by the listener set in knowTheSounds, so the last entry
     * belongs to the screen built most recently.
     */
    protected final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void knowTheSounds() {
        for (int sound : new int[] {R.raw.level, R.raw.lost, R.raw.win, R.raw.yes, R.raw.no}) {
            // Each sound gets media info under the android.resource URI built from the application
            // id and the raw id, 100 ms long with no preparation delay, so players on that URI can
            // prepare and start.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + BuildConfig.APPLICATION_ID + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void resetTheStandIns() {
        IapClient.reset();
        // Tests set these statics before an activity starts; clearing them after each test keeps
        // one test's offered update or purchase state out of the next.
        AppUpdateClient.offeredUpdate = null;
        AppUpdateClient.shownUpdate = null;
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0);
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call removes the intent it returns, so repeated calls walk through the started
        // activities in order and give null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String startedClass(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A purchase result as the store hands it back. */
    protected static Intent purchaseResult(int returnCode, String data, String signature) {
        return new Intent().putExtra(IapClient.EXTRA_RETURN_CODE, returnCode)
                .putExtra(IapClient.EXTRA_PURCHASE_DATA, data).putExtra(IapClient.EXTRA_SIGNATURE, signature);
    }
}
