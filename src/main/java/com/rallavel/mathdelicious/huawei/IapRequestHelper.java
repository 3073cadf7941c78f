package com.rallavel.mathdelicious.huawei;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import com.huawei.hms.support.api.client.Status;

/**
 * IapRequestHelper provides methods to start huawei in app payment.
 */
public class IapRequestHelper {
    /**
     * Kept as a tag constant, though the log calls below use "inf:".
     */
    private static final String TAG = "IapRequestHelper";

    /**
     * Obtain PendingIntent from bundle of Status, then start Huawei IAP.
     *
     * @param activity Activity that calls this method to initiate a request. Generally, this parameter is set to this in the
     *                 activity.
     * @param status   Status object which contains result code, error code and error message that returns by this function.
     * @param requestCode Invoked when you call startResolutionForResult to start Huawei IAP. After the IAP is complete,
     *                      the onActivityResult of the specified activity can be returned to the huawei in-app payment result.
     */
    public static void startResolutionForResult(Activity activity, Status status, int requestCode) {
        // A null status is logged and nothing is started.
        if (status == null) {
            Log.e("inf:", "status is null");
            return;
        }
        // The payment screen opens only when the status carries a resolution; its result returns
        // to onActivityResult of the activity with the given request code.
        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(activity, requestCode);
            } catch (IntentSender.SendIntentException exp) {
                // A failed launch is logged only, so the caller gets no result for that request
                // code.
                Log.e("inf:", exp.getMessage());
            }
        } else {
            Log.e("inf:", "intent is null");
        }
    }
}
