/*
 * Runs the premium purchase screen. On creation it asks the account server for the subscription
 * status and, only after that status arrives, queries Play Billing for product details and lists
 * them in the RecyclerView. A separate billing connection looks up the user's existing in-app
 * purchases. The status has to be in the adapter before products are queried, because
 * getPremiumProducts reads adapter.accountInfo to decide whether special-offer products are
 * included. Tapping a product launches the billing flow, and completed purchases come back through
 * purchaseListener, which hands them to handlePurchase. handlePurchase acknowledges each purchase
 * and uploads it with uploadPurchase, which on success updates settings and profile and finishes
 * the activity.
 */
package com.dorsanex;

import app.cycle.MemberLevel;
import app.cycle.ServerError;
import app.cycle.Settings2;
import app.cycle.TrackingMode;
import app.cycle.UserProfile;
import app.data.PreferenceStorage;
import app.data.model.NetAccountApi;
import app.data.model.SubscriptionStatus;
import app.format.AppUtils;
import app.format.CrashLogger;
import app.format.Period;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.proactiveapp.netaccount.PaaNetAccountServerException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PremiumAccountActivity extends GenericAppCompatActivity {

    static final private String TAG = "PremiumAccountActivity";
    /**
     * Created in onCreate before fetchAccountInfo runs, because the onPreExecute of both
     * AsyncTasks reads the account token from it.
     */
    PreferenceStorage appHelper;
    /**
     * Holds both the product list and the fetched SubscriptionStatus, so other methods read the
     * current status through adapter.accountInfo.
     */
    private ProductAdapter adapter;
    private RecyclerView recyclerView;
    private BillingClient billingClient;
    /**
     * Chosen by processPurchases after each purchase query and reset to null when a new query
     * starts. Until the billing connection and that query have finished, it stays null and the
     * restore link does nothing.
     */
    private Purchase selectedPurchase;
    /**
     * Attached to the billing client in onCreate, so every launchBillingFlow result arrives here
     * rather than at the click handler that started it.
     */
    private PurchasesUpdatedListener purchaseListener;
    private AcknowledgePurchaseResponseListener acknowledgeListener;

    /**
     * The up arrow and the back button both go through close(), which only finishes the activity
     * without setting a result.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        close();
        return true;
    }

    @Override
    public void onBackPressed()
    {
        close();
    }

    /**
     * Uses raw List types, so every item is cast to ProductDetails when it is read. The list comes
     * straight from the billing callback in queryProductDetails.
     */
    private class ProductAdapter extends RecyclerView.Adapter
    {
        private final LayoutInflater inflater;
        private List items;
        /**
         * Stays null until fetchAccountInfo succeeds. Products are only queried after it is set,
         * so the rows never bind while it is null.
         */
        SubscriptionStatus accountInfo;

        public ProductAdapter()
        {
            inflater = LayoutInflater.from(PremiumAccountActivity.this);
            items = new ArrayList();
            accountInfo = null;
        }

        public void setProducts(List products)
        {
            // Keeps the caller's list reference instead of copying it, then rebinds every row.
            items = products;
            notifyDataSetChanged();
        }

        public void setAccountInfo(SubscriptionStatus info)
        {
            accountInfo = info;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount()
        {
            if (accountInfo != null && accountInfo.isPremium())
            {
                // premium accounts get no products listed
                return 0;
            }
            // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position)
        {
            if (items != null)
            {
                ProductDetails product = (ProductDetails) items.get(position);
                // Ids ending in special_offer get view type 1 (special-offer layout,
                // InAppViewHolder) and every other id gets type 0. For example, an id of
                // abc_special_offer maps to 1 and abc maps to 0.
                return product.getProductId().endsWith("special_offer") ? 1 : 0;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            ProductDetails product = (ProductDetails) items.get(position);
            // The cast is sound because onCreateViewHolder builds an InAppViewHolder for type 1
            // and a SubscriptionViewHolder for every other type.
            if (holder.getItemViewType() == 1)
            {
                InAppViewHolder inAppHolder = (InAppViewHolder) holder;
                inAppHolder.bind(product, false, accountInfo);
            }
            else
            {
                SubscriptionViewHolder subHolder = (SubscriptionViewHolder) holder;
                subHolder.bind(product, false, accountInfo);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view;
            if (viewType == 1)
            {
                view = inflater.inflate(LayoutIds.special_offer_item, parent, false);
                return new InAppViewHolder(view);
            }
            else
            {
                view = inflater.inflate(LayoutIds.product_item, parent, false);
                return new SubscriptionViewHolder(view);
            }
        }
    }

    /**
     * Builds the button label for both subscription ("subs") and one-time ("inapp") products, and
     * wires the button to start the purchase for its product.
     */
    class SubscriptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ProductDetails product;
        Button button;

        public SubscriptionViewHolder(View itemView)
        {
            super(itemView);
            button = itemView.findViewById(IdResources.product_button);
            itemView.setOnClickListener(this);
        }

        void bind(final ProductDetails n,
                  boolean isSelected,
                  SubscriptionStatus accountInfo)
        {
            product = n;
            String title = "";
            String subtitle = "";
            if (n.getProductType().equals("subs"))
            {
                ProductDetails.PricingPhase freePricingPhase = null;
                ProductDetails.PricingPhase pricingPhase = null;
                String periodLabel = "";
                String periodCount = "";

                List offers = n.getSubscriptionOfferDetails();
                if (offers != null)
                {
                    // Only the first offer's phases are scanned. A phase priced at zero micros
                    // counts as the free trial and any other phase as the paid price. If several
                    // phases fall on one side, the last one wins.
                    for (ProductDetails.PricingPhase phase : n.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList())
                    {
                        if (phase.getPriceAmountMicros() != 0)
                        {
                            pricingPhase = phase;
                        }
                        else
                        {
                            freePricingPhase = phase;
                        }
                    }
                    // The billing period string from Play Billing is an ISO 8601 duration such as
                    // P1M, which Period.parse turns into a unit and a count.
                    Period period = Period.parse(pricingPhase.getBillingPeriod());

                    if (period.getUnit() == Period.PeriodUnit.MONTH)
                    {
                        periodLabel = getString(AppStrings.month_unit);
                        periodCount = String.valueOf(period.getMonths());
                        Locale locale = AppUtils.getAppLocale(PremiumAccountActivity.this);
                        // Locale.equals compares language and country, so only zh_TW, ja_JP and
                        // zh_CN match. For them the count is dropped and the short month label is
                        // used alone. A plain ja locale without a country keeps the long form.
                        if (locale.equals(Locale.TRADITIONAL_CHINESE) || locale.equals(Locale.JAPAN) || locale.equals(Locale.SIMPLIFIED_CHINESE))
                        {
                            periodLabel = getString(AppStrings.month_unit_short);
                            periodCount = "";
                        }
                    }
                    else if (period.getUnit() == Period.PeriodUnit.YEAR)
                    {
                        // Units other than month and year leave both the count and the label
                        // empty.
                        periodCount = String.valueOf(period.getYears());
                        periodLabel = getString(AppStrings.year_unit);
                    }
                }

                // Builds a resource name from the trial length. For example, a 2-week trial gives
                // sub_free_2w and a 3-month trial gives sub_free_3m.
                if (freePricingPhase != null)
                {
                    String key = "";
                    Period period = Period.parse(freePricingPhase.getBillingPeriod());

                    if (period.getUnit() == Period.PeriodUnit.YEAR)
                    {
                        key = String.format("sub_free_%dy", period.getYears());
                    }
                    else if (period.getUnit() == Period.PeriodUnit.MONTH)
                    {
                        key = String.format("sub_free_%dm", period.getMonths());
                    }
                    else if (period.getUnit() == Period.PeriodUnit.WEEK)
                    {
                        key = String.format("sub_free_%dw", period.getWeeks());
                    }
                    else if (period.getUnit() == Period.PeriodUnit.DAY)
                    {
                        // Trials of 30 or 31 days are labelled as one month (sub_free_1m). Any
                        // other day count keeps its days, so 7 days gives sub_free_7d.
                        if (period.getTotalDays() == 30 || period.getTotalDays() == 31)
                        {
                            key = String.format("sub_free_%dm", 1);
                        }
                        else
                        {
                            key = String.format("sub_free_%dd", period.getTotalDays());
                        }
                    }

                    // getIdentifier returns 0 when no string resource has that name. In that case
                    // the resource name itself is shown as the trial text.
                    int stringId = getResources().getIdentifier(key, "string", getPackageName());
                    String freeTrialText = key;
                    if (stringId != 0)
                    {
                        freeTrialText = getString(stringId);
                    }
                    // Trial label, line break, then the after-free-trial text with a trailing
                    // space.
                    title = freeTrialText
                            .concat(System.getProperty("line.separator"))
                            .concat(getString(AppStrings.after_free_trial))
                            .concat(" ");
                }
                else if (n.getProductId().equals("intelligent_assistant_yearly") || n.getProductId().equals("intelligent_assistant_yearly_fv_2021"))
                {
                    // These two product ids always get the one-month trial label, even when their
                    // first offer has no free phase.
                    String key = String.format("sub_free_%dm", 1);
                    int stringId = getResources().getIdentifier(key, "string", getPackageName());
                    String freeTrialText = key;
                    if (stringId != 0)
                    {
                        freeTrialText = getString(stringId);
                    }
                    title = freeTrialText
                            .concat(System.getProperty("line.separator"))
                            .concat(getString(AppStrings.after_free_trial))
                            .concat(" ");
                }
                else
                {
                    // Without a trial the label is count, space, unit, line break. For example, a
                    // yearly plan with count 1 shows "1", a space and the year label.
                    title = periodCount
                            .concat(" ")
                            .concat(periodLabel)
                            .concat(System.getProperty("line.separator"));
                }

                if (pricingPhase != null)
                {
                    // the price text is built but not shown
                    pricingPhase.getFormattedPrice()
                            .concat(" / ")
                            .concat(periodLabel);
                }
            }
            else if (n.getProductType().equals("inapp"))
            {
                // One-time products show name, space and formatted price, with the
                // one-time-purchase note on a second line in the subtitle.
                title = n.getName()
                        .concat(" ")
                        .concat(n.getOneTimePurchaseOfferDetails().getFormattedPrice());
                subtitle = System.getProperty("line.separator")
                        .concat(getResources().getString(AppStrings.one_time_purchase));
            }
            // For subscriptions the subtitle stays empty, so only the title is shown.
            button.setText(title.concat(subtitle));
            button.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // One-time products use an empty offer token. Subscriptions use the
                            // first offer's token, which is the same offer whose phases built the
                            // label above.
                            String offerToken = "";
                            if (n.getProductType().equals("subs"))
                            {
                                offerToken = n.getSubscriptionOfferDetails().get(0).getOfferToken();
                            }

                            List productDetailsParamsList = new ArrayList();
                            productDetailsParamsList.add(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(n)
                                            .setOfferToken(offerToken)
                                            .build()
                            );

                            BillingFlowParams billingFlowParams =
                                    BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .build();
                            // The outcome is delivered asynchronously to purchaseListener, not
                            // returned here.
                            billingClient.launchBillingFlow(PremiumAccountActivity.this, billingFlowParams);
                        }
                    }
            );

            if (accountInfo.isPremium())
            {
                button.setEnabled(false);
            }
        }

        @Override
        public void onClick(View v)
        {
        }
    }

    /**
     * Used for special-offer rows. Only products of type "inapp" get a label here, and any other
     * type leaves the button text empty.
     */
    class InAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ProductDetails product;
        Button button;

        public InAppViewHolder(View itemView)
        {
            super(itemView);
            button = itemView.findViewById(IdResources.product_button);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
        }

        void bind(final ProductDetails n,
                  boolean isSelected,
                  SubscriptionStatus accountInfo)
        {
            product = n;
            String title = "";
            String subtitle = "";

            if (n.getProductType().equals("inapp"))
            {
                title = n.getName()
                        .concat(" ")
                        .concat(n.getOneTimePurchaseOfferDetails().getFormattedPrice());
                subtitle = System.getProperty("line.separator")
                        .concat(getResources().getString(AppStrings.one_time_purchase));
            }
            button.setText(title.concat(subtitle));
            button.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // No offer token is set, as fits a one-time product.
                            List productDetailsParamsList = new ArrayList();
                            productDetailsParamsList.add(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(n)
                                            .build()
                            );

                            BillingFlowParams billingFlowParams =
                                    BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .build();
                            billingClient.launchBillingFlow(PremiumAccountActivity.this, billingFlowParams);
                        }
                    }
            );

            if (accountInfo.isPremium())
            {
                button.setEnabled(false);
            }
        }
    }

    /**
     * Shown only when the fetched status reports premium; fetchAccountInfo's onPostExecute toggles
     * it.
     */
    private LinearLayout premiumContainer;

    private void close()
    {
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(AppStrings.premium_account_title);

        // Must exist before fetchAccountInfo is called at the end of onCreate, since that task
        // reads the account token from it.
        appHelper = new PreferenceStorage(this);

        setContentView(LayoutIds.premium_account_activity);

        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter is created here, before fetchAccountInfo, because that task's onPostExecute
        // and getPremiumProducts both read it.
        adapter = new ProductAdapter();
        recyclerView = (RecyclerView) findViewById(IdResources.product_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        TextView restoreTextView = (TextView) findViewById(IdResources.restore_purchase);
        restoreTextView.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Re-uploads the purchase picked by processPurchases. The tap is ignored
                        // until that query has produced a purchase.
                        if (selectedPurchase!=null)
                        {
                            PremiumAccountActivity.this.uploadPurchase(selectedPurchase);
                        }
                    }
                }
        );

        TextView privacyPolicyView = (TextView) findViewById(IdResources.privacy_policy_link);
        privacyPolicyView.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        AppUtils.openUrl(PremiumAccountActivity.this, "https://www.cycletracker.example/privacy_policy");
                    }
                }
        );

        TextView termsOfUseView = (TextView) findViewById(IdResources.terms_of_use_link);
        termsOfUseView.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        AppUtils.openUrl(PremiumAccountActivity.this, "https://www.cycletracker.example/terms_of_use");
                    }
                }
        );

        // Handles only an OK result with a non-null list and passes each purchase to
        // handlePurchase. Canceled or failed flows leave the screen unchanged.
        purchaseListener =
                new PurchasesUpdatedListener()
                {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List purchases)
                    {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                purchases != null)
                        {
                            for (Purchase purchase : (List<Purchase>) purchases)
                            {
                                PremiumAccountActivity.this.handlePurchase(purchase);
                            }
                        }
                        else
                        {
                            billingResult.getResponseCode();
                        }
                    }
                };

        acknowledgeListener =
                new AcknowledgePurchaseResponseListener()
                {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult)
                    {
                    }
                };

        // The billing client delivers every purchase update to purchaseListener, so it must be set
        // up before any billing flow is launched.
        billingClient =
                BillingClient.newBuilder(this)
                        .setListener(purchaseListener)
                        .enablePendingPurchases()
                        .build();

        // Connecting is asynchronous. Existing purchases are queried only after setup reports OK,
        // while product details are requested separately once fetchAccountInfo finishes, so the
        // two chains run independently.
        billingClient.startConnection(
                new BillingClientStateListener()
                {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult)
                    {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            queryPurchases();
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected()
                    {
                    }
                }
        );

        premiumContainer = (LinearLayout) findViewById(IdResources.premium_container);

        TextView proTextView = (TextView) findViewById(IdResources.pro_version_text);
        // Builds the label as the pro version text followed by its two details in parentheses,
        // separated by a comma.
        proTextView.setText(getResources().getString(AppStrings.pro_version)
                .concat(" (")
                .concat(getResources().getString(AppStrings.pro_version_detail_first))
                .concat(", ")
                .concat(getResources().getString(AppStrings.pro_version_detail_second))
                .concat(")")
        );

        // Starts the chain of server status, then product details, that fills the list.
        fetchAccountInfo();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * Results and errors therefore go through fields of the task and are only applied to views in
     * onPostExecute.
     */
    private void fetchAccountInfo()
    {
        AsyncTask task = new AsyncTask<Void, Void, Void>()
        {
            private Exception exception;
            String accountToken;
            ProgressDialog progressDialog = new ProgressDialog(PremiumAccountActivity.this);
            SubscriptionStatus subscriptionStatus = null;

            protected void onPreExecute()
            {
                Log.d(TAG, "onPreExecute");
                CrashLogger.logValue("asyncTask", 700);
                accountToken = appHelper.getAccountToken();

                // Failing to show the progress dialog is swallowed so that the status request
                // still runs.
                try
                {
                    progressDialog.setMessage(getResources().getString(AppStrings.progress_message));
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();
                }
                catch (Exception ex)
                {
                }
            }

            protected Void doInBackground(Void... args)
            {
                Log.d(TAG, "doInBackground");
                CrashLogger.logValue("asyncTask", 701);

                try
                {
                    NetAccountApi api = NetAccountApi.getInstance();
                    // A network call made off the UI thread. Any failure is stored rather than
                    // thrown so that onPostExecute can report it.
                    subscriptionStatus = api.getSubscriptionStatus(PremiumAccountActivity.this, accountToken);
                }
                catch (PaaNetAccountServerException e1)
                {
                    e1.printStackTrace();
                    exception = e1;
                }
                catch (Exception e2)
                {
                    e2.printStackTrace();
                    exception = e2;
                }

                return null;
            }

            protected void onPostExecute(Void v)
            {
                Log.d(TAG, "onPostExecute");
                CrashLogger.logValue("asyncTask", 702);

                try
                {
                    progressDialog.dismiss();
                }
                catch (Exception ex)
                {
                }

                // On failure the message is mapped through ServerError.getMessage and shown.
                // Products are then never queried, so the list stays empty.
                if (exception != null)
                {
                    AppUtils.showAlert(PremiumAccountActivity.this, null, ServerError.getMessage(PremiumAccountActivity.this, exception.getMessage()));
                }
                else
                {
                    // The manage-subscription dialog appears only for a valid, premium, active and
                    // not-canceled subscription. A premium account without one just gets the
                    // premium container.
                    if (subscriptionStatus.isValid() && subscriptionStatus.isPremium() && subscriptionStatus.isActiveSubscription() && !subscriptionStatus.isCanceledSubscription())
                    {
                        showManageSubscriptionDialog();
                    }
                    if (subscriptionStatus.isPremium())
                    {
                        premiumContainer.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        premiumContainer.setVisibility(View.GONE);
                    }
                    // Must come before queryProductDetails, because getPremiumProducts reads
                    // adapter.accountInfo.
                    adapter.setAccountInfo(subscriptionStatus);

                    PremiumAccountActivity.this.queryProductDetails();
                }
            }
        };

        task.execute(new Void[0]);
    }

    /**
     * All products are one-time ("inapp"). Accounts flagged for the special offer query four
     * products (the two base products and their special-offer variants), and all others query only
     * the two base products.
     */
    private ImmutableList getPremiumProducts()
    {
        if (adapter.accountInfo.isSpecialOffer())
        {
            return ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("cylevia_premium")
                            .setProductType("inapp")
                            .build(),
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("cylevia_premium_special_offer")
                            .setProductType("inapp")
                            .build(),
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("cylevia_pro_premium")
                            .setProductType("inapp")
                            .build(),
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("cylevia_pro_premium_special_offer")
                            .setProductType("inapp")
                            .build()
            );
        }
        else
        {
            return ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("cylevia_premium")
                            .setProductType("inapp")
                            .build(),
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("cylevia_pro_premium")
                            .setProductType("inapp")
                            .build()
            );
        }
    }

    /**
     * The two base premium product ids. processPurchases uses them to recognise a premium
     * purchase.
     */
    private ImmutableList getPremiumProductIds()
    {
        return ImmutableList.of(
                "cylevia_premium",
                "cylevia_pro_premium"
        );
    }

    private void queryProductDetails()
    {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(this.getPremiumProducts())
                .build();

        // The billing result is not checked: whatever list arrives replaces the adapter's items.
        billingClient.queryProductDetailsAsync(
                params,
                new ProductDetailsResponseListener()
                {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List productDetails)
                    {
                        // runOnUiThread keeps the adapter change on the main thread, whichever
                        // thread the billing callback runs on.
                        PremiumAccountActivity.this.runOnUiThread(() -> updateProducts(productDetails));
                    }

                    private void updateProducts(List productDetails)
                    {
                        adapter.setProducts(productDetails);
                    }
                }
        );
    }

    /**
     * Only purchases in the PURCHASED state that are not yet acknowledged are processed, so
     * pending purchases and already acknowledged ones are skipped. The acknowledgement and the
     * server upload start together, and the upload does not wait for the acknowledgement result.
     */
    void handlePurchase(Purchase purchase)
    {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
        {
            if (!purchase.isAcknowledged())
            {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                uploadPurchase(purchase);
            }
        }
    }

    /**
     * Clears the previous choice first, so the restore link stays inactive until this query's
     * callback picks a purchase. Only in-app purchases are queried.
     */
    void queryPurchases()
    {
        selectedPurchase = null;

        QueryPurchasesParams productParams =
                QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(
                productParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List purchases)
                    {
                        Log.d(TAG, billingResult.toString());

                        PremiumAccountActivity.this.runOnUiThread(() -> processPurchases(purchases));
                    }

                    // Takes the first purchase, then replaces it with a newer one only while the
                    // current choice has none of the base premium ids. For example, with A
                    // (special offer, time 100), B (base premium, 200) and C (300): A is taken, B
                    // replaces it, and C does not replace B.
                    private void processPurchases(List purchases)
                    {
                        for (Purchase purchase : (List<Purchase>)purchases)
                        {
                            if (selectedPurchase != null)
                            {
                                boolean isPremium = false;
                                for (String productId : selectedPurchase.getProducts())
                                {
                                    if (getPremiumProductIds().contains(productId))
                                    {
                                        isPremium = true;
                                    }
                                }
                                boolean newer = selectedPurchase.getPurchaseTime() < purchase.getPurchaseTime();
                                if (!isPremium && newer)
                                {
                                    selectedPurchase = purchase;
                                }
                            }
                            else
                            {
                                selectedPurchase = purchase;
                            }
                        }
                    }
                }
        );
    }


    /**
     * Registers every product of the purchase with the account server. On success it turns on
     * settings, raises the member level, notifies the app and closes the screen.
     */
    private void uploadPurchase(final Purchase purchase)
    {
        final AsyncTask task = new AsyncTask<Void, Void, Void>()
        {
            private Exception exception;
            String accountToken;
            ProgressDialog progressDialog = new ProgressDialog(PremiumAccountActivity.this);

            protected void onPreExecute()
            {
                CrashLogger.logValue("asyncTask", 600);

                try
                {
                    accountToken = appHelper.getAccountToken();
                    progressDialog.setMessage(getResources().getString(AppStrings.progress_message));
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();
                }
                catch (Exception ex)
                {
                }
            }

            protected Void doInBackground(Void... args)
            {
                CrashLogger.logValue("asyncTask", 601);

                try
                {
                    NetAccountApi api = NetAccountApi.getInstance();
                    // One subscribe call per product id, with the purchase state sent as its
                    // integer in text form. The first failure leaves the loop, so later products
                    // of the same purchase are not sent.
                    for (String productId : purchase.getProducts())
                    {
                        api.subscribe(
                                PremiumAccountActivity.this,
                                accountToken,
                                productId,
                                purchase.getOrderId(),
                                purchase.getPackageName(),
                                purchase.getPurchaseTime(),
                                String.valueOf(purchase.getPurchaseState()),
                                purchase.getPurchaseToken()
                        );
                    }
                }
                catch (PaaNetAccountServerException e1)
                {
                    e1.printStackTrace();
                    exception = e1;
                }
                catch (Exception e2)
                {
                    e2.printStackTrace();
                    exception = e2;
                }

                return null;
            }

            protected void onPostExecute(Void v)
            {
                CrashLogger.logValue("asyncTask", 602);

                try
                {
                    progressDialog.dismiss();
                }
                catch (Exception ex)
                {
                }

                // Here the raw exception message is shown, unlike fetchAccountInfo, and the
                // activity stays open.
                if (exception != null)
                {
                    AppUtils.showAlert(PremiumAccountActivity.this, null, exception.getMessage());
                }
                else
                {
                    // store the basic preferences
                    Settings2 settings = getDataStore().getSettings();
                    settings.setIntelligentEnabled(true);
                    settings.setAutomaticBackupEmail(true);
                    getDataStore().setSettings(settings, false);

                    // upgrade the profile's member level
                    UserProfile profile = getDataStore().getCurrentProfile();
                    // Profiles in MENOPAUSE tracking mode keep their member level; every other
                    // mode is raised to PLUS.
                    if (profile.getApplicationMode() != TrackingMode.MENOPAUSE)
                    {
                        profile.setMemberLevel(MemberLevel.PLUS);
                        getDataStore().setProfile(profile);
                    }

                    getMainApp().onPremiumActivated();

                    // This is the status fetched when the screen opened; it is not refreshed after
                    // the upload. RESULT_OK is set only if that status already showed an active,
                    // not-canceled subscription. Otherwise the activity finishes with the default
                    // RESULT_CANCELED.
                    SubscriptionStatus accountInfo = adapter.accountInfo;
                    if (accountInfo.isValid() && accountInfo.isActiveSubscription() && !accountInfo.isCanceledSubscription())
                    {
                        setResult(RESULT_OK);
                    }

                    PremiumAccountActivity.this.finish();
                }
            }
        };

        task.execute(new Void[0]);
    }

}
