package com.huawei.hms.iap.entity;

/** Stand-in for Huawei's request for a subscription page: 2 the list, 3 one product's page. */
public class StartIapActivityReq {
    private int type;
    private String subscribeProductId;

    /**
     * Never read in this stub, so both types open the same page.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setSubscribeProductId(String subscribeProductId) {
        this.subscribeProductId = subscribeProductId;
    }

    public String getSubscribeProductId() {
        return subscribeProductId;
    }
}
