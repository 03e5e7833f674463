/*
 * Shows a loading screen with a greeting and a square image, then shows an interstitial ad and
 * closes itself. In the normal path, startTimer posts checkTimer to the main thread once a second.
 * Each tick either waits for ad initialization, starts loadInterstitial, or, once an ad has
 * loaded, stops the timer and schedules the show. The fields interstitialAd and
 * interstitialLoading carry the load state between ticks and the load callback. With the "save"
 * extra the timer is skipped, and an ad held by the application is shown after two seconds
 * instead.
 */
package com.dorsanex;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import app.data.PreferenceStorage;
import app.format.AppEditions;
import app.format.StringUtils;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends GenericAppCompatActivity {

  /**
   * Set only in the load callback; checkTimer treats a non-null value as ready to show.
   */
  private InterstitialAd interstitialAd;
  /**
   * True from the start of a request until it succeeds. A failed load leaves it true, so later
   * ticks only log until the tick limit closes the activity.
   */
  private boolean interstitialLoading = false;
  private Timer timer;
  private TimerTask timerTask;
  /**
   * Counts ticks since startTimer; it drives both the seven-tick cutoff and the shortening of the
   * show delay.
   */
  private int timerTicks = 0;
  private boolean fullRestart;

  private void checkTimer() {
    timerTicks++;
    Log.d("LoadingActivity", "checkTimer: " + timerTicks);
    // On the seventh tick, about seven seconds in, the activity finishes, but the checks below
    // still run for that tick.
    if (timerTicks > 6) {
      finish();
    }
    if (!getMainApp().isAdsInitialized()) {
      Log.d("LoadingActivity", "!isMobileAdsInitialized");
    } else if (interstitialLoading) {
      Log.d("LoadingActivity", "interstitialIsLoading");
    } else if (interstitialAd == null) {
      loadInterstitial();
    } else {
      // Stopping the timer here keeps later ticks from scheduling a second show.
      timer.cancel();

      // Show the ad about 3 s after start (5 s on a full restart), counting the ticks already passed
      int delay = 3000-timerTicks*1000;
      // Example: an ad ready on tick 2 gives 3000-2000=1000 ms normally and 5000-2000=3000 ms on a
      // full restart. On tick 4 without a full restart, the result of -1000 is clamped to 0.
      if (fullRestart)
        delay = 5000-timerTicks*1000;
      if (delay < 0)
        delay = 0;

      Log.d("LoadingActivity", "showingInterstitialIn: "+delay);
      // This Handler is created inside checkTimer, which runs on the main thread, so the show also
      // runs there.
      new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                  interstitialAd.show(LoadingActivity.this);
                }
              },
              delay);
    }
  }

  private void loadInterstitial() {
    // Only the lite edition requests an ad. Otherwise nothing loads, interstitialAd stays null,
    // and each tick calls this again until the cutoff.
    if (AppEditions.isLite(this)) {
      // Set before the asynchronous load so that ticks arriving during the request don't start
      // another one.
      interstitialLoading = true;
      AdRequest adRequest =
          new AdRequest.Builder().build();
      InterstitialAd.load(this, getResources().getString(AppStrings.n0), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
              Log.i("LoadingActivity", error.getMessage());
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
              handleLoaded(ad);
            }

            public void handleLoaded(InterstitialAd ad) {
              ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                  Log.d("LoadingActivity", "The ad was shown.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                  Log.d("LoadingActivity", "The ad failed to show.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                  // Closing the ad also closes the loading screen.
                  finish();
                }
              });
              // Stored only after the callback is attached, so the next tick shows an ad that
              // already finishes the activity on dismiss.
              interstitialAd = ad;
              interstitialLoading = false;
              Log.i("LoadingActivity", "onAdLoaded");
            }

          });
    }
  }

  private void startTimer() {

    // Created on the main thread, so it hands each tick from the timer's background thread back to
    // the UI thread, where checkTimer touches the ad and the activity.
    final Handler handler = new Handler();

    timer = new Timer(false);
    timerTask = new TimerTask() {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    checkTimer();
                }
            });
        }
    };

    // The first tick comes after one second, then one every second.
    timer.scheduleAtFixedRate(timerTask, 1000, 1000);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.I0);

    TextView textView = findViewById(IdResources.M4);
    textView.setText(
        getResources().getString(AppStrings.f9).concat(". ").concat(
            getResources().getString(AppStrings.dc)));

    TextView name = findViewById(IdResources.I1);
    String userName = getDataStore().getProfile().getProfileName();
    // A null or empty profile name falls back to a default string.
    if ((userName == null) || userName.isEmpty()) {
      userName = getResources().getString(AppStrings.ua);
    }
    userName = userName.toUpperCase();
    name.setText(userName);

    DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
    ImageView imageView = findViewById(IdResources.M5);
    ViewGroup.LayoutParams params = imageView.getLayoutParams();
    // A square a third of the screen width on each side: 1080 px wide gives (int)356.4 = 356 px.
    params.width =  (int)(0.33* displaymetrics.widthPixels);
    params.height = (int)(0.33* displaymetrics.widthPixels);
    imageView.setLayoutParams(params);

    // Read before branching so checkTimer can pick the longer delay.
    fullRestart = getIntent().getBooleanExtra("fullRestart", false);

    if (getIntent().getBooleanExtra("save", false)) {
      // Show the preloaded interstitial after saving and record when it was requested
      final InterstitialAd analyticsHelper = getMainApp().interstitialAd;
      // Without a helper the activity finishes at once, and no timer runs in this path.
      if (analyticsHelper != null) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              // The timestamp and ad unit id are saved just before show is called.
              PreferenceStorage ps = new PreferenceStorage(LoadingActivity.this);
              ps.setLastOnSaveInterstitialCallTimestamp((new Date()).getTime());
              ps.setLastOnSaveInterstitialResponseInfo(StringUtils.toText(analyticsHelper.getAdUnitId()));
              analyticsHelper.show(LoadingActivity.this);
            }
          },
          2000);
      } else {
        finish();
      }
    } else {
      startTimer();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // timer is null when the save path skipped startTimer.
    if (timer != null) {
      timer.cancel();
    }
  }

}
