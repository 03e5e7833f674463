/*
 * Runs one log request as an AsyncTask: doInBackground reads the URL's body as UTF-8 text, and
 * onPostExecute parses it as a ConfigResponse. The parsed messages, inbox, events and ad platforms
 * are written to the injected stores. At most one new message is then scheduled, an interstitial
 * and a warning may be scheduled, and the accept flag is reported. Delayed actions are posted to a
 * Handler bound to the constructing thread, and the stores must be set before execute.
 */
package app.netlog;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import valvabex.AdManager;

import adplatforms.AdPlatformStore;

import inbox.BadgeCounter;
import inbox.BadgeItem;
import messages.MessageStore;

public class LogSender extends AsyncTask implements ErrorListener {

	private MessageStore shownMessages;
	private BadgeCounter inboxStore;
	private AdManager eventStore;
	private AdPlatformStore bannerStore;
	private Exception exception;
	/**
	 * Defaults to this sender, whose onError shows an interstitial at once with zero warning
	 * delay. setErrorListener replaces it, and null turns error callbacks off.
	 */
	private ErrorListener errorListener = this;
	private ResultListener resultListener;
	private InterstitialListener interstitialListener;
	private MessageFilter messageFilter;
	private Date firstLaunch;
	private WarningHandler warningHandler;
	private Handler handler = new Handler();
	private CompletionListener completionListener;

	private void notifyAcceptResult(ConfigResponse response) {

		if (resultListener != null) {
			resultListener.onResult(response.isAccept());
		}
	}

	private void scheduleInterstitial(ConfigResponse configResponse, final BadgeItem message) {
		boolean interstitial = configResponse.isInterstitial();
		int delay = configResponse.getInterstitialDelay();
		final int warningDelay = configResponse.getInterstitialWarningDelay();
		if (interstitial && interstitialListener != null) {
			boolean showInterstitial = true;
			if (message != null) {
				// A shown message suppresses the interstitial unless interstitial_if_message or
				// the message itself allows one, in which case the message's delay replaces the
				// config's. Example: config delay 3000 with an allowing message of delay 1500
				// posts it after 1500 ms.
				if (!configResponse.isInterstitialIfMessage() && !message.isInterstitialAllowed()) {
					Log.d("NetLogSender", "Message-to-user is shown, do not show interstitial");
					showInterstitial = false;
				} else {
					delay = message.getInterstitialDelay();
					Log.d("NetLogSender", "Message-to-user is shown, but must show interstitial with delay " + delay + " ms");
				}
			} else {
				Log.d("NetLogSender", "Must show interstitial with delay " + delay + " ms");
			}
			if (showInterstitial) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						interstitialListener.onShowInterstitial(warningDelay);
					}
				}, delay);
			}
		} else {
			Log.d("NetLogSender", "Do not show interstitial");
		}
	}

	private boolean showMessage(final BadgeItem message) {
		Log.d("NetLogSender", "Processing message " + message.getId() + "...");
		// Messages lacking an id or URL, or arriving with no messageFilter set, return false.
		if (messageFilter != null && message.getId() != null && message.getUrl() != null) {
			final String messageUrl;
			if (firstLaunch != null) {
				String urlWithDate;
				// Picks "&" or "?" by whether a query already exists: "page?id=7" becomes
				// "page?id=7&firstlaunch=123".
				if (message.getUrl().contains("?")) {
					urlWithDate = message.getUrl() + "&";
				} else {
					urlWithDate = message.getUrl() + "?";
				}
				urlWithDate += "firstlaunch=" + firstLaunch.getTime();
				messageUrl = urlWithDate;
			} else {
				messageUrl = message.getUrl();
			}
			if (!shownMessages.isShown(message.getId())) {
				Log.d("NetLogSender", "Showing message " + message.getId());
				final String messageId = message.getId();
				// True means queued, not shown. The message is marked shown only if the filter
				// accepts its URL after the delay, so a rejected message can be queued again by a
				// later response.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (messageFilter.shouldShow(messageUrl)) {
							shownMessages.markShown(messageId);
						}
					}
				}, message.getDelay());
				return true;
			} else {
				Log.d("NetLogSender", "Message " + message.getId() + " already shown");
			}
		}
		return false;
	}

	private BadgeItem pickMessage(ConfigResponse response) {
		BadgeItem messageToShow = null;
		// Stops at the first message queued, so at most one new message is scheduled per response
		// and later ones are not examined.
		for (int i = 0; i < response.getMessages().size(); i++) {
			BadgeItem message = response.getMessages().get(i);
			if (showMessage(message)) {
				messageToShow = message;
				break;
			}
		}
		return messageToShow;
	}

	private void handleWarning(final WarningConfig warning) {
		if (warning != null) {
			Log.d("NetLogSender", "Warning exists");
			// A warning without text is ignored. Otherwise the handler gets the text and finish
			// flag after the warning's delay, 0 ms when none is configured.
			if (warningHandler != null && warning.getText() != null) {
				Log.d("NetLogSender", "Warning handler called");
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						warningHandler.onWarning(warning.getText(), warning.isFinish());
					}
				}, warning.getDelay());
			}
		} else {
			Log.d("NetLogSender", "No warning");
		}
	}

	private void storeAdPlatforms(ConfigResponse response) {
		bannerStore.setBannerPlatforms(response.getBannerAdPlatforms());
		bannerStore.setInterstitialPlatforms(response.getInterstitialAdPlatforms());
	}

	private void storeEvents(ConfigResponse response) {
		List events = response.getEvents();
		eventStore.setEvents(events);
	}

	private void storeInbox(ConfigResponse response) {
		List inbox = response.getInbox();
		inboxStore.setInbox(inbox);
	}

	private void storeMessages(ConfigResponse response) {
		List messages = response.getMessages();
		shownMessages.setMessages(messages);
	}

	public void setWarningHandler(WarningHandler warningHandler) {
		this.warningHandler = warningHandler;
	}

	@Override
	public void onError(Exception exception) {

		if (interstitialListener != null) interstitialListener.onShowInterstitial(0);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchLog((URL[]) params);
	}

	protected String fetchLog(URL... urls) {
		InputStream stream = null;
		String result = "";
		try {
			Log.d("NetLogSender", "Starting log request");
			// Only the first URL is used; connecting and reading each time out after 10 seconds.
			URLConnection connection = urls[0].openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.connect();
			Log.d("NetLogSender", "Log server connected");
			stream = connection.getInputStream();
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(
						new InputStreamReader(stream, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				stream.close();
			}
			result = writer.toString();
			Log.d("NetLogSender", "Received result: " + result);
		} catch (Exception e) {
			// Failure returns null and keeps the exception for handleResponse.
			result = null;
			Log.e("NetLogSender", "Log error", e);
			exception = e;
		}
		return result;
	}

	protected void handleResponse(String result) {
		// Runs before the result is checked, so a failed request notifies errorListener and then
		// does nothing else.
		if (exception != null && errorListener != null) {
			errorListener.onError(exception);
		}
		if (result != null && result.length() > 0) {
			try {
				JSONObject resultObj = new JSONObject(result);
				ConfigResponse configResponse = new ConfigResponse(resultObj);
				// Stores are written before picking, and pickMessage must run before
				// scheduleInterstitial because the interstitial decision depends on the picked
				// message. An exception skips all later steps.
				storeMessages(configResponse);
				storeInbox(configResponse);
				storeEvents(configResponse);
				storeAdPlatforms(configResponse);
				BadgeItem message = pickMessage(configResponse);
				scheduleInterstitial(configResponse, message);
				handleWarning(configResponse.getWarning());
				notifyAcceptResult(configResponse);
			} catch (Exception e) {
				Log.e("NetLogSender", "Post execute error", e);
			}
			// Not reached when the request failed or the body was empty.
			if (completionListener != null) {
				completionListener.onComplete();
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResponse((String) result);
	}

	public void setResultListener(ResultListener resultListener) {
		this.resultListener = resultListener;
	}

	public void setBannerStore(AdPlatformStore bannerStore) {
		this.bannerStore = bannerStore;
	}

	public void setEventStore(AdManager eventStore) {
		this.eventStore = eventStore;
	}

	public void setErrorListener(ErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	public void setFirstLaunch(Date firstLaunch) {
		this.firstLaunch = firstLaunch;
	}

	public void setInboxStore(BadgeCounter inboxStore) {
		this.inboxStore = inboxStore;
	}

	public void setInterstitialListener(InterstitialListener interstitialListener) {
		this.interstitialListener = interstitialListener;
	}

	public void setMessageFilter(MessageFilter messageFilter) {
		this.messageFilter = messageFilter;
	}

	public void setShownMessages(MessageStore shownMessages) {
		this.shownMessages = shownMessages;
	}

	public void setCompletionListener(CompletionListener completionListener) {
		this.completionListener = completionListener;
	}
}
