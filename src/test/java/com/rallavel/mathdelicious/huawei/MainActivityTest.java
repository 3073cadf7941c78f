/*
 * Checks the launcher screen. On start it builds a two-page pager, opens the privacy page while
 * firstStart is unset, queries the owned subscription and price, and checks for an update. The
 * page buttons open the hub, the unlock screen, a share chooser and the privacy policy.
 * onActivityResult stores pay only for a purchase whose signature verifies.
 */
package com.rallavel.mathdelicious.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The start (MainActivity, the manifest's launcher), its menu and its purchase result. */
public class MainActivityTest extends AppTest {
    /**
     * Purchase data for an owned, valid subscription, also used by UnlockTest; paired here only
     * with signatures that fail to verify.
     */
    static final String PAID = "{\"productId\":\"pagamentoAnual\",\"purchaseState\":0,\"subIsvalid\":true}";

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void firstStartShowsBothPagesOpensPrivacyPageAndChecksSubscriptionAndUpdate() {
        MainActivity activity = start();

        // Both pages must be added and have views after setup.
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof Fragment1);
        assertTrue(pages.get(1) instanceof Fragment2);
        assertNotNull(pages.get(0).getView());
        assertNotNull(pages.get(1).getView());

        // With firstStart unset, the privacy page is the first screen started.
        assertEquals(PrivacyFirstPage.class.getName(), startedClass(activity));
        // No owned purchase was listed, so pay is never written.
        assertFalse(activity.prefs.contains("pay"));
        // preco holds the price read at start, the same value the hub later gets as its price
        // extra.
        assertEquals("€9.99", activity.preco);
        // With no update offered, the result is only logged under the tag Info and no dialog is
        // shown.
        assertTrue(ShadowLog.getLogsForTag("Info").stream().anyMatch(log -> log.msg.startsWith("onUpdateInfo status: ")));
        assertEquals(null, AppUpdateClient.shownUpdate);
    }

    @Test
    public void offeredUpdateIsShownInTheUpdateDialog() {
        // An offered update must reach the dialog as the very same object.
        AppUpdateClient.offeredUpdate = new ApkUpgradeInfo();

        start();

        assertSame(AppUpdateClient.offeredUpdate, AppUpdateClient.shownUpdate);
    }

    @Test
    public void ownedSubscriptionWhoseSignatureFailsStoresPayFalse() {
        // A listed subscription whose signature fails is still answered by writing pay, as false.
        IapClient.OWNED_DATA.add(PAID);
        IapClient.OWNED_SIGNATURES.add("AAAA");

        start();

        assertTrue(prefs().contains("pay"));
        assertFalse(prefs().getBoolean("pay", true));
    }

    @Test
    public void page1HoldsFragment3AsItsChildAndForwardsResultsToIt() {
        // Page 1 holds exactly one child, a Fragment3 with a view.
        Fragment page1 = start().getSupportFragmentManager().getFragments().get(0);

        List<Fragment> children = page1.getChildFragmentManager().getFragments();
        assertEquals(1, children.size());
        assertTrue(children.get(0) instanceof Fragment3);
        assertNotNull(children.get(0).getView());
        // Page 1 passes the result on to its child; the test needs only that this runs without
        // throwing.
        page1.onActivityResult(6666, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void menuOpensGameHubUnlockShareAndPrivacyPolicy() {
        // firstStart false skips the privacy page, so the intents queued next come from the menu
        // clicks.
        prefs().edit().putBoolean("firstStart", false).commit();
        MainActivity activity = start();
        Fragment page1 = activity.getSupportFragmentManager().getFragments().get(0);
        ViewGroup page2 = (ViewGroup) activity.getSupportFragmentManager().getFragments().get(1).getView();

        ((ViewGroup) page1.getView()).getChildAt(0).performClick();
        // Page 1's first child opens the hub and passes on the stored price.
        Intent game = nextStarted(activity);
        assertEquals(Gamebase.class.getName(), game.getComponent().getClassName());
        assertEquals("€9.99", game.getStringExtra("price"));

        // Tapping Fragment3's view opens the unlock screen.
        page1.getChildFragmentManager().getFragments().get(0).getView().performClick();
        assertEquals(Unlock.class.getName(), startedClass(activity));

        // Page 2's first child wraps an ACTION_SEND with the app's name in a chooser.
        page2.getChildAt(0).performClick();
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Math Delicious", share.getStringExtra(Intent.EXTRA_TEXT));

        // The second child opens the privacy policy as an ACTION_VIEW intent.
        page2.getChildAt(1).performClick();
        Intent policy = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://policy-site.example/privacy-policy", policy.getDataString());
    }

    @Test
    public void purchaseResultOtherThanAVerifiedSuccessLeavesPayAsItWas() {
        MainActivity activity = start();

        // A success whose signature fails leaves pay unwritten.
        activity.onActivityResult(6666, Activity.RESULT_OK, purchaseResult(OrderStatusCode.ORDER_STATE_SUCCESS, PAID, "AAAA"));
        assertFalse(prefs().contains("pay"));

        // With pay stored true, a null result, a cancel and a failure all leave it true.
        prefs().edit().putBoolean("pay", true).commit();
        activity.onActivityResult(6666, Activity.RESULT_OK, null);
        activity.onActivityResult(6666, Activity.RESULT_CANCELED, purchaseResult(OrderStatusCode.ORDER_STATE_CANCEL, null, null));
        activity.onActivityResult(6666, Activity.RESULT_CANCELED, purchaseResult(OrderStatusCode.ORDER_STATE_FAILED, null, null));
        assertTrue(prefs().getBoolean("pay", false));
    }
}
