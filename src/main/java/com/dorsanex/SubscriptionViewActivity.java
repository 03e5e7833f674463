/*
 * Runs a three-step purchase flow: a list of features, a form for birth date, height, weight and
 * data sharing, and a list of products backed by the billing library. showStep swaps the whole
 * layout and records the step. goBack, the toolbar up arrow and the back key all walk the steps
 * backwards. Step 3 first fetches the account's subscription status from the server and only then
 * queries product details; the inner adapter merges subscription and one-time products into one
 * sorted list whose rows launch the billing flow. Purchases reach the server through sendPurchase,
 * either after acknowledgement in the purchase listener or from the restore link using the
 * purchase picked by queryPurchases, and on success settings and member level are updated and the
 * activity closes.
 */
package com.dorsanex;

import app.cycle.CalendarDate;
import app.cycle.Length;
import app.cycle.LengthUnit;
import app.cycle.MemberLevel;
import app.cycle.ServerError;
import app.cycle.Settings2;
import app.cycle.TrackingMode;
import app.cycle.UserProfile;
import app.data.PreferenceStorage;
import app.data.model.NetAccountApi;
import app.data.model.SubscriptionStatus;
import app.format.AppEditions;
import app.format.AppUtils;
import app.format.CrashLogger;
import app.format.SubscriptionOffer;
import format.DescriptionFormatter;
import format.SymbolFormatter;
import androidx.core.content.ContextCompat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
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
import com.dorsanex.view.CalendarDayState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SubscriptionViewActivity extends GenericAppCompatActivity {
    /**
     * Current page, 1 to 3. Only showStep sets it, and goBack reads it to decide whether to close
     * the activity or rebuild the previous page.
     */
    private int step;

    /**
     * Buttons of the step 2 layout. They are looked up again each time step 2 is shown, because
     * setContentView replaces the whole view tree.
     */
    Button weightButton;
    Button birthDateButton;
    Button heightButton;

    /**
     * Birth date being edited on step 2. It is loaded from the profile when the step is shown and
     * written back by paramsNext; null means not specified.
     */
    private CalendarDate birthDate;
    /**
     * Height being edited on step 2. Null stands for not specified and is stored in the profile as
     * 0f, which is how showStep recognises an unset height when reading it back.
     */
    private Length height;
    private Switch shareDataSwitch;

    /**
     * Preference-backed store that supplies the account token sent with every server call and
     * records the time of the last special offer.
     */
    PreferenceStorage profileStore;
    private BillingClient billingClient;
    /**
     * Purchase chosen by queryPurchases for the restore link. It stays null until billing setup
     * succeeds and a query returns purchases.
     */
    private Purchase latestPurchase;

    /**
     * Billing callbacks created in onCreate. The purchase listener must exist before the billing
     * client is built, because it is passed to the builder.
     */
    private PurchasesUpdatedListener purchaseListener;
    private AcknowledgePurchaseResponseListener acknowledgeListener;

    /**
     * A new adapter is created each time step 3 is shown; loadProductDetails and fetchAccount
     * write into whichever instance is current.
     */
    private SubscriptionAdapter adapter;
    private RecyclerView recyclerView;


    /**
     * Issues two independent product-detail queries, one for subscriptions and one for one-time
     * products. Each callback arrives off the UI thread and is moved onto it before touching the
     * adapter. The adapter rebuilds the combined list whichever answer arrives first.
     */
    private void loadProductDetails() {
        final QueryProductDetailsParams subParams = QueryProductDetailsParams.newBuilder()
                .setProductList(getSubscriptionProducts()).build();

        final ProductDetailsResponseListener subDetailsListener = new ProductDetailsResponseListener() {
            private void deliver(List<ProductDetails> list) {
                adapter.setSubscriptions(list);
            }

            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // The billing result is not checked; whatever list the library returns replaces
                // the adapter's subscription list.
                runOnUiThread(() -> deliver(list));
            }
        };
        billingClient.queryProductDetailsAsync(subParams, subDetailsListener);

        final QueryProductDetailsParams inAppParams = QueryProductDetailsParams.newBuilder()
                .setProductList(getInAppProducts()).build();
        final ProductDetailsResponseListener inAppDetailsListener = new ProductDetailsResponseListener() {
            private void deliver(List<ProductDetails> list) {
                adapter.setInAppProducts(list);
            }

            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                runOnUiThread(() -> deliver(list));
            }
        };
        billingClient.queryProductDetailsAsync(inAppParams, inAppDetailsListener);
    }

    /**
     * Replaces the whole layout for the given page and wires up its views. A value other than 1 to
     * 3 only changes step and leaves the current layout in place.
     */
    private void showStep(int n) {
        this.step = n;
        if (n == 1) {
            setContentView(LayoutRes.subscription_welcome);
            Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
            // The toolbar title shows progress, for example "2 / 3" on the form page.
            toolbar.setTitle(n + " / 3");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            ImageView statusImageView;
            TextView statusTextView;
            statusImageView = (ImageView) findViewById(IdRes.feature_1_icon);
            // Feature rows 1 to 8 are all tinted green as included features.
            statusImageView.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
            statusTextView = (TextView) findViewById(IdRes.feature_1_text);
            statusTextView.setText(StringRes.feature_1);

            statusImageView = (ImageView) findViewById(IdRes.feature_2_icon);
            statusImageView.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
            statusTextView = (TextView) findViewById(IdRes.feature_2_text);
            statusTextView.setText(getString(StringRes.feature_2_title).concat(". ").concat(getString(StringRes.feature_2_description)));

            statusImageView = (ImageView) findViewById(IdRes.feature_3_icon);
            statusImageView.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
            statusTextView = (TextView) findViewById(IdRes.feature_3_text);
            statusTextView.setText(getString(StringRes.feature_3_title).concat(". ").concat(getString(StringRes.feature_3_description)));

            statusImageView = (ImageView) findViewById(IdRes.feature_4_icon);
            statusImageView.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
            statusTextView = (TextView) findViewById(IdRes.feature_4_text);
            statusTextView.setText(getString(StringRes.feature_4_title).concat(". ").concat(getString(StringRes.feature_4_description)).concat("."));

            statusImageView = (ImageView) findViewById(IdRes.feature_5_icon);
            statusImageView.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
            statusTextView = (TextView) findViewById(IdRes.feature_5_text);
            statusTextView.setText(getString(StringRes.feature_5_title).concat(".\n").concat(getString(StringRes.feature_5_description)).concat("."));

            statusImageView = (ImageView) findViewById(IdRes.feature_6_icon);
            statusImageView.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
            statusTextView = (TextView) findViewById(IdRes.feature_6_text);
            statusTextView.setText(StringRes.feature_6);

            statusImageView = (ImageView) findViewById(IdRes.feature_7_icon);
            statusImageView.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
            statusTextView = (TextView) findViewById(IdRes.feature_7_text);
            statusTextView.setText(getString(StringRes.feature_7));

            statusImageView = (ImageView) findViewById(IdRes.feature_8_icon);
            statusImageView.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
            statusTextView = (TextView) findViewById(IdRes.feature_8_text);
            statusTextView.setText(getString(StringRes.feature_8));

            LinearLayout layout1 = (LinearLayout) findViewById(IdRes.edition_row_1);
            LinearLayout layout2 = (LinearLayout) findViewById(IdRes.edition_row_2);
            // Only the lite edition shows the two edition rows, with feature 9 tinted red and
            // feature 10 green. Other editions hide both rows entirely.
            if (AppEditions.isLite(this)) {
                statusImageView = (ImageView) findViewById(IdRes.feature_9_icon);
                statusTextView = (TextView) findViewById(IdRes.feature_9_text);
                statusImageView.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                statusTextView.setText(StringRes.feature_9);

                statusImageView = (ImageView) findViewById(IdRes.feature_10_icon);
                statusImageView.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
                statusTextView = (TextView) findViewById(IdRes.feature_10_text);
                statusTextView.setText(getString(StringRes.feature_10));
            } else {
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
            }

            ImageView img = (ImageView) findViewById(IdRes.precision_animation_image);
            // The animation view is optional in the layout, so a missing view is tolerated. When
            // it is present, the frame animation is started right after the drawable is set.
            if (img != null) {
                img.setImageResource(DrawableRes.precision_animation);
                AnimationDrawable precisionAnimation = (AnimationDrawable) img.getDrawable();
                precisionAnimation.start();
            }
        } else if (n == 2) {
            setContentView(LayoutRes.subscription_params);
            Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
            toolbar.setTitle(n + " / 3");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            TextView view = (TextView) findViewById(IdRes.params_intro_text);
            // The intro text is built as HTML so that the middle phrase appears in bold.
            view.setText(Html.fromHtml(getString(StringRes.params_intro_start) + " <b>" + getString(StringRes.params_intro_highlight) + "</b> " + getString(StringRes.params_intro_end)));

            // Height comes from the profile in the unit stored in settings, falling back to
            // centimeters. A stored height of exactly 0f means none, so height becomes null and
            // the button shows not specified. For example, 165 with no stored unit becomes 165
            // centimeters.
            float profileHeight = getDataStore().getUserProfile().getUserHeight();
            LengthUnit chartHeightUnit = getDataStore().getSettings().getHeightScale();
            if (chartHeightUnit == null)
                chartHeightUnit = LengthUnit.CENTIMETER;
            if (profileHeight != 0f)
                height = Length.of(profileHeight, chartHeightUnit);
            else
                height = null;
            weightButton = (Button) findViewById(IdRes.weight_button);
            updateWeightText();

            birthDateButton = (Button) findViewById(IdRes.birth_date_button);
            birthDate = getDataStore().getUserProfile().getUserBirthDate();
            updateBirthDateText();

            heightButton = (Button) findViewById(IdRes.height_button);
            updateHeightText();

            shareDataSwitch = (Switch) findViewById(IdRes.share_data_switch);
            // The switch is only ever turned on here, relying on a freshly inflated switch being
            // off. Any share value other than 1 leaves it unchecked.
            if (getDataStore().getUserProfile().getShareData() == 1) {
                shareDataSwitch.setChecked(true);
            }
        } else if (n == 3) {
            setContentView(LayoutRes.subscription_products);

            Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
            toolbar.setTitle(n + " / 3");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Each visit to step 3 builds a new adapter and fetches the account again, so product
            // lists and account status are reloaded even if the page was shown before.
            adapter = new SubscriptionAdapter();
            recyclerView = (RecyclerView) findViewById(IdRes.products_recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);

            // Product details are requested only from fetchAccount's completion, after the status
            // call succeeds. If that call fails, the list stays empty.
            fetchAccount();

            TextView restorePurchaseLink = findViewById(IdRes.restore_purchase_link);
            restorePurchaseLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Restoring resends the purchase chosen by queryPurchases to the server. With
                    // no purchase found, the tap does nothing.
                    if (latestPurchase != null)
                        sendPurchase(latestPurchase);
                }
            });

            TextView manageSubsLink = findViewById(IdRes.manage_subscriptions_link);
            manageSubsLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the store's subscription management page through AppUtils.
                    AppUtils.openUrl(SubscriptionViewActivity.this, "https://play.google.com/store/account/subscriptions");
                }
            });

            TextView privacyLink = findViewById(IdRes.privacy_policy_link);
            privacyLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.openUrl(SubscriptionViewActivity.this, "https://www.cycletracker.example/privacy_policy");
                }
            });

            TextView termsLink = findViewById(IdRes.terms_of_use_link);
            termsLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.openUrl(SubscriptionViewActivity.this, "https://www.cycletracker.example/terms_of_use");
                }
            });

            TextView subFaqTextView = (TextView) findViewById(IdRes.subscription_faq_text);
            // The terms text joins five string resources with single spaces.
            subFaqTextView.setText(getString(StringRes.subscription_terms_1)
                    .concat(" ").concat(getString(StringRes.subscription_terms_2))
                    .concat(" ").concat(getString(StringRes.subscription_terms_3))
                    .concat(" ").concat(getString(StringRes.subscription_terms_4))
                    .concat(" ").concat(getString(StringRes.subscription_terms_5))
            );
        }
    }

    /**
     * Shows the birth date in slashed form, or the not-specified text. It is called whenever
     * birthDate changes.
     */
    private void updateBirthDateText() {
        if (birthDate != null) {
            birthDateButton.setText(AppUtils.formatDateSlashed(this, birthDate));
        } else {
            birthDateButton.setText(StringRes.not_specified);
        }
    }

    /**
     * Height is always rendered with the imperial formatter, whatever unit it holds.
     */
    private void updateHeightText() {
        if (height != null) {
            DescriptionFormatter f = new DescriptionFormatter(this);
            heightButton.setText(height.formatImperial(f));
        } else {
            heightButton.setText(StringRes.not_specified);
        }
    }

    /**
     * Shows only today's weight entry from the data store. A day without an entry reads as not
     * specified, even if earlier entries exist.
     */
    private void updateWeightText() {
        CalendarDate today = CalendarDate.today();
        if (getDataStore().hasWeight(today)) {
            SymbolFormatter f = new SymbolFormatter(this);
            weightButton.setText(getDataStore().getWeight(today).formatWithUnit(f));
        } else {
            weightButton.setText(StringRes.not_specified);
        }
    }

    /**
     * Steps backwards. From step 1 the activity closes; from step 2 or 3 the previous page is
     * rebuilt. Rebuilding step 2 reloads the form from the stored profile, so unsaved edits are
     * dropped.
     */
    private void goBack() {
        if (step == 1) {
            finish();
        } else if (step == 2) {
            showStep(1);
        } else if (step == 3) {
            showStep(2);
        }
    }

    /**
     * Loads the account's subscription status on a background thread behind a modal progress
     * dialog. The token is read on the UI thread before the work starts. Any exception is kept and
     * reported in onPostExecute through ServerError, and only on success are product details
     * requested and the status handed to the adapter.
     */
    private void fetchAccount() {
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog dialog = new ProgressDialog(SubscriptionViewActivity.this);
            String accountToken;
            SubscriptionStatus status = null;
            private Exception error;

            @Override
            protected void onPreExecute() {
                CrashLogger.logValue("asyncTask", 700);
                accountToken = profileStore.getAccountToken();
                // Showing the dialog can throw if the activity window is gone. The failure is
                // swallowed so the request still runs.
                try {
                    dialog.setMessage(getResources().getString(StringRes.progress_message));
                    dialog.setIndeterminate(true);
                    dialog.show();
                } catch (Exception e) {
                }
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                CrashLogger.logValue("asyncTask", 701);
                try {
                    NetAccountApi netAccountApi = NetAccountApi.getInstance();
                    // The server call runs off the UI thread. Both catch branches store the
                    // exception the same way, so any failure ends as an alert.
                    status = netAccountApi.getSubscriptionStatus(SubscriptionViewActivity.this, accountToken);
                } catch (PaaNetAccountServerException e) {
                    e.printStackTrace();
                    error = e;
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.logValue("asyncTask", 702);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                // On error the product details are never requested, so step 3 shows no products
                // until the step is rebuilt.
                if (error != null) {
                    AppUtils.showAlert(SubscriptionViewActivity.this, null,
                            ServerError.getMessage(SubscriptionViewActivity.this, error.getMessage()));
                } else {
                    // Status and details reach the adapter independently. Each setter calls
                    // notifyDataSetChanged, so rows are rebound with whatever account and lists
                    // are present at that moment.
                    loadProductDetails();
                    adapter.setAccount(status);
                }
            }
        }.execute();
    }

    /**
     * One-time products queried for step 3. Their ids also appear in getPremiumProductIds and at
     * the end of getKnownProductIds, so the three lists must be changed together when products are
     * added.
     */
    private ImmutableList<QueryProductDetailsParams.Product> getInAppProducts() {
        return ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("cylevia_premium").setProductType("inapp").build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("cylevia_pro_premium").setProductType("inapp").build()
        );
    }

    /**
     * Subscription products queried for step 3. The on-screen order is not this order but the one
     * given by getKnownProductIds.
     */
    private ImmutableList<QueryProductDetailsParams.Product> getSubscriptionProducts() {
        return ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("intelligent_assistant_weekly").setProductType("subs").build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("intelligent_assistant_weekly_fv").setProductType("subs").build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("intelligent_assistant_yearly").setProductType("subs").build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("intelligent_assistant_monthly").setProductType("subs").build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("intelligent_assistant_monthly_fv").setProductType("subs").build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("intelligent_assistant_yearly_no_free_trial").setProductType("subs").build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("intelligent_assistant_yearly_fv_2021").setProductType("subs").build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("intelligent_assistant_yearly_no_free_trial_fv_2021").setProductType("subs").build()
        );
    }

    /**
     * Ids treated as premium when queryPurchases picks the purchase to restore.
     */
    private ImmutableList<String> getPremiumProductIds() {
        return ImmutableList.of("cylevia_premium", "cylevia_pro_premium");
    }

    /**
     * Defines the display order. sortProducts ranks products by their index in this list, so
     * weekly sorts before monthly and monthly before yearly.
     */
    private List<String> getKnownProductIds() {
        return Arrays.asList("intelligent_assistant_weekly",
                "intelligent_assistant_weekly_fv",
                "intelligent_assistant_monthly",
                "intelligent_assistant_monthly_fv",
                "intelligent_assistant_yearly",
                "intelligent_assistant_yearly_no_free_trial",
                "intelligent_assistant_yearly_fv_2021",
                "intelligent_assistant_yearly_no_free_trial_fv_2021",
                "cylevia_premium", "cylevia_pro_premium"
        );
    }

    /**
     * Holds the merged product list for step 3: subscriptions sorted by getKnownProductIds, then
     * one-time products in the order returned, minus at most one yearly plan without a free trial.
     * Row type 1 uses the subscription card layout and type 0 the in-app layout.
     */
    private class SubscriptionAdapter extends RecyclerView.Adapter {
        private List<ProductDetails> subscriptions = new ArrayList<>();
        private List<ProductDetails> inAppProducts = new ArrayList<>();
        private final List<ProductDetails> products = new ArrayList<>();

        private final LayoutInflater inflater;

        public SubscriptionAdapter() {
            inflater = LayoutInflater.from(SubscriptionViewActivity.this);
        }

        /**
         * Removes at most one product: the first of the two yearly trial plans whose offer has no
         * free trial for the current account. The loop breaks right after remove, so the iterator
         * is never used on the modified list. If both yearly ids lack a trial, only the one that
         * sorts first is removed. setAccount does not rebuild the list, so the check uses the
         * account present when a product list last arrived.
         */
        private void removeIneligibleYearly() {
            int i = 0;
            for (ProductDetails product : products) {
                if (product.getProductId().equals("intelligent_assistant_yearly")
                        || product.getProductId().equals("intelligent_assistant_yearly_fv_2021")) {
                    SubscriptionOffer offer = new SubscriptionOffer(product, account);
                    if (!offer.isFreeTrial()) {
                        products.remove(i);
                        break;
                    }
                }
                i++;
            }
        }

        private void sortProducts() {
            Collections.sort(products, new Comparator() {
                public int compareProducts(ProductDetails p1,
                                           ProductDetails p2) {
                    // Ranks by position in getKnownProductIds. An id missing from that list gets
                    // -1 and so sorts ahead of every known id. Example: weekly (0) against monthly
                    // (2) gives -2, so weekly comes first.
                    return getKnownProductIds().indexOf(p1.getProductId())
                            - getKnownProductIds().indexOf(p2.getProductId());
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareProducts((ProductDetails) o1, (ProductDetails) o2);
                }
            });
        }

        /**
         * Both setters rebuild the full list from the two stored lists, so the answers may arrive
         * in either order. Only the subscription part is sorted; in-app products are appended
         * afterwards, so they always follow the subscriptions.
         */
        public void setSubscriptions(List<ProductDetails> productList) {
            this.subscriptions = productList;
            products.clear();
            products.addAll(subscriptions);
            sortProducts();
            products.addAll(inAppProducts);
            removeIneligibleYearly();
            notifyDataSetChanged();
        }

        public void setInAppProducts(List<ProductDetails> productList) {
            this.inAppProducts = productList;
            products.clear();
            products.addAll(subscriptions);
            sortProducts();
            products.addAll(inAppProducts);
            removeIneligibleYearly();
            notifyDataSetChanged();
        }

        /**
         * Server subscription status. It is null until fetchAccount succeeds, and the holders
         * treat null as a user with no valid or premium status.
         */
        private SubscriptionStatus account = null;

        public void setAccount(SubscriptionStatus account) {
            this.account = account;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Picks the row layout. Type 1 (subscription card) is used only for a discounted offer
            // shown to a user with no valid or premium status; every other product, including
            // non-discounted subscriptions, uses type 0. Example: a discounted yearly plan with
            // account null gives 1, while the same plan for a premium account gives 0.
            ProductDetails product = products.get(position);
            SubscriptionOffer offer = new SubscriptionOffer(product, account);
            if (offer.isDiscounted()) {
                if (account != null
                        && (account.isPremium() || account.isValid()))
                    return 0;
                return 1;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            ProductDetails product = products.get(i);
            // The holder type comes from getItemViewType, so each cast matches the class built in
            // onCreateViewHolder.
            if (holder.getItemViewType() == 1) {
                ((SubscriptionViewHolder) holder).bind(product, account);
            } else {
                ((InAppViewHolder) holder).bind(product, account);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 1) {
                view = inflater.inflate(LayoutRes.subscription_product_item, parent, false);
                return new SubscriptionViewHolder(view);
            } else {
                view = inflater.inflate(LayoutRes.inapp_product_item, parent, false);
                return new InAppViewHolder(view);
            }
        }
    }
    /**
     * Row for a discounted subscription offer. It shows the offer text and a note that depends on
     * whether the offer is introductory, and it launches the billing flow for that offer.
     */
    class SubscriptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ProductDetails product;
        Button subscribeButton;
        TextView statusText;
        LinearLayout container;

        SubscriptionViewHolder(View itemView) {
            super(itemView);
            subscribeButton = (Button) itemView.findViewById(IdRes.product_button);
            container = (LinearLayout) itemView.findViewById(IdRes.product_container);
            statusText = (TextView) itemView.findViewById(IdRes.product_status_text);
            itemView.setOnClickListener(this);
        }

        /**
         * The status is captured as final for the click listener. bind runs again on every
         * notifyDataSetChanged, replacing the listener with one that holds the latest status.
         */
        void bind(ProductDetails product, final SubscriptionStatus status) {
            this.product = product;
            String text = "";

            if (product.getProductType().equals("subs")) {
                SubscriptionOffer offer = new SubscriptionOffer(product, status);
                text = offer.getOfferDescription(SubscriptionViewActivity.this);
                if (offer.isIntroductory()) {
                    statusText.setText(StringRes.offer_introductory_note);
                } else {
                    statusText.setText(StringRes.offer_regular_note);
                }
            }

            // For products that are not subscriptions, the text stays empty.
            subscribeButton.setText(text.concat(""));
            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // One-time products have no offer token, so an empty string is sent.
                    // Subscriptions use the token chosen by SubscriptionOffer for the current
                    // status.
                    String offerToken = "";
                    if (product.getProductType().equals("subs")) {
                        SubscriptionOffer offer = new SubscriptionOffer(product, status);
                        offerToken = offer.getOfferToken();
                    }
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(product)
                                    .setOfferToken(offerToken)
                                    .build());
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();

                    // The outcome of the flow arrives through purchaseListener, not here.
                    billingClient.launchBillingFlow(SubscriptionViewActivity.this, billingFlowParams);
                }
            });
            // For a user with a valid or premium status, the button is disabled and the card gets
            // the disabled background.
            if (status != null && (status.isValid() ||
                    status.isPremium())) {
                subscribeButton.setEnabled(false);
                container.setBackground(ContextCompat.getDrawable(SubscriptionViewActivity.this, DrawableRes.product_disabled_background));
            }
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Generic row used for every type 0 product: one-time products and subscriptions that are not
     * shown as discounted cards.
     */
    class InAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ProductDetails product;
        Button buyButton;

        InAppViewHolder(View itemView) {
            super(itemView);
            buyButton = (Button) itemView.findViewById(IdRes.product_button);
            itemView.setOnClickListener(this);
        }

        void bind(ProductDetails product, final SubscriptionStatus status) {
            this.product = product;
            String text = "";
            String desc = "";
            // Subscriptions show the offer description. One-time products show name and formatted
            // price, then the purchase note on a new line using the platform line separator.
            boolean isSubs = product.getProductType().equals("subs");
            if (isSubs) {
                SubscriptionOffer offer = new SubscriptionOffer(product, status);
                text = offer.getOfferDescription(SubscriptionViewActivity.this);
            } else if (product.getProductType().equals("inapp")) {
                text = product.getName().concat(" ").concat(product.getOneTimePurchaseOfferDetails().getFormattedPrice());
                desc = System.getProperty("line.separator")
                        .concat(getResources().getString(StringRes.inapp_purchase_note));
            }
            buyButton.setText(text.concat(desc));
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String offerToken = "";
                    if (product.getProductType().equals("subs")) {
                        SubscriptionOffer offer = new SubscriptionOffer(product, status);
                        offerToken = offer.getOfferToken();
                    }
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(product)
                                    .setOfferToken(offerToken)
                                    .build());

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();

                    billingClient.launchBillingFlow(SubscriptionViewActivity.this, billingFlowParams);
                }
            });
            // Buttons are disabled only when the status is valid. A product whose id ends with
            // premium stays enabled unless the status is also premium; any other product is
            // disabled. With a status that is not valid, every button stays enabled.
            if (status != null && status.isValid()) {
                if (product.getProductId().endsWith("premium")) {
                    if (status.isPremium()) {
                        buyButton.setEnabled(false);
                    }
                } else {
                    buyButton.setEnabled(false);
                }
            }
        }

        @Override
        public void onClick(View view) {

        }
    }
    /**
     * The toolbar up arrow steps back through the pages, just like the back key, instead of
     * leaving at once.
     */
    @Override
    public boolean onSupportNavigateUp() {
        goBack();
        return true;
    }
    /**
     * Opens the calendar input at the stored birth date, highlighted, or at today without
     * highlight when none is set. The answer arrives in onActivityResult with request code 2.
     */
    public void editBirthDate(View view) {
        CalendarDayState state = new CalendarDayState();
        state.setText(getString(StringRes.birth_date_title));
        if (birthDate == null) {
            state.setStartDay(CalendarDate.today());
            state.setHighlighted(false);
        } else {
            state.setStartDay(birthDate);
            state.setHighlighted(true);
        }
        startCalendarDateInput(state, 2);
    }
    /**
     * Passes the current height, if any, to the height editor. Its result comes back with request
     * code 3.
     */
    public void editHeight(View view) {
        Intent intent = new Intent(NotificationAction.HEIGHT.getClassName(this));
        if (height != null)
            intent.putExtra("height", height);
        startActivityForResult(intent, 3);
    }
    /**
     * Opens the weight editor for today's date key with ads turned off. Request code 1 triggers a
     * data refresh and updates the weight button.
     */
    public void editWeight(View view) {
        CalendarDate date = CalendarDate.today();
        Intent intent = new Intent(NotificationAction.WEIGHT.getClassName(this));
        intent.putExtra("date", date.toDateKey());
        intent.putExtra("showAd", false);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor changes nothing. For birth date and height, an extra_value of 0 means
        // the user cleared the value; anything else means result_value holds the new one.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Only the data refresh and the button text are handled here; this branch does not
                // store any weight value.
                getMainApp().getDataRefresher().refresh();
                updateWeightText();
            } else if (requestCode == 2) {
                int mode = (Integer) data.getSerializableExtra("extra_value");
                if (mode == 0)
                    birthDate = null;
                else
                    birthDate = (CalendarDate) data.getSerializableExtra("result_value");
                updateBirthDateText();
            } else if (requestCode == 3) {
                int mode = (Integer) data.getSerializableExtra("extra_value");
                if (mode == 0)
                    height = null;
                else
                    height = (Length) data.getSerializableExtra("result_value");
                updateHeightText();
            }
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before showStep because step 3 reads the account token from it.
        profileStore = new PreferenceStorage(this);
        // Step 1 is shown first; a positive step extra later replaces it.
        showStep(1);

        purchaseListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Response code 0 is the library's OK. Only then is each returned purchase passed
                // to acknowledgePurchase, which also sends it to the server.
                if (billingResult.getResponseCode() == 0 && purchases != null) {
                    for (Purchase purchase : purchases) {
                        acknowledgePurchase(purchase);
                    }
                } else {
                    billingResult.getResponseCode();
                }
            }
        };
        acknowledgeListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            }
        };

        // Initialize billing client
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchaseListener)
                .enablePendingPurchases()
                .build();
        // Purchases can only be queried once the connection is up, so queryPurchases runs from the
        // setup callback on success. On failure the code and debug message are only logged, and
        // latestPurchase stays null.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    queryPurchases();
                } else {
                    Log.d("SubViewActivity", "onBillingSetupFinished: "
                            + billingResult.getResponseCode() + " : " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        // A caller can open the activity directly at a later step through the step extra; 0 or a
        // missing extra keeps step 1. billingClient is assigned earlier in this same call, so a
        // step 3 opened here already has it when fetchAccount finishes and queries product
        // details.
        int returnToStep = getIntent().getIntExtra("step", 0);
        if (returnToStep > 0) {
            showStep(returnToStep);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Saves the step 2 form: birth date, the share flag as 1 or 0, and height with its unit. With
     * no height set, 0f is stored and the unit is left unchanged. The profile and settings are
     * saved locally, the three named profile fields are synced, data is refreshed, and step 3
     * follows.
     */
    public void paramsNext(View view) {
        UserProfile profile = getDataStore().getUserProfile();
        profile.setUserBirthDate(birthDate);
        Settings2 settings2 = getDataStore().getSettings();
        if (shareDataSwitch.isChecked()) {
            profile.setShareData(1);
        } else {
            profile.setShareData(0);
        }
        if (height != null) {
            profile.setUserHeight(height.getValue());
            settings2.setHeightScale(height.getUnit());
        } else {
            profile.setUserHeight(0f);
        }
        getDataStore().saveUserProfile(profile);
        getDataStore().saveSettings(settings2, false);
        // These field names are passed as strings, so renaming a profile field means updating them
        // here.
        getDataStore().syncUserProfileFields(profile, new String[]{"userHeight", "userBirthDate", "shareData"});
        getMainApp().getDataRefresher().refresh();
        showStep(3);
    }

    public void subsFinal(View view) {
        finish();
    }

    public void welcomeNext(View view) {
        showStep(2);
    }
    /**
     * Only completed purchases that are not yet acknowledged go on; pending and already
     * acknowledged ones are skipped. Acknowledgement is requested, and the purchase is sent to the
     * server without waiting for the acknowledgement answer.
     */
    void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                sendPurchase(purchase);
            }
        }
    }
    void queryPurchases() {
        // Cleared first so that a purchase from an earlier query does not survive a new one.
        latestPurchase = null;
        // one query per product type (subscriptions and one-time products); each answer arrives
        // on its own thread, in either order, and deliver merges it on the UI thread
        QueryPurchasesParams queryParams = QueryPurchasesParams.newBuilder()
                .setProductType("subs")
                .build();
        PurchasesResponseListener purchasesListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                Log.d("SubViewActivity", billingResult.toString());
                runOnUiThread(() -> deliver(list));
            }

            // Keeps the newest purchase seen, except that a held premium purchase is never
            // replaced. Example: a held subscription bought at t=100 is replaced by one bought at
            // t=200, but a held premium product bought at t=100 stays even against t=200. Both
            // query answers feed the same field, so the choice spans subscriptions and one-time
            // products.
            private void deliver(List<Purchase> list) {
                for (Purchase purchase : list) {
                    if (latestPurchase != null) {
                        boolean premium = false;
                        for (String p : latestPurchase.getProducts()) {
                            if (getPremiumProductIds().contains(p)) {
                                premium = true;
                            }
                        }
                        if (!premium && latestPurchase.getPurchaseTime() < purchase.getPurchaseTime()) {
                            latestPurchase = purchase;
                        }
                    } else {
                        latestPurchase = purchase;
                    }
                }
            }
        };
        billingClient.queryPurchasesAsync(queryParams, purchasesListener);
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), purchasesListener);
    }
    /**
     * Registers each product of the purchase with the server on a background thread. On success it
     * turns on the intelligent mode and automatic backup email in settings, records the offer
     * time, raises the member level to PLUS unless the profile is in menopause mode, notifies the
     * app and closes the activity. On failure it shows the exception message.
     */
    private void sendPurchase(Purchase purchase) {
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog dialog = new ProgressDialog(SubscriptionViewActivity.this);
            String accountToken;
            private Exception error;

            @Override
            protected void onPreExecute() {
                CrashLogger.logValue("asyncTask", 600);
                try {
                    accountToken = profileStore.getAccountToken();
                    dialog.setMessage(getResources().getString(StringRes.progress_message));
                    dialog.setIndeterminate(true);
                    dialog.show();
                } catch (Exception e) {
                }
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                CrashLogger.logValue("asyncTask", 601);
                try {
                    NetAccountApi api = NetAccountApi.getInstance();
                    // A purchase can hold several product ids; the same order details are sent
                    // with each one, and the first exception stops the loop.
                    for (String p : purchase.getProducts()) {
                        api.subscribe(SubscriptionViewActivity.this,
                                accountToken,
                                p,
                                purchase.getOrderId(),
                                purchase.getPackageName(),
                                purchase.getPurchaseTime(),
                                String.valueOf(purchase.getPurchaseState()),
                                purchase.getPurchaseToken());
                    }
                } catch (PaaNetAccountServerException e) {
                    e.printStackTrace();
                    error = e;
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e;
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.logValue("asyncTask", 602);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                if (error != null) {
                    // Unlike fetchAccount, the alert shows the exception message directly, without
                    // going through ServerError.
                    AppUtils.showAlert(SubscriptionViewActivity.this, null,
                            error.getMessage());
                } else {
                    Settings2 settings = getDataStore().getSettings();
                    settings.setIntelligentEnabled(true);
                    settings.setAutomaticBackupEmail(true);
                    getDataStore().saveSettings(settings, false);

                    UserProfile profile = getDataStore().getUserProfile();
                    // The offer time is recorded in every mode, even when the member level is left
                    // unchanged.
                    profileStore.setLastSpecialOfferDateTime(new Date());
                    if (profile.getApplicationMode() != TrackingMode.MENOPAUSE) {
                        profile.setMemberLevel(MemberLevel.PLUS);
                        getDataStore().saveUserProfile(profile);
                    }

                    // The app is told about the change before the activity closes.
                    getMainApp().onSubscriptionChanged();
                    finish();
                }
            }
        }.execute();
    }
}
