package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Huawei's in-app purchase client, which no registry reached here serves. It plays a
 * store that answers unpaid: the environment is ready, the catalogue prices the subscription,
 * nothing is owned. Its purchase and management pages are intents that no app here serves; a
 * purchase result comes back only as the extras that a test puts in it. Only a test's own call
 * changes the catalogue, adds owned purchases or makes isEnvReady fail (reset() undoes that).
 */
public class IapClient {
    public static class PriceType {
        public static final int IN_APP_SUBSCRIPTION = 2;
    }

    public static final String ACTION_PURCHASE = "com.huawei.hms.iap.action.PURCHASE";
    public static final String ACTION_MANAGE_SUBSCRIPTION = "com.huawei.hms.iap.action.MANAGE_SUBSCRIPTION";
    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_RETURN_CODE = "returnCode";
    public static final String EXTRA_PURCHASE_DATA = "inAppPurchaseData";
    public static final String EXTRA_SIGNATURE = "inAppDataSignature";

    /** The store's catalogue: product ID to price. */
    public static final Map<String, String> CATALOGUE = new HashMap<>();
    /** Owned purchases: the purchase data and, at the same index, its signature. */
    public static final List<String> OWNED_DATA = new ArrayList<>();
    public static final List<String> OWNED_SIGNATURES = new ArrayList<>();
    /** When set, isEnvReady fails with it. */
    public static Exception envReadyFailure;

    static {
        reset();
    }

    /** The store as it starts: the yearly subscription at its price, nothing owned, ready. */
    public static void reset() {
        CATALOGUE.clear();
        CATALOGUE.put("pagamentoAnual", "€9.99");
        OWNED_DATA.clear();
        OWNED_SIGNATURES.clear();
        envReadyFailure = null;
    }

    IapClient() {
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        if (envReadyFailure != null) {
            return Task.forException(envReadyFailure);
        }
        return Task.forResult(new IsEnvReadyResult());
    }

    /**
     * The price type is ignored here too, so only the IDs pick the products.
     */
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> products = new ArrayList<>();
        for (String productId : req.getProductIds()) {
            if (CATALOGUE.containsKey(productId)) {
                products.add(new ProductInfo(CATALOGUE.get(productId)));
            }
        }
        return Task.forResult(new ProductInfoResult(products));
    }

    /**
     * The request's price type is never read here, so every owned purchase comes back, while the
     * store returns only those of the requested type.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return Task.forResult(new OwnedPurchasesResult(new ArrayList<>(OWNED_DATA), new ArrayList<>(OWNED_SIGNATURES)));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent page = new Intent(ACTION_PURCHASE).putExtra(EXTRA_PRODUCT_ID, req.getProductId());
        return Task.forResult(new PurchaseIntentResult(new Status(OrderStatusCode.ORDER_STATE_SUCCESS, page)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra(EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_FAILED),
                data.getStringExtra(EXTRA_PURCHASE_DATA), data.getStringExtra(EXTRA_SIGNATURE));
    }

    public Task<StartIapActivityResult> startIapActivity(StartIapActivityReq req) {
        Intent page = new Intent(ACTION_MANAGE_SUBSCRIPTION).putExtra(EXTRA_PRODUCT_ID, req.getSubscribeProductId());
        return Task.forResult(new StartIapActivityResult(page));
    }
}
