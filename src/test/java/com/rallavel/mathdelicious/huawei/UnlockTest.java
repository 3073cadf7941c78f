/*
 * Checks the unlock screen reached from the hub. Unpaid, its buy button starts the purchase for
 * result; paid, it opens subscription management. Purchase results are sorted by return code into
 * pay false, a toast or a red error label. Failures of the environment check at open decide the
 * error shown on buying. doCheck, on both this screen and the main one, accepts only text signed
 * with the given key.
 */
package com.rallavel.mathdelicious.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.support.api.client.Status;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** The unlock screen, opened from the hub, against the unpaid store stand-in. */
public class UnlockTest extends AppTest {

    /**
     * Opened through the hub's unlock label, with the intent the hub builds.
     */
    private static Unlock openFromHub() {
        Gamebase hub = Robolectric.buildActivity(Gamebase.class).setup().get();
        hub.findViewById(R.id.btnUnlockG).performClick();
        return Robolectric.buildActivity(Unlock.class, nextStarted(hub)).setup().get();
    }

    /**
     * Checks both the label text and the colour of its plain colour background.
     */
    private static void assertBuyLabel(Unlock unlock, int text, int colour) {
        assertEquals(unlock.getString(text), text(unlock, R.id.btnUnlockF));
        assertEquals(ContextCompat.getColor(unlock, colour), ((ColorDrawable) unlock.findViewById(R.id.btnUnlockF).getBackground()).getColor());
    }

    @Test
    public void unlockShowsLevelsAndPriceAndBuyingOpensThePurchasePage() {
        Unlock unlock = openFromHub();
        // The description holds the general text and the texts of all four levels.
        for (int level : new int[] {R.string.unLockTxt, R.string.txtN1inf, R.string.txtN2inf, R.string.txtN3inf, R.string.txtN4inf}) {
            assertTrue(text(unlock, R.id.textUnlock).contains(unlock.getString(level)));
        }
        assertEquals("Subscribe\n€9.99", text(unlock, R.id.btnUnlockF));

        // Unpaid, buying starts the purchase for result with request code 6666 and product
        // pagamentoAnual.
        unlock.findViewById(R.id.btnUnlockF).performClick();

        ShadowActivity.IntentForResult purchase = shadowOf(unlock).getNextStartedActivityForResult();
        assertEquals(6666, purchase.requestCode);
        assertEquals(IapClient.ACTION_PURCHASE, purchase.intent.getAction());
        assertEquals("pagamentoAnual", purchase.intent.getStringExtra(IapClient.EXTRA_PRODUCT_ID));
    }

    @Test
    public void purchaseResultsAreHandledByTheirCode() {
        Unlock unlock = openFromHub();
        // Cancel and failure each write pay false, even over a stored true.
        for (int failed : new int[] {OrderStatusCode.ORDER_STATE_CANCEL, OrderStatusCode.ORDER_STATE_FAILED}) {
            prefs().edit().putBoolean("pay", true).commit();
            unlock.onActivityResult(6666, Activity.RESULT_CANCELED, purchaseResult(failed, null, null));
            assertFalse(prefs().getBoolean("pay", true));
        }

        // A success whose signature fails also writes pay false and keeps the subscribe label.
        unlock.onActivityResult(6666, Activity.RESULT_OK, purchaseResult(OrderStatusCode.ORDER_STATE_SUCCESS, MainActivityTest.PAID, "AAAA"));
        assertFalse(prefs().getBoolean("pay", true));
        assertEquals("Subscribe\n€9.99", text(unlock, R.id.btnUnlockF));

        // Return code 60054 shows the iapNo toast.
        unlock.onActivityResult(6666, Activity.RESULT_OK, purchaseResult(60054, null, null));
        assertEquals(unlock.getString(R.string.iapNo), ShadowToast.getTextOfLatestToast());

        // A code none of the cases handle, such as 12345, makes the label the red error text.
        unlock.onActivityResult(6666, Activity.RESULT_OK, purchaseResult(12345, null, null));
        assertBuyLabel(unlock, R.string.error, R.color.red);
    }

    @Test
    public void ownerIsSentToTheSubscriptionManagementPage() {
        // With pay true, buying opens subscription management for the same product rather than a
        // purchase.
        prefs().edit().putBoolean("pay", true).commit();
        Unlock unlock = openFromHub();

        unlock.findViewById(R.id.btnUnlockF).performClick();

        Intent manage = nextStarted(unlock);
        assertEquals(IapClient.ACTION_MANAGE_SUBSCRIPTION, manage.getAction());
        assertEquals("pagamentoAnual", manage.getStringExtra(IapClient.EXTRA_PRODUCT_ID));
    }

    @Test
    public void ownedPurchaseWhoseSignatureFailsKeepsTheBuyLabel() {
        // A listed purchase whose signature fails keeps the buy label and leaves pay unwritten.
        IapClient.OWNED_DATA.add(MainActivityTest.PAID);
        IapClient.OWNED_SIGNATURES.add("AAAA");

        Unlock unlock = openFromHub();

        assertBuyLabel(unlock, R.string.unlockBuy, R.color.vividblue);
        assertFalse(prefs().contains("pay"));
    }

    @Test
    public void failedEnvironmentCheckLeadsBuyingToAnError() {
        // A not-signed-in failure at open starts the status's sign-in intent with REQ_CODE_LOGIN,
        // the path ExceptionHandle marks as SOLVED; buying then shows error2.
        Intent signIn = new Intent("sign-in");
        IapClient.envReadyFailure = new IapApiException(new Status(OrderStatusCode.ORDER_HWID_NOT_LOGIN, signIn));
        Unlock unlock = openFromHub();
        ShadowActivity.IntentForResult started = shadowOf(unlock).getNextStartedActivityForResult();
        assertEquals(signIn, started.intent);
        assertEquals(Constants.REQ_CODE_LOGIN, started.requestCode);
        unlock.findViewById(R.id.btnUnlockF).performClick();
        assertBuyLabel(unlock, R.string.error2, R.color.red);

        // An area-not-supported failure also leads to error2 on buying.
        IapClient.envReadyFailure = new IapApiException(new Status(OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED, null));
        unlock = openFromHub();
        unlock.findViewById(R.id.btnUnlockF).performClick();
        assertBuyLabel(unlock, R.string.error2, R.color.red);

        // An exception that is not an IapApiException leads to the plain error text.
        IapClient.envReadyFailure = new IllegalStateException("no service");
        unlock = openFromHub();
        unlock.findViewById(R.id.btnUnlockF).performClick();
        assertBuyLabel(unlock, R.string.error, R.color.red);
    }

    @Test
    public void renewalOpensAndClosesAndCloseEndsUnlock() {
        Unlock unlock = openFromHub();

        // Renewal opens from its button and finishes on its own close button.
        unlock.findViewById(R.id.btnRenewal).performClick();
        Renewal renewal = Robolectric.buildActivity(Renewal.class, nextStarted(unlock)).setup().get();
        renewal.findViewById(R.id.btnCloseR).performClick();
        assertTrue(renewal.isFinishing());

        unlock.findViewById(R.id.btnCloseUnlock).performClick();
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void signatureCheckTakesOnlyTheSignedTextWithItsKey() throws Exception {
        // Signs the purchase text with a fresh RSA pair using SHA256withRSA.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(MainActivityTest.PAID.getBytes(StandardCharsets.UTF_8));
        byte[] signed = signer.sign();
        String signature = Base64.encodeToString(signed, Base64.NO_WRAP);
        // Flipping the low bit of the first byte gives a signature that must fail.
        signed[0] ^= 1;
        String changed = Base64.encodeToString(signed, Base64.NO_WRAP);

        Unlock unlock = openFromHub();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both screens follow the same rule: the signed text with its key passes, while changed
        // text or a changed signature fails.
        assertTrue(unlock.doCheck(MainActivityTest.PAID, signature, key));
        assertTrue(main.doCheck(MainActivityTest.PAID, signature, key));
        assertFalse(unlock.doCheck(MainActivityTest.PAID.replace("true", "false"), signature, key));
        assertFalse(main.doCheck(MainActivityTest.PAID.replace("true", "false"), signature, key));
        assertFalse(unlock.doCheck(MainActivityTest.PAID, changed, key));
        assertFalse(main.doCheck(MainActivityTest.PAID, changed, key));
        // A null signature fails rather than throwing.
        assertFalse(unlock.doCheck(MainActivityTest.PAID, null, key));
        // The screen's own public key rejects a signature made with the fresh key.
        assertFalse(unlock.doCheck(MainActivityTest.PAID, signature, unlock.getPublicKey()));
    }
}
