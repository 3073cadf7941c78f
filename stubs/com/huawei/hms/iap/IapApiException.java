package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

/** Stand-in for Huawei's in-app purchase failure: the store's status and its code. */
public class IapApiException extends Exception {
    private final Status status;

    public IapApiException(Status status) {
        super("in-app purchase status " + status.getStatusCode());
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }

    public Status getStatus() {
        return status;
    }
}
