package com.huawei.hms.jos;

import android.content.Context;
import android.content.Intent;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

/**
 * Stand-in for Huawei's app update client, which no registry reached here serves. The check
 * answers through onUpdateInfo: "no update", unless a test has set offeredUpdate, which is then
 * handed on; showUpdateDialog records the update that it was asked to show.
 */
public class AppUpdateClient {
    // The stand-in's own status codes in the answer's "status" extra.
    public static final int STATUS_NO_UPDATE = 3;
    public static final int STATUS_HAS_UPDATE = 7;

    public static ApkUpgradeInfo offeredUpdate;
    public static ApkUpgradeInfo shownUpdate;

    AppUpdateClient() {
    }

    public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
        Intent answer = new Intent();
        if (offeredUpdate == null) {
            answer.putExtra("status", STATUS_NO_UPDATE);
        } else {
            answer.putExtra("status", STATUS_HAS_UPDATE);
            answer.putExtra("updatesdk_update_info", offeredUpdate);
        }
        callBack.onUpdateInfo(answer);
    }

    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean isExit) {
        shownUpdate = info;
    }
}
