/*
 * Main screen of the app: it hosts two fragments in a ViewPager, opens the privacy page on first
 * start, and starts an update check and a subscription check. The subscription check is a chain of
 * asynchronous IAP calls, queryIsReady then queryProducts then querySubscriptions, where each step
 * runs only after the previous one succeeds. Product info sets preco. Owned purchases, once
 * doCheck and shouldOfferService have verified them, set payYes and the "pay" flag in the "prefs"
 * file. onActivityResult applies the same signature check to a purchase result, and newGame passes
 * preco on to the game screen.
 */
package com.rallavel.mathdelicious.huawei;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.analytics.HiAnalyticsTools;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class MainActivity extends AppCompatActivity {
    /**
     * Product IDs queried as subscriptions; querySubscriptions checks only index 0 when deciding
     * whether to offer the service.
     */
    private static final String[] SUBSCRIPTION_PRODUCT = {"pagamentoAnual"};

    /**
     * Adapter that feeds the two fragments built in onCreate to the ViewPager.
     */
    Fragments pageAdapter;

    /**
     * Receives the result of checkUpdate and holds the activity only through a WeakReference, so a
     * pending update check does not keep a finished activity reachable.
     */
    private static class UpdateCallBack implements CheckUpdateCallBack {
        private WeakReference<MainActivity> weakMainActivity;

        private UpdateCallBack(MainActivity mainActivity) {
            weakMainActivity = new WeakReference<>(mainActivity);
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            if (intent != null) {
                MainActivity activity = null;

                // the activity is held weakly and may already be gone.
                if (weakMainActivity != null && weakMainActivity.get() != null) {
                    activity = weakMainActivity.get();
                }
                // Missing extras fall back to -1 for the codes and null for the message, so the
                // log line still prints when the intent carries only update info.
                int status = intent.getIntExtra("status", -1);
                int rtnCode = intent.getIntExtra("failcause", -1);
                String rtnMessage = intent.getStringExtra("failreason");
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                // Only an ApkUpgradeInfo payload leads to the update dialog, which checkUpdatePop
                // shows with isExit passed as false.
                if (info instanceof ApkUpgradeInfo) {
                    if (activity != null) {
                        activity.checkUpdatePop((ApkUpgradeInfo) info,false);
                    }
                }
                // showLog is static, so this check only decides whether anything is logged at all.
                if (activity!=null) {
                    showLog("onUpdateInfo status: " + status + ", rtnCode: "
                            + rtnCode + ", rtnMessage: " + rtnMessage);
                }
            }
        }

        /**
         * The market and store callbacks are left empty, so those outcomes are not acted on.
         */
        @Override
        public void onMarketInstallInfo(Intent intent) {

        }

        @Override
        public void onMarketStoreError(int responseCode) {

        }

        @Override
        public void onUpdateStoreError(int responseCode) {

        }
    }
    /**
     * Shared "prefs" file: this activity reads "firstStart", which PrivacyFirstPage clears, and
     * writes the "pay" flag.
     */
    SharedPreferences prefs;
    /**
     * In-memory copy of the verified subscription state; it is only ever set to true and is never
     * reset within this activity.
     */
    boolean payYes = false;


    /**
     * Price of the first product returned by queryProducts; it stays empty until that asynchronous
     * call succeeds and is passed to Gamebase as the "price" extra.
     */
    String preco = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent activity_privacy = new Intent(getApplicationContext(), PrivacyFirstPage.class);
        prefs = getApplicationContext().getSharedPreferences("prefs", MODE_PRIVATE);
        // firstStart defaults to true when the key is absent, so a fresh install opens the privacy
        // page until PrivacyFirstPage stores false.
        boolean first = prefs.getBoolean("firstStart", true);

        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new Fragment1());
        fragments.add(new Fragment2());

        // Ligar os conteúdos ao ViewPager
        pageAdapter = new Fragments(getSupportFragmentManager(), fragments);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(pageAdapter);


        // The privacy page is started on top of this activity, which still goes on with the
        // purchase and update checks below.
        if (first) {
            startActivity(activity_privacy);
        }

        HiAnalyticsTools.enableLog();

        //Check premium
        queryIsReady(getActivity());

        //Check Updates
        checkUpdate();
    }

    /**
     * Asks the app update client for a newer version; the answer arrives asynchronously in
     * UpdateCallBack.onUpdateInfo.
     */
    public void checkUpdate() {
        AppUpdateClient client = JosApps.getAppUpdateClient(this);
        client.checkAppUpdate(this, new MainActivity.UpdateCallBack(this));
    }

    public static void showLog(String msg) {
        Log.i("Info", msg);
    }

    public void checkUpdatePop(ApkUpgradeInfo info,boolean isExit) {
        AppUpdateClient client = JosApps.getAppUpdateClient(this);
        client.showUpdateDialog(this, info,isExit);
        Log.i("Info:", "checkUpdatePop success");
    }

    /**
     * Check if the current country and region support in-app purchases.
     */
    private void queryIsReady(Activity activity) {
        // Start of the purchase chain: only a successful environment check leads to queryProducts.
        // On failure nothing is queried and "pay" keeps whatever value it already had.
        Task<IsEnvReadyResult> task = Iap.getIapClient(activity).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                List<String> subscriptionProducts = Arrays.asList(SUBSCRIPTION_PRODUCT);
                queryProducts(subscriptionProducts, getActivity());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Obtain product information.
     *
     * @param productList list of products to be queried
     * @param activity activity used
     */
    private void queryProducts(final List<String> productList, final Activity activity) {
        ProductInfoReq req = new ProductInfoReq();
        // Price type 2: subscription products.
        req.setPriceType(2);
        // Set the product ID. The value is the one you set when configuring the product in AppGallery Connect.
        req.setProductIds(productList);

        Task<ProductInfoResult> task = Iap.getIapClient(activity).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            // Invoked when obtain-product-information succeeds and returns the result object.
            @Override
            public void onSuccess(ProductInfoResult result) {
                List<ProductInfo> showProducts = result.getProductInfoList();
                showProducts(showProducts);
                // Owned purchases are queried only after product info succeeds, so a failure here
                // also skips the subscription check.
                querySubscriptions(getActivity());
            }
        }).addOnFailureListener(new OnFailureListener() {
            // Called when an exception occurs during the API call.
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                }
            }
        });
    }
    /**
     * Callback the products' show result.
     *
     * @param products obtain-product-info result
     */
    public void showProducts(List<ProductInfo> products) {
        // A null list shows the error toast and leaves preco unchanged; otherwise only the first
        // product's price is kept, matching the single-entry SUBSCRIPTION_PRODUCT.
        if(products==null){
            //Request Pop-Up
            Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }else {
            ProductInfo product_1= products.get(0);
            preco = product_1.getPrice();
        }
    }

    // Initiate a query about owned products of the user to check whether the user has subscribed to the subscription.
    private void querySubscriptions(Activity activity) {
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        // Price type 2: subscription products.
        ownedPurchasesReq.setPriceType(2);
        final Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq);
        // One editor taken up front serves the main success path; each apply writes
        // asynchronously.
        SharedPreferences.Editor editor = prefs.edit();
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // Obtain the execution result
                if (result != null
                        && result.getInAppPurchaseDataList() != null) {
                    // Determine whether the user has subscribed to the subscription by checking whether the purchase data of each subscription has the SUBVALID field with the value of true in the returned OwnedPurchasesResult.
                    int size = result.getInAppPurchaseDataList().size();
                    // An empty list returns without writing "pay", so a previously stored true is
                    // kept.
                    if (size == 0) {
                        return ;
                    }
                    // Every iteration writes "pay", so with several entries the value from the
                    // last one is what stays stored.
                    for (int i = 0; i < size; i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        // Purchase data and signature lists are paired by the same index i.
                        String inAppPurchaseDataSignature = result.getInAppSignature().get(i);
                        String mPublicKey = getPublicKey();
                        boolean checkSuc = doCheck(inAppPurchaseData, inAppPurchaseDataSignature, mPublicKey);
                        // shouldOfferService scans the whole list for the first entry with this
                        // product ID and applies entry i's signature result to it, while the
                        // purchase state below is read from entry i itself.
                        if (shouldOfferService(result, SUBSCRIPTION_PRODUCT[0], checkSuc)) {
                            try {
                                int purchaseStatus_;
                                InAppPurchaseData inAppPurchaseData_ = new InAppPurchaseData(inAppPurchaseData);
                                purchaseStatus_=inAppPurchaseData_.getPurchaseState();
                                Log.e("inf:", purchaseStatus_+" (OK)");

                                //if purchaseState are 0, the subscription is successful, others are fail or refund
                                if (purchaseStatus_ == 0) {
                                    payYes = true;
                                    editor.putBoolean("pay", true);
                                    editor.apply();

                                    Log.e("inf:", "3");
                                } else {
                                    editor.putBoolean("pay", false);
                                    editor.apply();
                                }
                            } catch (JSONException e) {
                                // Purchase data that cannot be parsed counts as not subscribed.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("pay", false);
                                editor.apply();
                            }
                        } else {

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("pay", false);
                            editor.apply();
                        }
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException iapApiException = (IapApiException) e;
                    iapApiException.getStatus();
                    int returnCode = iapApiException.getStatusCode();
                }
            }
        });


    }

    /**
     * Verifies the SHA256withRSA signature of the content with the RSA public key.
     *
     * @param content signed content
     * @param sign Base64 signature
     * @param publicKey Base64 RSA public key
     * @return true if the signature is valid
     */

    public boolean doCheck(String content, String sign, String publicKey) {
        // A null signature or key counts as unverified instead of raising an error.
        if (sign == null) {
            return false;
        }
        if (publicKey == null) {
            return false;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(pubKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns isSubValid of the first entry whose product ID matches, and only when checkSuc is
     * true. A null result, no match, or a JSON error on any entry before the match gives false.
     */
    private boolean shouldOfferService(OwnedPurchasesResult result, String productId, boolean checkSuc) {
        if (result == null) {
            Log.e("inf:", "OwnedPurchasesResult is null");
            return false;
        }

        List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
        for (String inAppPurchaseDataStr : inAppPurchaseDataList) {
            try {
                InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(inAppPurchaseDataStr);
                // Determine whether to offer subscription-related services.
                if (productId.equals(inAppPurchaseData.getProductId())) {
                    if (checkSuc) {
                        return inAppPurchaseData.isSubValid();
                    } else {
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
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode, data);
        Log.e("inf:", "GO");
        // Only request code 6666 is handled, parsed by the IAP client as a purchase result; every
        // other code is ignored.
        switch (requestCode) {
            case 6666:
                if (data == null) {
                    Log.e("onActivityResult", "data is null");
                    return;
                }
                PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
                SharedPreferences.Editor editor = prefs.edit();
                switch(purchaseResultInfo.getReturnCode()) {
                    case 60000:
                        // User cancel payment.
                        Log.e("inf:", "11");
                        break;
                    // A return code of -1 is passed over without logging.
                    case -1:
                        break;
                    case 60051:
                        // The product can be purchased only once but has been purchased.
                        // Confirm the existing purchase through the signed owned-purchases data.
                        querySubscriptions(getActivity());
                        Log.e("inf:","22");
                        break;
                    case 0:
                        // Pay successful
                        String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                        String inAppDataSignature = purchaseResultInfo.getInAppDataSignature();
                        Log.e("inf:", "33");
                        int purchaseStatus_;
                        String mPublicKey = getPublicKey();
                        boolean checkSuc = doCheck(inAppPurchaseData, inAppDataSignature, mPublicKey);
                        // Unlike querySubscriptions, this path never writes false: "pay" changes
                        // only when the signature verifies and the purchase state is 0.
                        if (checkSuc){
                            try {
                                InAppPurchaseData inAppPurchaseData_ = new InAppPurchaseData(inAppPurchaseData);
                                purchaseStatus_=inAppPurchaseData_.getPurchaseState();
                                Log.e("inf:", purchaseStatus_+" (OK)");

                                //if purchaseState are 0, the subscription is successful, others are fail or refund
                                if (purchaseStatus_ == 0) {
                                    payYes = true;
                                    editor.putBoolean("pay", true);
                                    editor.apply();
                                }
                            } catch (JSONException e) {
                            }
                        }
                        break;
                    default:
                        Log.e("inf:", "44");
                        break;
                }
                break;
            default:
                break;
        }
    }

    public void openShare(View view)
    {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareSubject = "Math Delicious";
        String shareBody = "Math Delicious";
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(shareIntent, "Math Delicious"));
    }

    public void sitePolicy(View view)
    {
        Intent openSite = new Intent(Intent.ACTION_VIEW);
        openSite.setData(Uri.parse("http://policy-site.example/privacy-policy"));
        startActivity(openSite);
    }

    public void newGame(View view)
    {

        // Only the price is passed to Gamebase; the subscription state stays in the shared prefs.
        Log.e("inf:", ""+prefs.getBoolean("pay", false));
        Intent activity_game = new Intent(MainActivity.this, Gamebase.class);
        activity_game.putExtra("price", preco);
        startActivity(activity_game);
    }
    public void unlock(View view) {
        Intent activity_unlock = new Intent(MainActivity.this, Unlock.class);
        startActivity(activity_unlock);
    }
    /**
     * Returns this activity, for use inside anonymous listeners, where "this" would mean the
     * listener.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Base64 X.509-encoded RSA public key that doCheck uses to verify the signatures on purchase
     * data.
     */
    public String getPublicKey() {
        return "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAwbAyJnn0iuUO8DnO8kR0UtKhBAbB8hvPUYIIdQDJEP/TVjN7rAQnjHPUhvSo3rG18qxHoLPuxOfw54tmgUu2dSJJmAqmxK8+ScM8AUI6yle4SK5YMwMm1DV3yRNbkCnyMu1b7BvbuPxFCOt4GlnzkCAzKQsA1qyr0HFQasOXhXrYvU1VY4GVJRGu96CJ8SJufMo112Sfi3awyKeGloddR6RiQvQsTio/O/jkKJm/4pElo+hg13KaSgX7nfMd4QCnxIgSzKUXEKxoLNGK2Ah72xaWRfEY2QrnlU2B6jm2HYS35YF7Xc00xaH61FBvdQK0av9ecU2imv1B/aW/W6EkFCDIoGGbEWoDwUoGZKMvFXIzg6piIwgJNeWRuF6mO2n35pQ3/7tLEHbI6NtpV4U5zf7khbbbjBN0FXFRM74mjXv4+HhdX+GukoKNbOXdGyw1p1PnzbcF2DKDK5sOFravlaOAqPDbiFQ7GzvzgEO5kaa7xituRt8XbpGNI8tIJvBNAgMBAAE=";
    }
}
