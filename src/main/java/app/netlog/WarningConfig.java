/*
 * Holds a server warning parsed from JSON. "text" and "finish" are required and throw
 * JSONException when missing, while "delay" is optional and defaults to 0 ms.
 */
package app.netlog;

import org.json.JSONException;
import org.json.JSONObject;

public class WarningConfig {

	private boolean finish;
	private String text;
	private int delay;

	public WarningConfig(JSONObject obj) throws JSONException {
		text = obj.getString("text");
		finish = obj.getBoolean("finish");
		if (obj.has("delay")) delay = obj.getInt("delay");
	}

	public int getDelay() {
		return delay;
	}

	public String getText() {
		return text;
	}

	public boolean isFinish() {
		return finish;
	}

}
