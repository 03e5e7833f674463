/*
 * Sends in-app billing requests to the market app's billing service over a bound
 * IMarketBillingService connection, and handles the intents the market app sends back. The public
 * methods each wrap one operation (purchase, restore, support check, notification confirm) in a
 * task object and run it through execute. Three static fields hold the shared state: a FIFO queue
 * of requests waiting for a connection, a map from request id to request, and the connected
 * service interface. When the connection arrives, onServiceConnected drains the queue and stops
 * the service using the highest start id. onStart sorts incoming intents by action and routes
 * response codes to the matching request by id.
 */
package com.dorsanex.billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class sends messages to the market app to perform in-app billing requests.
 * Clients should call {@link #requestPurchase(String)} to initiate a purchase.
 * 
 */
public class InAppBillingService extends Service implements ServiceConnection {
    /**
     * Static, so every instance shares one queue; onServiceConnected takes requests from its head
     * in order.
     */
    static LinkedList pendingRequests = new LinkedList();
    /**
     * Keyed by request id; the lookup in onStart passes a long, which autoboxes to a Long, so
     * entries are found only if they were stored under Long keys.
     */
    static HashMap requestsById = new HashMap();
    /**
     * Set when the connection arrives and cleared on disconnect, so null means there is no live
     * connection.
     */
    static IMarketBillingService marketService;

    private boolean confirmNotifications(int startId, String[] notifyIds) {
        ConfirmNotificationTask task = new ConfirmNotificationTask(this, startId, notifyIds);
        return task.execute();
    }

    final boolean bindMarketService() {
        try {
            // BIND_AUTO_CREATE starts the market billing service if needed; the method returns
            // false both when the bind is refused and when a SecurityException is thrown.
            Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
            if (bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                return true;
            }
            Log.e("InAppBillingService", "Could not bind to service.");
        } catch (SecurityException e) {
            Log.e("InAppBillingService", "InAppBillingSecurity exception: " + e);
        }
        return false;
    }

    /**
     * Attaches the given context as this service's base context.
     */
    public final void attachContext(Context context) {
        // attachBaseContext gives the service a Context to delegate to, which calls such as
        // bindService rely on.
        attachBaseContext(context);
    }

    /**
     * Starts a request to restore transactions.
     * 
     * @return the result of running the request
     */
    public final boolean restoreTransactions() {
        RestoreTransactionsTask task = new RestoreTransactionsTask(this);
        return task.execute();
    }
   
    /**
     * Requests a purchase for the given product. 
     * 
     * @param productId the id of the product to purchase
     * @return the result of running the request
     */
    public final boolean requestPurchase(String productId) {
        RequestPurchaseTask task = new RequestPurchaseTask(this, productId);
        return task.execute();
    }
   
    /**
     * Starts a request that checks whether in-app billing is supported.
     * 
     * @return the result of running the request
     */
    public final boolean checkBillingSupported() {
        CheckBillingSupportedTask task =  new CheckBillingSupportedTask(this);
        return task.execute();
    }

    public final void unbindMarketService() {
        try {
            // unbindService throws IllegalArgumentException when not bound, and it is swallowed
            // here so an extra unbind does nothing.
            unbindService(this);
        } catch (IllegalArgumentException e) {
            // Thrown when the service is not bound
        }
    }

    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it is driven only through
        // start intents.
        return null;
    }

    /* (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        marketService = IMarketBillingService.Stub.asInterface(service);
        // Holds the highest start id among the requests that ran; -1 means that none ran.
        int lastStartId = -1;
        // Run the pending requests
        while (true) {
            BillingRequest request = (BillingRequest) pendingRequests.peek();
            if (request == null) {
                break;
            }
            // Example: with a queue of A (start id 2), B (start id 5) and C, where C is not
            // runnable, A and B are removed, lastStartId becomes 5, and C stays at the head for
            // the next connection.
            if (request.isRunnable()) {
                pendingRequests.remove();
                if (lastStartId < request.getStartId()) {
                    lastStartId = request.getStartId();
                }
            } else {
                // The request could not run; bind to the market service again.
                bindMarketService();
                // Returning here skips stopSelf, so the service stays alive until the queue has
                // been drained.
                return;
            }
        }
        if (lastStartId >= 0) {
            // stopSelf with a start id stops the service only if that id is the most recent start
            // request.
            stopSelf(lastStartId);
        }
    }
    
    /* (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w("InAppBillingService", "Billing service disconnected");
        marketService = null;
    }

    /* (non-Javadoc)
     * @see android.app.Service#onStart(android.content.Intent, int)
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // A null intent carries no action, so it is ignored.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.example.dungeons.CONFIRM_NOTIFICATION".equals(action)) {
            String[] notifyIds =
                    intent.getStringArrayExtra("notification_id");
            confirmNotifications(startId, notifyIds);
        } else if ("com.example.dungeons.GET_PURCHASE_INFORMATION".equals(action)) {
            // The purchase-information request takes a single notification id, wrapped here into
            // an array.
            String[] notifyIds = { intent.getStringExtra("notification_id") };
            GetPurchaseInfoTask task = new GetPurchaseInfoTask(this, startId, notifyIds);
            task.execute();
        } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");
            // If parsing returns null, nothing is processed and no notifications are confirmed.
            ArrayList purchases = PurchaseParser.parse(signedData, signature);
            if (purchases != null) {
                ArrayList notifyList = new ArrayList();
                
                Iterator it = purchases.iterator();
                while (it.hasNext()) {
                    PurchaseInfo purchase = (PurchaseInfo) it.next();
                    // Purchases without a notification id are still processed but are not added to
                    // the ids to confirm.
                    if (purchase.notificationId != null) {
                        notifyList.add(purchase.notificationId);
                    }
                    Purchase purchaseState = purchase.purchase;
                    String signedJsonData = purchase.orderId;
                    long postedTime = purchase.time;
                    String packageName = purchase.payload;
                    // onStart runs on the main thread, so each purchase is handled on its own new
                    // thread.
                    new Thread(new PurchaseUpdateTask(this, purchaseState, signedJsonData, postedTime, packageName)).start();
                }
                if (!notifyList.isEmpty()) {
                    String[] notifyIds = (String[]) notifyList.toArray(new String[notifyList.size()]);
                    confirmNotifications(startId, notifyIds);
                }
            }
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            // A missing request id becomes -1, and a missing response code falls back to
            // RESULT_ERROR's ordinal.
            long requestId = intent.getLongExtra("request_id", -1);
            int responseCodeIndex = intent.getIntExtra("response_code",
                    ResponseCode.RESULT_ERROR.ordinal());
            ResponseCode responseCode = ResponseCode.fromInt(responseCodeIndex);
            BillingRequest request = (BillingRequest) requestsById.get(requestId);
            if (request != null) {
                request.handleResponse(responseCode);
            } 
            // The entry is removed whether or not it matched, so a repeated response for the same
            // id finds nothing.
            requestsById.remove(requestId);
        }
    }
}
