package com.huawei.hms.iap;

import android.app.Activity;

/** Stand-in for Huawei's in-app purchase entry point: hands out the stand-in store's client. */
public class Iap {
    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
