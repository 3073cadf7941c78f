/*
 * Carries the product IDs that IapClient looks up.
 */
package com.huawei.hms.iap.entity;

import java.util.List;

/** Stand-in for Huawei's product information request. */
public class ProductInfoReq {
    private int priceType;
    private List<String> productIds;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setProductIds(List<String> productIds) {
        this.productIds = productIds;
    }

    public List<String> getProductIds() {
        return productIds;
    }
}
