package com.rallavel.mathdelicious.huawei;

import android.app.Activity;

import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.OrderStatusCode;

/**
 * Turns an exception of the in-app purchase service into a code for the screen that asked.
 */
public class ExceptionHandle {
    // The user must sign in; the sign-in has been started.
    private static final int SOLVED = 100;
    // Purchases are not offered in the user's area.
    private static final int AREA_NOT_SUPPORTED = 200;
    // Anything else.
    private static final int OTHER = 0;

    /**
     * Only an IapApiException carries a status code. Any other exception, and null, falls through
     * to OTHER.
     */
    public static int handle(Activity activity, Exception e) {
        if (e instanceof IapApiException) {
            IapApiException iapApiException = (IapApiException) e;
            switch (iapApiException.getStatusCode()) {
                case OrderStatusCode.ORDER_HWID_NOT_LOGIN:
                    // Starts the sign-in screen held in the exception's status. Its result comes
                    // back to the activity under REQ_CODE_LOGIN.
                    IapRequestHelper.startResolutionForResult(activity, iapApiException.getStatus(), Constants.REQ_CODE_LOGIN);
                    return SOLVED;
                case OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED:
                    return AREA_NOT_SUPPORTED;
                default:
                    return OTHER;
            }
        }
        return OTHER;
    }
}
