/*
 * Shows a list of web pages, one per ShareLink, each in its own WebView, with share buttons and,
 * in the lite edition, a native ad under pages marked shared. setItems builds a WebView for every
 * link in a list parallel to items. getView attaches the WebView for its position to the row and
 * starts a page load when that WebView has no URL yet. Loads run one at a time: pendingLoads
 * counts started loads, and when a page finishes, refreshIfIdle re-renders the list so the next
 * unloaded row can begin. Link taps inside pages are handed to other apps instead of navigating
 * the WebView.
 */
package app.adapter;

import app.ads.AdSlot.NativeAdSize;
import app.cycle.ShareLink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.dorsanex.AppStrings;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MainApplication;
import app.format.AppEditions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdPageListAdapter extends BaseAdapter {
    private Context context;
    /**
     * ShareLink entries; index i here matches index i in webViews.
     */
    private List items;
    /**
     * One WebView per item, rebuilt by setItems; getView uses it by position whenever it is
     * non-empty, so it must stay the same size as items.
     */
    private List webViews;
    /**
     * False only when the system UI mode is anything but UI_MODE_NIGHT_NO and the dark theme
     * setting is enabled; while false, the share text is drawn dark gray.
     */
    private boolean grayText;
    /**
     * Set once from the edition check; when false, getView leaves the ad area untouched and
     * loadNativeAd requests nothing.
     */
    private boolean adsEnabled;
    /**
     * Number of page loads started by getView and not yet reported finished at full progress;
     * getView starts a new load only while this is below 1.
     */
    private int pendingLoads = 0;

    public AdPageListAdapter(Context context) {
        super();
        this.context = context;
        this.items = new ArrayList();
        this.webViews = new ArrayList();
        this.adsEnabled = AppEditions.isLite(context);
        if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO
                || !((MainApplication) context.getApplicationContext()).getCalendarModel().getDisplaySettings().isDarkThemeEnabled()) {
            this.grayText = true;
        }
    }

    /**
     * Replaces the list and drops all previous WebViews, creating a fresh one per link so
     * positions in both lists line up; the new WebViews have no URL, so each page is loaded again
     * as rows are bound.
     */
    public void setItems(List items) {
        this.items = items;
        webViews.clear();
        for (Iterator i = items.iterator(); i.hasNext(); ) {
            ShareLink shareLink = (ShareLink) i.next();
            WebView webView = new WebView(context);
            webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
            webView.setVerticalScrollBarEnabled(true);
            // Pages are rendered with JavaScript and file access turned off.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.getSettings().setAllowFileAccess(false);
            webViews.add(webView);
        }

        // Re-rendering lets getView attach the new WebViews and start loading.
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(final int position) {
        return items.get(position);
    }

    public long getItemId(final int position) {
        return position;
    }

    /**
     * Called after each finished page. Clamps the counter at zero so extra finish callbacks cannot
     * leave it negative, then re-renders once no load is pending. The rebinding lets getView start
     * the next row whose WebView still has no URL. Example: with three links, row 0 loads first
     * (counter 1) and rows 1 and 2 wait; when row 0 finishes, the counter drops to 0 and the
     * refresh starts row 1.
     */
    private void refreshIfIdle() {
        if (pendingLoads < 0) {
            pendingLoads = 0;
        }
        if (pendingLoads < 1) {
            notifyDataSetChanged();
        }
    }

    /**
     * Binds a row: reuses convertView when given, attaches this position's WebView, and wires its
     * client, the share actions and the ad area. When webViews is empty, the inflated row is
     * returned without binding anything.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.web_page_list_item, null);
        }

        final ViewGroup webViewContainer = (LinearLayout) convertView.findViewById(IdResources.web_view_container);
        final ProgressBar progressBar = (ProgressBar) convertView.findViewById(IdResources.page_progress);
        final LinearLayout contentWrapper = (LinearLayout) convertView.findViewById(IdResources.content_wrapper);
        final LinearLayout contentAdArea = (LinearLayout) convertView.findViewById(IdResources.content_ad_area);
        final ImageButton shareIcon = (ImageButton) convertView.findViewById(IdResources.share_button);

        if (webViews.size() > 0) {
            final WebView webView = (WebView) webViews.get(position);
            final ShareLink shareLink = (ShareLink) items.get(position);
            // The client is replaced on every bind so its callbacks update the progress bar and
            // content wrapper of the row currently showing this WebView.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (view.getProgress() == 100) { // 页面加载进度达到100%
                        progressBar.setVisibility(View.GONE);
                        contentWrapper.setVisibility(View.VISIBLE);
                        // Only a fully loaded page frees the single load slot; a finish callback
                        // at lower progress leaves the counter unchanged.
                        pendingLoads--;
                        refreshIfIdle();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation from inside a page is sent to another app as an ACTION_VIEW
                    // intent, and returning true keeps the WebView on its current page. If no app
                    // can handle the URL, a toast is shown instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Verify that the intent will resolve to an activity
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, context.getString(AppStrings.no_app_found), Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            });
            boolean isLoadRequired = false;

            // A WebView with no URL has not been loaded yet. It is still flagged for re-attachment
            // even when the load has to wait for another page in progress.
            if (webView.getUrl() == null) {
                isLoadRequired = true;
                // load web page in background if required

                if (pendingLoads < 1) {
                    progressBar.setVisibility(View.VISIBLE);
                    webView.loadUrl(((ShareLink) items.get(position)).getUrl());
                    pendingLoads++;
                }
            }

            // add web view to ui if required
            if (webViewContainer.getChildCount() == 0) {
                // web view container if empty, just add it
                if (webView.getParent() != null) {
                    ((LinearLayout) webView.getParent()).removeAllViews();
                }
                // A view can have only one parent, so the WebView has just been taken out of the
                // container of whichever row held it before.
                webViewContainer.addView(webView);
            } else {
                // web view container is not empty
                if (isLoadRequired || webViewContainer.getChildAt(0) != webView) {
                    // detach web view if require
                    webViewContainer.removeAllViews();
                    // Reached when a recycled row still shows another position's WebView, or when
                    // this WebView has no URL yet; the container is emptied and this WebView is
                    // moved into it.
                    if (webView.getParent() != null) {
                        ((LinearLayout) webView.getParent()).removeAllViews();
                    }
                    // add web view to container
                    webViewContainer.addView(webView);
                }
            }

            // The share icon and the share text both start the same plain-text share, passing this
            // link's share title and share URL to the builder. It needs the application's current
            // activity and does nothing when there is none.
            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity currentActivity = ((MainApplication) context.getApplicationContext()).getCurrentActivity();
                    if (currentActivity != null) {
                        ShareCompat.IntentBuilder.from(currentActivity)
                                .g("text/plain")
                                .e(shareLink.getShareTitle())
                                .f(shareLink.getShareUrl())
                                .h();
                    }
                }
            });

            final TextView shareText = (TextView) convertView.findViewById(IdResources.share_text);
            if (!grayText) {
                shareText.setTextColor(Color.DKGRAY);
            }
            shareText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Activity currentActivity = ((MainApplication) context.getApplicationContext()).getCurrentActivity();
                    if (currentActivity != null) {
                        ShareCompat.IntentBuilder.from(currentActivity)
                                .g("text/plain")
                                .e(shareLink.getShareTitle())
                                .f(shareLink.getShareUrl())
                                .h();
                    }
                }
            });

            // Ads appear only under links marked shared, and a request is made only while the ad
            // area is GONE, so an ad already showing is kept across rebinds. Unshared links hide
            // the area.
            if (adsEnabled) {
                if (shareLink.isShared()) {
                    if (contentAdArea.getVisibility() == View.GONE) {
                        loadNativeAd(contentAdArea, context.getString(AppStrings.native_ad_unit_id), NativeAdSize.LARGE);
                    }
                } else {
                    contentAdArea.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * Hides the placeholder, then, in the lite edition with a non-null unit id, requests one
     * native ad. The placeholder becomes visible only once an ad arrives and stays hidden on
     * failure; a null placeholder makes this a no-op.
     */
    private void loadNativeAd(final LinearLayout adPlaceholder, String adUnitId, NativeAdSize adSize) {
        if (adPlaceholder != null) {
            adPlaceholder.setVisibility(View.GONE);
            if (adsEnabled && adUnitId != null) {
                final ViewGroup adContainer = adPlaceholder;
                VideoOptions videoOptions = new VideoOptions.Builder().b(true).build();
                AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd ad) {
                                // Show the ad.
                                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                NativeAdView adView;
                                // pick the layout matching the requested ad size
                                if (adSize == NativeAdSize.SMALL) {
                                    adView = (NativeAdView) inflater.inflate(LayoutIds.native_ad_small, null);
                                } else if (adSize == NativeAdSize.MEDIUM) {
                                    adView = (NativeAdView) inflater.inflate(LayoutIds.native_ad_medium, null);
                                } else {
                                    adView = (NativeAdView) inflater.inflate(LayoutIds.native_ad_large, null);
                                }
                                // Views are filled before the ad view goes into the container, and
                                // any earlier ad in this container is removed so the area holds
                                // one ad.
                                bindNativeAd(ad, adView);
                                adContainer.removeAllViews();
                                adContainer.addView(adView);
                                adContainer.setVisibility(View.VISIBLE);
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                adContainer.setVisibility(View.GONE);
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder()
                                .setVideoOptions(videoOptions)
                                .build())
                        .build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Registers the asset views of the inflated layout with the ad view, fills them from the ad's
     * accessors, and hides those whose accessor returns null. The ad itself is set last, after
     * every asset view is registered and filled.
     */
    private void bindNativeAd(NativeAd nativeAd, NativeAdView adView) {
        nativeAd.g().getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                                                                         @Override
                                                                         public void a() {
                                                                             super.a();
                                                                         }
                                                                     }
        );
        MediaView mediaView = (MediaView) adView.findViewById(IdResources.ad_media);
        try {
            // If the media view cannot be registered, it is hidden and the rest of the ad is still
            // bound.
            adView.setMediaView(mediaView);
        } catch (Exception e) {
            mediaView.setVisibility(View.GONE);
        }
        adView.setHeadlineView(adView.findViewById(IdResources.ad_headline));
        adView.setBodyView(adView.findViewById(IdResources.ad_body));
        adView.setCallToActionView(adView.findViewById(IdResources.ad_call_to_action));
        adView.setIconView(adView.findViewById(IdResources.ad_icon));
        adView.setPriceView(adView.findViewById(IdResources.ad_price));
        adView.setStarRatingView(adView.findViewById(IdResources.ad_stars));
        adView.setStoreView(adView.findViewById(IdResources.ad_store));
        adView.setAdvertiserView(adView.findViewById(IdResources.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.e());
        ((TextView) adView.getBodyView()).setText(nativeAd.c());
        ((Button) adView.getCallToActionView()).setText(nativeAd.d());

        // If the ad doesn't have an icon, make the icon View GONE.
        if (nativeAd.f() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView())
                    .setImageDrawable(nativeAd.f().a());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.h() == null) {
            // Missing price, store, rating and advertiser use INVISIBLE rather than GONE, so
            // unlike the icon they keep their space in the layout.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.h());
        }
        if (nativeAd.k() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.k());
        }
        if (nativeAd.j() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.j().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.b() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.b());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }
}
