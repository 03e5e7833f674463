/*
 * Parses a subscription status from JSON into an expiry timestamp and seven flags, and exposes the
 * flags through read-only getters.
 */
package app.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionStatus {

    private long expireTimestamp;
    private boolean valid;
    private boolean premium;
    private boolean specialOffer;
    private boolean canceledSubscription;
    private boolean activeSubscription;
    private boolean introductoryOffer;
    private boolean promotionalOffer;


    public SubscriptionStatus(JSONObject statusJSON) throws JSONException
    {
        // expire_timestamp is the only required key and throws JSONException when missing. Each
        // flag is read only if present; otherwise it keeps the Java default of false.
        expireTimestamp = statusJSON.getLong("expire_timestamp");
        // A flag that is present but cannot be read as a boolean throws JSONException and stops
        // the whole parse.
        if (statusJSON.has("valid")) {
            valid = statusJSON.getBoolean("valid");
        }
        if (statusJSON.has("premium")) {
            premium = statusJSON.getBoolean("premium");
        }
        if (statusJSON.has("special_offer")) {
            specialOffer = statusJSON.getBoolean("special_offer");
        }
        if (statusJSON.has("canceled_subscription")) {
            canceledSubscription = statusJSON.getBoolean("canceled_subscription");
        }
        if (statusJSON.has("active_subscription")) {
            activeSubscription = statusJSON.getBoolean("active_subscription");
        }
        // The flag is read from the key introductionary_offer exactly as spelled; any other
        // spelling in the payload leaves it false.
        if (statusJSON.has("introductionary_offer")) {
            introductoryOffer = statusJSON.getBoolean("introductionary_offer");
        }
        if (statusJSON.has("promotional_offer")) {
            promotionalOffer = statusJSON.getBoolean("promotional_offer");
        }
    }

    public boolean isActiveSubscription() {
        return activeSubscription;
    }

    public boolean isCanceledSubscription() {
        return canceledSubscription;
    }

    public boolean isIntroductoryOffer() {
        return introductoryOffer;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isPromotionalOffer() {
        return promotionalOffer;
    }

    public boolean isSpecialOffer() {
        return specialOffer;
    }

    public boolean isValid() {
        return valid;
    }
}
