// Stand-in for Google Play Billing (com.android.billingclient:billing), which Maven Central does not
// serve.
// Told of purchases made or changed; the list is null when the result is not OK.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
