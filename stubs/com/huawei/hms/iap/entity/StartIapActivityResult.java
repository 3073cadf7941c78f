package com.huawei.hms.iap.entity;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for Huawei's subscription page result: starts the page from the given activity. */
public class StartIapActivityResult {
    private final Intent page;

    public StartIapActivityResult(Intent page) {
        this.page = page;
    }

    public void startActivity(Activity activity) {
        activity.startActivity(page);
    }
}
