package com.huawei.hms.jos;

import android.content.Context;

/** Stand-in for Huawei's app services entry point: hands out the stand-in update client. */
public class JosApps {
    public static AppUpdateClient getAppUpdateClient(Context context) {
        return new AppUpdateClient();
    }
}
