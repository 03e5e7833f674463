/*
 * Holds the state of a chat panel: its message lines, rate-limit flags, a wait delay, an off
 * timestamp and the JSON it was built from. The three constructors cover three sources: the
 * no-argument one for a request still in flight, one that parses a JSON reply, and one that wraps
 * a single default message. Lines are ChatMessage objects kept in a raw list that getLines exposes
 * directly.
 */
package app.cycle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatConfig {
	private JSONObject json;
	private boolean showMessages;
	private String chatKey;
	private boolean tooManyRequestsPerDay;
	private boolean tooManyRequests;
	private boolean loading;
	private ArrayList lines;
	private int waitMessageMs;
	private long offTimestamp;

	public ChatConfig() {
		this.showMessages = false;
		this.tooManyRequestsPerDay = false;
		this.tooManyRequests = false;
		this.loading = true;
		this.lines = new ArrayList();
		this.waitMessageMs = 5000;
		this.offTimestamp = 0;
	}

	public String getChatKey() {
		return chatKey;
	}

	/**
	 * With no JSON stored, as after the no-argument constructor, each call returns a fresh empty
	 * object, so edits made to it are not kept.
	 */
	public JSONObject getJson() {
		if (this.json != null) {
			return this.json;
		} else {
			return new JSONObject();
		}
	}

	public ArrayList getLines() {
		return lines;
	}

	public long getOffTimestamp() {
		return offTimestamp;
	}

	public boolean isTooManyRequests() {
		return tooManyRequests;
	}

	public boolean isTooManyRequestsPerDay() {
		return tooManyRequestsPerDay;
	}

	public int getWaitMessageMs() {
		return waitMessageMs;
	}

	public boolean isShowMessages() {
		return showMessages;
	}

	public boolean isEnabled() {
		return loading;
	}

	public void setShowMessages(boolean showMessages) {
		this.showMessages = showMessages;
	}

	/**
	 * Every key is optional and a missing key leaves its field at the default. Here waitMessageMs
	 * then stays 0 rather than the 5000 set by the no-argument constructor.
	 */
	public ChatConfig(JSONObject json) {
		this.showMessages = false;
		this.tooManyRequestsPerDay = false;
		this.tooManyRequests = false;
		this.json = json;
		// Configs built from JSON start not loading, unlike the no-argument constructor.
		this.loading = false;
		this.lines = new ArrayList();
		// A parse error is only printed. Fields read before the failing key keep their values and
		// the rest stay at their defaults. Because lines are read before the two rate-limit flags,
		// a bad lines entry also drops every later line and both flags.
		try {
			if (json.has("chatKey")) {
				this.chatKey = json.getString("chatKey");
			}
			if (json.has("waitMessageMs")) {
				this.waitMessageMs = json.getInt("waitMessageMs");
			}
			// A present but null offTimestamp is skipped, so the field stays 0 instead of the read
			// failing.
			if (json.has("offTimestamp") && !json.isNull("offTimestamp")) {
				this.offTimestamp = json.getLong("offTimestamp");
			}
			if (json.has("lines")) {
				JSONArray array = json.getJSONArray("lines");
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						ChatMessage line = new ChatMessage(object);
						this.lines.add(line);
					}
				}
			}
			if (json.has("tooManyRequestsPerDay")) {
				this.tooManyRequestsPerDay = json.getBoolean("tooManyRequestsPerDay");
			}
			if (json.has("tooManyRequests")) {
				this.tooManyRequests = json.getBoolean("tooManyRequests");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps one message as the only line and builds a matching JSON object with a one-element
	 * lines array, so getJson returns it in the same shape the JSON constructor reads. chatKey
	 * stays null and waitMessageMs stays 0.
	 */
	public ChatConfig(String defaultMessage) {
		this.showMessages = false;
		this.tooManyRequestsPerDay = false;
		this.tooManyRequests = false;
		this.loading = false;
		this.lines = new ArrayList();
		ChatMessage message = new ChatMessage(defaultMessage);
		this.lines.add(message);
		try {
			JSONObject json = new JSONObject();
			JSONArray array = new JSONArray();
			array.put(message.toJson());
			json.put("lines", array);
			this.json = json;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A config made while the question is on its way (the no-argument constructor) is loading;
	 * one built from a reply or an error is not.
	 */
	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * The daily request limit was reached.
	 */
	public boolean isToday() {
		return tooManyRequestsPerDay;
	}

	/**
	 * Too many requests in a short time.
	 */
	public boolean isYesterday() {
		return tooManyRequests;
	}

	/**
	 * The number of lines held: 1 after the single-message constructor and 0 after the no-argument
	 * one.
	 */
	public int getCount() {
		return lines.size();
	}
}
