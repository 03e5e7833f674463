/*
 * Parses the server's JSON config reply into ad, message, inbox and warning settings for
 * LogSender. Every key is optional, and an absent key leaves its field at false, 0, null or an
 * empty list. A present key of the wrong type makes the constructor throw JSONException. Getters
 * return the lists held here, not copies.
 */
package app.netlog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valvabex.AdSetting;

import ads.AdPlatforms;

import inbox.BadgeItem;

public class ConfigResponse {

	private boolean accept;
	private boolean interstitial;
	private boolean interstitialIfMessage;
	private int interstitialDelay;
	private int interstitialWarningDelay;
	private AdPlatforms bannerAdPlatforms;
	private AdPlatforms interstitialAdPlatforms;
	/**
	 * Raw list holding one AdSetting per entry of the "events" array, in array order.
	 */
	private List events = new ArrayList();
	private WarningConfig warning;
	private List<BadgeItem> messages = new ArrayList();

	private List<BadgeItem> inbox = new ArrayList();

	public ConfigResponse(JSONObject obj) throws JSONException {
		if (obj.has("interstitial")) interstitial = obj.getBoolean("interstitial");
		if (obj.has("interstitial_if_message")) interstitialIfMessage = obj.getBoolean("interstitial_if_message");
		if (obj.has("interstitial_delay")) interstitialDelay = obj.getInt("interstitial_delay");
		if (obj.has("interstitial_warning_delay")) interstitialWarningDelay = obj.getInt("interstitial_warning_delay");
		if (obj.has("accept")) accept = obj.getBoolean("accept");
		// WarningConfig requires "text" and "finish", so a warning object lacking either fails the
		// whole parse.
		if (obj.has("warning")) warning = new WarningConfig(obj.getJSONObject("warning"));
		if (obj.has("events")) {
			JSONArray eventsArr = obj.getJSONArray("events");
			for (int i = 0; i < eventsArr.length(); i++) {
				JSONObject eventObj = eventsArr.getJSONObject(i);
				events.add(new AdSetting(eventObj));
			}
		}
		if (obj.has("messages")) {
			JSONArray messagesArr = obj.getJSONArray("messages");
			for (int i = 0; i < messagesArr.length(); i++) {
				JSONObject messageObj = messagesArr.getJSONObject(i);
				// Messages and inbox entries share the BadgeItem type but are kept apart;
				// LogSender stores them in different stores and only picks from messages for
				// showing.
				messages.add(new BadgeItem(messageObj));
			}
		}
		if (obj.has("inbox")) {
			JSONArray inboxArr = obj.getJSONArray("inbox");
			for (int i = 0; i < inboxArr.length(); i++) {
				JSONObject inboxObj = inboxArr.getJSONObject(i);
				inbox.add(new BadgeItem(inboxObj));
			}
		}

		// Both platform fields stay null when their key is absent, and LogSender then passes that
		// null to its platform store.
		if (obj.has("banner_ad_platforms")) bannerAdPlatforms = AdPlatforms.parse(obj.getString("banner_ad_platforms"));
		if (obj.has("interstitial_ad_platforms")) interstitialAdPlatforms = AdPlatforms.parse(obj.getString("interstitial_ad_platforms"));
	}

	public boolean isAccept() {
		return accept;
	}

	public boolean isInterstitial() {
		return interstitial;
	}

	public boolean isInterstitialIfMessage() {
		return interstitialIfMessage;
	}

	public int getInterstitialDelay() {
		return interstitialDelay;
	}

	public int getInterstitialWarningDelay() {
		return interstitialWarningDelay;
	}

   /**
	 * List of events and it's ad settings
	 */
	public List getEvents() {
		return events;
	}

	/**
	 * List of messages to user
	 */
	public List<BadgeItem> getMessages() {
		return messages;
	}

   /**
     * List of inbox messages
     */
    public List<BadgeItem> getInbox() {
        return inbox;
    }

	/**
	 * Warning information, null if no warning exists
	 */
	public WarningConfig getWarning() {
		return warning;
	}

	public AdPlatforms getBannerAdPlatforms() {
		return bannerAdPlatforms;
	}

	public AdPlatforms getInterstitialAdPlatforms() {
		return interstitialAdPlatforms;
	}
}
