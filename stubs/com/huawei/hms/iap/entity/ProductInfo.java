package com.huawei.hms.iap.entity;

/** Stand-in for Huawei's product information: its price as the store shows it. */
public class ProductInfo {
    private final String price;

    public ProductInfo(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
