/*
 * Tracks named app events and, on each startEvent, decides whether to notify the listener with
 * APP_STARTED based on AdManager settings for the default placement. The decision needs enough
 * time since lastEventTime, which only resetTimers and resetLastEventTime move. It also compares a
 * configured counter with the application model's interstitial counter. isBelowInterstitialLimit
 * and hasInterstitial2 read the same settings for callers. setListener must be called before any
 * startEvent that reaches the notify step, because the listener is used without a null check.
 */
package valvabex;

import android.content.Context;
import android.util.Log;

import com.dorsanex.MainApplication;

import java.util.ArrayList;
import java.util.List;

import adtypes.AdPlacement;
import valvabex.AdManager;
import valvabex.AdSetting;

public class AdEventHandler {

    private static String TAG = "AdvEventHandler";

    private Context context;
    /**
     * Zero until a reset, so the first check passes the delay test for any non-negative delay.
     */
    private long lastEventTime = 0;
    private long startTime = 0;
    private List seenEvents;
    private List eventHistory;
    private List pendingEvents;
    private List skippedEvents;
    private int shownCount = 0;
    private int eventCount = 0;
    private int errorCount = 0;
    private String currentEvent;
    private AdEventListener listener;

    // Constructor with context parameter for AdManager initialization
    public AdEventHandler(Context context) {
        this.context = context;
        seenEvents = new ArrayList();
        eventHistory = new ArrayList();
        pendingEvents = new ArrayList();
        skippedEvents = new ArrayList();
    }

    private void checkEvents() {

        // Get settings using context
        AdManager adManager = AdManager.getInstance(context);
        AdSetting eventSetting = adManager.getSetting(AdPlacement.DEFAULT, "APP_STARTED");
        int interstitialDelaySec = adManager.getDelay(AdPlacement.DEFAULT);
        // -1 means no event; any value above -1, whether from the setting or the default of 500,
        // lets the check go on.
        int interstitialValue = -1;

        if (eventSetting != null) {
            // Example: with a 30 s delay and lastEventTime set 10 s ago, the limit lies 30 s back
            // and lastEventTime is not below it, so no event.
            if (lastEventTime < (System.currentTimeMillis() - 1000 * interstitialDelaySec)) {
                interstitialValue = eventSetting.getValue();
            }
        } else {
            // No setting exists, use defaults with delay
            if (lastEventTime < (System.currentTimeMillis() - 1000 * interstitialDelaySec)) {
                interstitialValue = 500; // Default interstitial value
            }
        }

        if(interstitialValue > -1){

            // Get COUNTER_TO_SHOW_INTERSTITIALS setting using context
            AdSetting counterSetting = adManager.getSetting(AdPlacement.DEFAULT, "COUNTER_TO_SHOW_INTERSTITIALS");
            if (counterSetting != null) {
                // Example: showCount 3 with a model counter of 3 returns early, while a model
                // counter of 4 lets the listener be notified; a showCount of zero or less never
                // blocks.
                int showCount = counterSetting.getValue();

                // Skip while the configured counter has not been passed yet
                if (showCount > 0 && showCount >= ((MainApplication) context.getApplicationContext()).getModel().getInterstitialCounter()) {
                    return;
                }
            }

            // The listener always gets the fixed name APP_STARTED, whatever event name started the
            // check.
            listener.onAdEvent("APP_STARTED");
            log("checkEvents: interstitialDelay: " + String.valueOf(interstitialValue));
        }
    }

    public void startEvent(String eventName) {
        currentEvent = eventName;
        // History keeps repeats while seenEvents keeps each name once.
        eventHistory.add(eventName);

        log("currentEvent: ".concat(currentEvent));

        if (!seenEvents.contains(currentEvent)) {
            seenEvents.add(currentEvent);
        }

        checkEvents();
    }

    public void onEventProcessed(String eventName) {

        log("eventProcessed: " + eventName);

        // List.remove(Object) drops only the first match, so looping removes every occurrence.
        while(pendingEvents.contains(eventName)) {
            pendingEvents.remove(eventName);
        }
    }

    public void resetTimers() {
        lastEventTime = System.currentTimeMillis();
        startTime = System.currentTimeMillis();
    }

    public void countEvent() {
        eventCount++;
    }

    public void log(String message) {
        Log.d(TAG, message);
    }

    public boolean isBelowInterstitialLimit() {
        // Get settings using context
        AdManager adManager = AdManager.getInstance(context);
        AdSetting daySettingSaved = adManager.getSetting(AdPlacement.DEFAULT, "DAY_PARAMETER_SAVED");
        if(daySettingSaved == null){
            // Without DAY_PARAMETER_SAVED the answer is false whatever the counter says.
            return false;
        }
        
        AdSetting counterSetting = adManager.getSetting(AdPlacement.DEFAULT, "COUNTER_TO_SHOW_INTERSTITIALS");
        if(counterSetting != null){
            int intValue = counterSetting.getValue();
            if (intValue <= 0){
                return false;
            }
            // True only when the configured counter is positive and strictly less than the model
            // counter, the same case in which checkEvents does not return early: 3 against 4 gives
            // true, 3 against 3 gives false.
            if(intValue < ((MainApplication) context.getApplicationContext()).getModel().getInterstitialCounter()){
                return true;
            }
        }
        return false;
    }

    /** 
     * Set the listener for ad events
     */
    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    /** 
     * Reset the last event time to current time
     */
    public void resetLastEventTime() {
        this.lastEventTime = System.currentTimeMillis();
    }

    /**
     * Check if INTERSTITIAL_2 setting is enabled
     * @return true if INTERSTITIAL_2 has a value greater than 0
     */
    public boolean hasInterstitial2() {
        AdManager adManager = AdManager.getInstance(context);
        AdSetting interstitial2Setting = adManager.getSetting(AdPlacement.DEFAULT, "INTERSTITIAL_2");
        return interstitial2Setting != null && interstitial2Setting.getValue() > 0;
    }
}
