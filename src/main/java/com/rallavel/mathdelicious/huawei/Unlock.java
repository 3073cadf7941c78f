/*
 * Runs a subscription unlock screen on Huawei In-App Purchases. On each resume it checks the IAP
 * environment, loads the price of the single subscription product into the button label, and then
 * reads the user's owned subscriptions. Each owned purchase record is verified against a bundled
 * RSA public key, and its purchase state then sets the persisted "pay" flag in the "prefs" store
 * and the in-memory unlockBuy field. Tapping the button either starts a purchase, whose result
 * comes back through onActivityResult with request code 6666, or opens the subscription management
 * page when the flag is already set.
 */
package com.rallavel.mathdelicious.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.support.api.client.Status;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * One activity owns the whole purchase flow, and every IAP callback updates its fields and views
 * on the same instance.
 */
public class Unlock extends Activity {

    // UNLOCK RESOURCES
    SharedPreferences prefs;
    /**
     * btnUnlock and btnR are TextViews used as clickable buttons; btnUnlock is also the main
     * status display for price, paid state and errors.
     */
    TextView txt, btnUnlock, btnR;
    ImageView btnUnlockIcon;
    /**
     * Holds the buy label plus price built by showProducts. querySubscriptions, subscribe and
     * onActivityResult restore the button to it, so before prices load they set an empty label.
     */
    String auxInit = "";
    /**
     * Stays -1 unless isEnvReady fails, in which case it holds the value returned by
     * ExceptionHandle.handle. unlock() only starts a purchase while it is -1.
     */
    int status = -1;
    /**
     * In-memory copy of the persisted "pay" preference; unlock() re-reads the preference before
     * relying on it.
     */
    boolean unlockBuy = false;

    //THE SUBSCRIPTION MUST BE CREATED AT AGC
    private static final String[] SUBSCRIPTION_PRODUCT = {"pagamentoAnual"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlock);

        // INITIATE PREFS
        prefs = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // INITIATE RESOURCES AND BUTTONS
        txt = findViewById(R.id.textUnlock);
        // Five strings joined by blank lines, so A, B, C, D and E become "A\n\nB\n\nC\n\nD\n\nE".
        String textLock = getResources().getString(R.string.unLockTxt) + "\n\n" + getResources().getString(R.string.txtN1inf) + "\n\n" + getResources().getString(R.string.txtN2inf) + "\n\n" + getResources().getString(R.string.txtN3inf) + "\n\n" + getResources().getString(R.string.txtN4inf);
        txt.setText(textLock);
        btnUnlock = findViewById(R.id.btnUnlockF);
        btnUnlockIcon = findViewById(R.id.btnUnlockIcon);
        btnUnlock.setOnClickListener(view -> unlock());

        // RENEWAL BUTTON
        btnR = findViewById(R.id.btnRenewal);
        btnR.setOnClickListener(view -> openRenewal());

        // CLOSE BUTTON
        ImageButton btnC = findViewById(R.id.btnCloseUnlock);
        btnC.setOnClickListener(v -> close());

        // Loads the flag saved by an earlier purchase check, so it is known before any IAP call
        // completes.
        unlockBuy = prefs.getBoolean("pay", false);
        status = -1;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting on every resume means a failed environment check from an earlier visit does
        // not keep blocking purchases; queryIsReady can set it again.
        status = -1;
        // Undoes the red error state that unlock() or onActivityResult may have left on the
        // button.
        btnUnlock.setText(getResources().getString(R.string.unlockBuy));
        btnUnlock.setBackgroundResource(R.color.vividblue);
        // Starts the async chain queryIsReady, then queryProducts, then showProducts and
        // querySubscriptions.
        queryIsReady(getActivity());
    }

    /**
     * Check the country area you specified during app configuration.
     *
     * @param activity the current activity
     */
    private void queryIsReady(Activity activity) {
        Task<IsEnvReadyResult> task = Iap.getIapClient(activity).isEnvReady();
        task.addOnSuccessListener(result -> {
            List<String> productIdList = Arrays.asList(SUBSCRIPTION_PRODUCT);
            // Products, and through them owned subscriptions, are queried only after the
            // environment check succeeds.
            queryProducts(productIdList, getActivity());
        }).addOnFailureListener(e -> {
            Log.e("inf:", "isEnvReady fail, " + e.getMessage());
            // The handled result is stored so that a later tap on the unlock button shows an error
            // instead of starting a purchase.
            status = ExceptionHandle.handle(Unlock.this, e);
        });
    }

    /**
     * Query information about one or more products based on the product ID in your app.
     *
     * @param productIdList product ID list
     * @param activity      the current activity
     */
    private void queryProducts(List<String> productIdList, Activity activity) {
        ProductInfoReq req = new ProductInfoReq();
        // priceType: 0: consumable, 1: non-consumable, 2: auto-renewable
        req.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
        req.setProductIds(productIdList);
        Task<ProductInfoResult> task = Iap.getIapClient(activity).obtainProductInfo(req);
        task.addOnSuccessListener(result -> {
            List<ProductInfo> productList = result.getProductInfoList();
            showProducts(productList);
            querySubscriptions(getActivity());
        }).addOnFailureListener(e -> {
            // On failure, neither showProducts nor querySubscriptions runs, so the label and the
            // pay flag keep their current values.
            if (e instanceof IapApiException) {
                ((IapApiException) e).getStatusCode();
            }
        });
    }

    /**
     * Show results
     *
     * @param productList validation of the product list
     */
    public void showProducts(List<ProductInfo> productList) {
        // A null or empty list only shows a toast and leaves auxInit at its previous value.
        if (productList == null || productList.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        // Update the UI.
        Log.e("inf:", "INIT");
        auxInit = getResources().getString(R.string.unlockBuy);
        // Only the first product's price is used, matching the single id in SUBSCRIPTION_PRODUCT;
        // label L and price P give "L\nP".
        String auxprice = productList.get(0).getPrice();
        auxInit = auxInit.concat("\n").concat(auxprice);
        btnUnlock.setText(auxInit);
    }

    /**
     * Query information about one or more subscriptions based on the product ID in your app.
     *
     * @param activity the current activity
     */
    private void querySubscriptions(Activity activity) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // priceType: 0: consumable, 1: non-consumable, 2: auto-renewable subscription
        req.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(req);
        // Set before the async result arrives, so the priced label shows while owned purchases
        // load.
        btnUnlock.setText(auxInit);
        // Obtain the execution result.
        task.addOnSuccessListener(result -> {
            // Judge whether the execution is successful.
            if (result == null) {
                return;
            }
            // An empty or missing purchase list leaves the label at auxInit and the pay flag
            // untouched.
            if (result.getInAppPurchaseDataList() == null) {
                return;
            }
            if (result.getInAppPurchaseDataList().size() == 0) {
                return;
            }
            // Obtain the list of user-owned subscription products and related information in the result.
            for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                // Data and signature lists are read at the same index, so signature i is checked
                // against record i.
                String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                String inAppSignature = result.getInAppSignature().get(i);
                // Use the IAP signature verification public key provided by Huawei to verify the signature of the purchase relationship data.
                boolean success = doCheck(inAppPurchaseData, inAppSignature, getPublicKey());
                SharedPreferences.Editor editor = prefs.edit();
                // shouldOfferService scans the whole list for the first record with the
                // subscription id, using this iteration's signature result.
                if (shouldOfferService(result, SUBSCRIPTION_PRODUCT[0], success)) {
                    try {
                        InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                        // This local shadows the status field, so the purchase state never changes
                        // the gate used by unlock().
                        int status = inAppPurchaseDataBean.getPurchaseState();
                        Log.e("inf:", status + "");
                        switch (status) {
                            // State 0 persists the paid flag and replaces the label with the paid
                            // text plus the expiry date.
                            case 0:            //PURCHASED
                                Log.e("inf:", "OK1");
                                editor.putBoolean("pay", true);
                                unlockBuy = true;
                                editor.apply();
                                String auxNP = getResources().getString(R.string.payYes);
                                // getExpirationDate is in milliseconds since the epoch, which is
                                // what the Date constructor takes.
                                Date my = new Date(inAppPurchaseDataBean.getExpirationDate());
                                // Two-digit year here, while onActivityResult formats the same
                                // date with four digits.
                                DateFormat dtf = new SimpleDateFormat("dd/MM/yy");
                                String date = dtf.format(my);
                                auxNP = auxNP.concat("\n").concat(date);
                                btnUnlock.setText(auxNP);
                                break;
                            default:
                                // Any other purchase state clears the persisted flag, so the next
                                // tap starts a new purchase.
                                editor.putBoolean("pay", false);
                                unlockBuy = false;
                                editor.apply();
                                break;
                        }
                    } catch (JSONException ignored) {
                    }
                } else {
                    // When no valid, signature-checked subscription is found, the button shows the
                    // plain buy label without a price.
                    btnUnlockIcon.setVisibility(View.VISIBLE);
                    btnUnlock.setVisibility(View.VISIBLE);
                    String auxBuy = getResources().getString(R.string.unlockBuy);
                    btnUnlock.setText(auxBuy);
                }
            }
        }).addOnFailureListener(e -> {
            // Process the exception.
            if (e instanceof IapApiException) {
                IapApiException apiException = (IapApiException) e;
                apiException.getStatus();
                apiException.getStatusCode();
            }
        });
    }

    /**
     * Start the payment process
     */
    public void unlock() {
        // Re-read because purchase callbacks may have changed the preference since onCreate.
        unlockBuy = prefs.getBoolean("pay", false);
        // Values 100 and 200 show error2. Any other value except -1 shows the generic error, and
        // only -1 reaches the purchase logic.
        if (status != 100 && status != 200) {
            // PAYMENT IS AVAILABLE
            if (status == -1) {
                btnUnlock.setText(getResources().getString(R.string.unlockBuy));
                btnUnlock.setBackgroundResource(R.color.vividblue);
                // Unpaid users start a new purchase; paid users get the management page for the
                // same product id.
                if (!unlockBuy) {
                    subscribe(SUBSCRIPTION_PRODUCT[0], getActivity());
                } else {
                    showSubscription(getActivity(), SUBSCRIPTION_PRODUCT[0]);
                }
            } else {
                btnUnlock.setText(getResources().getString(R.string.error));
                btnUnlock.setBackgroundResource(R.color.red);
            }
        } else {
            btnUnlock.setText(getResources().getString(R.string.error2));
            btnUnlock.setBackgroundResource(R.color.red);
        }
    }

    /**
     * Subscribe
     *
     * @param productId product ID
     * @param activity  the current activity
     */
    private void subscribe(String productId, Activity activity) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
        // The developer payload parameter is used to pass in information. That information can be anything.
        // Huawei only provides application purchase records for information storage.
        // You are advised to pass a character string that can be used to verify a user identity.
        req.setDeveloperPayload("MathDelicious Add");
        btnUnlock.setText(auxInit);
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        task.addOnSuccessListener(result -> {
            // Get the intent
            Status status = result.getStatus();
            // Only a status with a resolution opens the payment UI; its outcome arrives in
            // onActivityResult under request code 6666.
            if (status.hasResolution()) {
                try {
                    status.startResolutionForResult(activity, 6666);
                } catch (IntentSender.SendIntentException ignored) {
                }
            }
        }).addOnFailureListener(e -> {
            SharedPreferences.Editor editor = prefs.edit();
            if (e instanceof IapApiException) {
                IapApiException apiException = (IapApiException) e;
                int returnCode = apiException.getStatusCode();
                // Already owned: refresh the entitlement from verified records and open the
                // management page.
                if (returnCode == OrderStatusCode.ORDER_PRODUCT_OWNED) {
                    Log.e("inf:", "OK3");
                    // Take the entitlement from the signed purchase records.
                    querySubscriptions(getActivity());
                    showSubscription(getActivity(), SUBSCRIPTION_PRODUCT[0]);
                } else {
                    // Any other failure, IAP or not, clears the persisted and in-memory flags.
                    editor.putBoolean("pay", false);
                    editor.apply();
                    unlockBuy = false;
                }
            } else {
                editor.putBoolean("pay", false);
                editor.apply();
                unlockBuy = false;
            }
        });
    }

    /**
     * Verify the signature obtained after a payment transaction is complete
     *
     * @param content     signature text
     * @param sign        signature information
     * @param base64Value Base64-encoded public key used for the verification
     * @return check result. If the check is successful (that is, the value is true), you can use the data returned in the callback of a successful payment to set the product as purchased.
     */
    public boolean doCheck(String content, String sign, String base64Value) {
        // A missing signature or key returns false without touching the crypto APIs.
        if (sign == null) {
            return false;
        }
        if (base64Value == null) {
            return false;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // The key text is Base64 of an X.509 SubjectPublicKeyInfo encoding, which
            // X509EncodedKeySpec expects.
            byte[] encodedKey = Base64.decode(base64Value, Base64.DEFAULT);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
            java.security.Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(pubKey);
            // The signature covers the UTF-8 bytes of the raw JSON record, so the string must be
            // verified exactly as received.
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // Checked failures such as an unknown algorithm, a bad key spec or a
            // SignatureException are printed and fall through to false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns isSubValid() of the first record whose product id equals skuId, but only when
     * success is true. It returns false for a null result, an unparsable record or no match.
     * Callers pass a result whose data list was already checked for null.
     */
    private boolean shouldOfferService(OwnedPurchasesResult result, String skuId, boolean success) {
        if (result == null) {
            Log.e("inf:", "OwnedPurchasesResult is null");
            return false;
        } else {
            List<String> firstList = result.getInAppPurchaseDataList();
            for (String jsonInApp : firstList) {
                try {
                    InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(jsonInApp);
                    String auxSku = inAppPurchaseDataBean.getProductId();
                    if (skuId.equals(auxSku)) {
                        if (success) {
                            return inAppPurchaseDataBean.isSubValid();
                        } else {
                            // check the data signature fail
                            Log.e("inf:", "check the data signature fail");
                            return false;
                        }
                    }
                } catch (JSONException e) {
                    return false;
                }
            }
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("inf:", "ACTIVITY RESULT");
        // The label is restored before the result is parsed, so a later case can overwrite it with
        // the paid text or an error.
        btnUnlock.setText(auxInit);
        // Only results from the payment UI started in subscribe() are handled here.
        if (requestCode == 6666) {
            // Call the parsing method in the IAP SDK to parse the payment result.
            if (data == null) {
                // data is null
                Log.e("inf:", "data is null");
                return;
            }
            // The SDK extracts return code, record and signature from the returned intent.
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
            if (purchaseResultInfo == null) {
                // PurchaseResultInfo is null
                Log.e("inf:", "PurchaseResultInfo is null");
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            switch (purchaseResultInfo.getReturnCode()) {
                case OrderStatusCode.ORDER_STATE_SUCCESS:
                    // verify the signature with the public key
                    String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                    // The flag is updated only when the record's signature verifies; a failed
                    // check leaves both the flag and the label unchanged.
                    boolean orderState = doCheck(inAppPurchaseData, purchaseResultInfo.getInAppDataSignature(), getPublicKey());
                    if (orderState) {
                        try {
                            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                            int status = inAppPurchaseDataBean.getPurchaseState();
                            Log.e("inf:", status + "");
                            switch (status) {
                                case 0:            //PURCHASED
                                    editor.putBoolean("pay", true);
                                    editor.apply();
                                    unlockBuy = true;
                                    String auxNP = getResources().getString(R.string.payYes);
                                    Log.e("inf:", "Aqui5");
                                    Date my = new Date(inAppPurchaseDataBean.getExpirationDate());
                                    // Four-digit year, unlike the two-digit format in
                                    // querySubscriptions.
                                    DateFormat dtf = new SimpleDateFormat("dd/MM/yyyy");
                                    String date = dtf.format(my);
                                    auxNP = auxNP.concat("\n").concat(date);
                                    btnUnlock.setText(auxNP);
                                    break;
                                default:
                                    editor.putBoolean("pay", false);
                                    editor.apply();
                                    unlockBuy = false;
                                    break;
                            }
                        } catch (JSONException ignored) {
                        }
                    }
                    break;
                // Defers to querySubscriptions, which sets the flag and label from the verified
                // owned records.
                case OrderStatusCode.ORDER_PRODUCT_OWNED:
                    // The product has been purchased and cannot be purchased again.
                    // Take the entitlement from the signed purchase records.
                    querySubscriptions(getActivity());
                    break;
                // -1 and cancel share this branch, which clears only the persisted flag; unlock()
                // re-reads it on the next tap.
                case -1:
                case OrderStatusCode.ORDER_STATE_CANCEL:
                    // The payment failed or was cancelled by the user.
                    Log.e("inf:", "STOP");
                    editor.putBoolean("pay", false);
                    editor.apply();
                    break;
                // This code only shows the iapNo toast and leaves the flag and label as they are.
                case 60054:
                    Toast.makeText(this, R.string.iapNo, Toast.LENGTH_LONG).show();

                    break;
                // Every other return code turns the button red with the generic error text.
                default:
                    btnUnlock.setText(getResources().getString(R.string.error));
                    btnUnlock.setBackgroundResource(R.color.red);
                    break;
            }
        }
    }

    /**
     * Start the subscription management page on the AppGallery app.
     *
     * @param activity    the current activity
     * @param productType subscription product ID, or empty to show the subscription list
     */
    public static void showSubscription(Activity activity, String productType) {
        final Activity show = activity;
        StartIapActivityReq req = new StartIapActivityReq();
        // Static and stateless, so subscribe's failure callback and unlock() can both call it with
        // any activity.
        if (TextUtils.isEmpty(productType)) {
            // List of active subscriptions displayed
            req.setType(2);
        } else {
            // Service page displayed for subscription management
            req.setType(3);
            req.setSubscribeProductId(productType);
        }
        Task<StartIapActivityResult> task = Iap.getIapClient(activity).startIapActivity(req);
        task.addOnSuccessListener(result -> {
            if (result != null) {
                // The SDK result launches the AppGallery page from the activity captured as show.
                result.startActivity(show);
            }
        }).addOnFailureListener(e -> {

        });
    }

    /**
     * Finishing returns to the previous screen without changing any purchase state.
     */
    public void close() {
        this.finish();
    }

    public void openRenewal() {
        // Renewal opens on top, and returning to this screen triggers onResume, which reruns the
        // purchase checks.
        Intent myIntent = new Intent(Unlock.this, Renewal.class);
        startActivity(myIntent);

    }

    /**
     * Gives lambdas and helper calls the activity itself where an Activity argument is required.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Supplies the Base64 public key that doCheck uses for every purchase record verification.
     */
    public String getPublicKey() {
        return "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAwbAyJnn0iuUO8DnO8kR0UtKhBAbB8hvPUYIIdQDJEP/TVjN7rAQnjHPUhvSo3rG18qxHoLPuxOfw54tmgUu2dSJJmAqmxK8+ScM8AUI6yle4SK5YMwMm1DV3yRNbkCnyMu1b7BvbuPxFCOt4GlnzkCAzKQsA1qyr0HFQasOXhXrYvU1VY4GVJRGu96CJ8SJufMo112Sfi3awyKeGloddR6RiQvQsTio/O/jkKJm/4pElo+hg13KaSgX7nfMd4QCnxIgSzKUXEKxoLNGK2Ah72xaWRfEY2QrnlU2B6jm2HYS35YF7Xc00xaH61FBvdQK0av9ecU2imv1B/aW/W6EkFCDIoGGbEWoDwUoGZKMvFXIzg6piIwgJNeWRuF6mO2n35pQ3/7tLEHbI6NtpV4U5zf7khbbbjBN0FXFRM74mjXv4+HhdX+GukoKNbOXdGyw1p1PnzbcF2DKDK5sOFravlaOAqPDbiFQ7GzvzgEO5kaa7xituRt8XbpGNI8tIJvBNAgMBAAE=";
    }
}
