// Stand-in for Google Play Billing (com.android.billingclient:billing), which Maven Central does not
// serve.
// Told the purchases the account owns.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
