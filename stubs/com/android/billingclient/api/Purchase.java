// Stand-in for Google Play Billing (com.android.billingclient:billing), which Maven Central does not
// serve.
// One purchase the account owns. The stand-in billing service makes none by itself: only
// BillingClient.markPurchasePaidForTest, which tests alone call, creates one.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Fields are given directly here; the library builds a Purchase from its JSON and signature
 * instead.
 */
public final class Purchase {

    private final String orderId;
    private final String packageName;
    private final List<String> products;
    private final String productType;
    private final long purchaseTime;
    private final String purchaseToken;
    private final int purchaseState;
    private boolean acknowledged;

    Purchase(String orderId, String packageName, List<String> products, String productType,
             long purchaseTime, String purchaseToken, int purchaseState) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.products = Collections.unmodifiableList(products);
        this.productType = productType;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getProducts() {
        return products;
    }

    String getProductType() {
        return productType;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public synchronized boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * This flips the flag on this same object, whereas a library Purchase keeps the isAcknowledged
     * it was read with.
     */
    synchronized void acknowledge() {
        acknowledged = true;
    }

    /**
     * Only PURCHASED is defined here; the library also defines UNSPECIFIED_STATE (0) and PENDING
     * (2).
     */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }
}
