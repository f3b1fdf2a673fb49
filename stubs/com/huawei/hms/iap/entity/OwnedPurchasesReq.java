/** Stand-in for the Huawei services (not served here): query of owned purchases of one price type. */
package com.huawei.hms.iap.entity;

public final class OwnedPurchasesReq {
    private int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public int getPriceType() {
        return priceType;
    }
}
