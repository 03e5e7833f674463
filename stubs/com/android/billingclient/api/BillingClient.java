// Stand-in for Google Play Billing (com.android.billingclient:billing), which Maven Central does not
// serve.
// The stand-in billing service connects and answers unpaid: the account owns no purchase, every
// product asked about is answered with a stand-in price, and a purchase flow never goes through
// (the listener is told USER_CANCELED). Only markPurchasePaidForTest, which tests alone call, makes
// a purchase; it is then owned, reported to the clients' listeners and can be acknowledged.
// Product and purchase queries answer later on a worker thread, as the library's do; the other
// listeners are called on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BillingClient {

    /**
     * Only four of the library's response codes exist in this stub, with the library's values;
     * codes such as ERROR and ITEM_ALREADY_OWNED are absent.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    /** Purchases of every client in this process: the account's purchases. */
    private static final List<Purchase> OWNED = new CopyOnWriteArrayList<Purchase>();
    /** Connected clients, weakly held so a finished screen's client (and its listener) can go. */
    private static final List<WeakReference<BillingClient>> CONNECTED = new CopyOnWriteArrayList<WeakReference<BillingClient>>();
    private static int orderCount;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile boolean connected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchases) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(context, listener);
        }
    }

    /**
     * Setup finishes OK at once, on the calling thread, and onBillingServiceDisconnected is never
     * called. The library instead binds to the Play service asynchronously and can lose that
     * connection.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        if (!connected) {
            connected = true;
            CONNECTED.add(new WeakReference<BillingClient>(this));
        }
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!connected) {
            responseListener.onProductDetailsResponse(disconnected(), new ArrayList<ProductDetails>());
            return;
        }
        final List<ProductDetails> details = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            details.add(detailsOf(product.getProductId(), product.getProductType()));
        }
        new Thread(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details)).start();
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (!connected) {
            responseListener.onQueryPurchasesResponse(disconnected(), new ArrayList<Purchase>());
            return;
        }
        final List<Purchase> purchases = new ArrayList<Purchase>();
        for (Purchase purchase : OWNED) {
            if (purchase.getProductType().equals(params.getProductType())) {
                purchases.add(purchase);
            }
        }
        new Thread(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases)).start();
    }

    /**
     * The library shows the purchase screen and returns OK when it launches. Here nothing is
     * shown, the activity and params are ignored, and the listener is told before this returns.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = connected
                ? result(BillingResponseCode.USER_CANCELED, "The stand-in billing service completes no purchase.")
                : disconnected();
        listener.onPurchasesUpdated(result, null);
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        if (!connected) {
            responseListener.onAcknowledgePurchaseResponse(disconnected());
            return;
        }
        for (Purchase purchase : OWNED) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                purchase.acknowledge();
                responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
                return;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token."));
    }

    /**
     * FOR TESTS ONLY: the account pays for productId. The purchase (PURCHASED, not yet
     * acknowledged) is owned from now on and reported to the listener of every connected client.
     */
    public static Purchase markPurchasePaidForTest(String productId, String productType) {
        // Neither this method, isPaid nor resetForTest exists on the library's BillingClient.
        String packageName = "";
        for (WeakReference<BillingClient> reference : CONNECTED) {
            BillingClient client = reference.get();
            if (client != null) {
                packageName = client.context.getPackageName();
                break;
            }
        }
        Purchase purchase;
        synchronized (BillingClient.class) {
            orderCount++;
            purchase = new Purchase("GPA.0000-0000-0000-" + String.format(Locale.US, "%05d", orderCount),
                    packageName, Collections.singletonList(productId), productType,
                    System.currentTimeMillis(), UUID.randomUUID().toString(), Purchase.PurchaseState.PURCHASED);
        }
        OWNED.add(purchase);
        List<Purchase> purchases = Collections.singletonList(purchase);
        for (WeakReference<BillingClient> reference : CONNECTED) {
            BillingClient client = reference.get();
            if (client == null) {
                CONNECTED.remove(reference);
            } else {
                client.listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
            }
        }
        return purchase;
    }

    /**
     * Whether the store was paid for the purchase with this token: the account-server stand-in
     * asks here before it records a sent purchase, as a server asks the store.
     */
    public static boolean isPaid(String purchaseToken) {
        for (Purchase purchase : OWNED) {
            if (purchase.getPurchaseToken().equals(purchaseToken)
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return true;
            }
        }
        return false;
    }

    /** FOR TESTS ONLY: forgets every purchase and client, so each test starts unpaid. */
    public static void resetForTest() {
        OWNED.clear();
        for (WeakReference<BillingClient> reference : CONNECTED) {
            BillingClient client = reference.get();
            if (client != null) {
                client.connected = false;
            }
        }
        CONNECTED.clear();
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Call startConnection first.");
    }

    /**
     * The stand-in catalogue: any product asked about exists. A subscription renews weekly,
     * monthly or yearly as its id says (monthly otherwise); prices are in US dollars.
     */
    private static ProductDetails detailsOf(String productId, String productType) {
        if (ProductType.SUBS.equals(productType)) {
            String period;
            long micros;
            if (productId.contains("weekly")) {
                period = "P1W";
                micros = 1990000L;
            } else if (productId.contains("yearly")) {
                period = "P1Y";
                micros = 29990000L;
            } else {
                period = "P1M";
                micros = 4990000L;
            }
            ProductDetails.PricingPhase phase = new ProductDetails.PricingPhase(format(micros), micros, period, 0);
            ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails(
                    productId + ":base", new ArrayList<String>(),
                    new ProductDetails.PricingPhases(Collections.singletonList(phase)));
            return new ProductDetails(productId, productType, productId, null, Collections.singletonList(offer));
        }
        long micros = 9990000L;
        return new ProductDetails(productId, productType, productId,
                new ProductDetails.OneTimePurchaseOfferDetails(format(micros), micros), null);
    }

    private static String format(long micros) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance("USD"));
        return format.format(micros / 1000000.0);
    }
}
