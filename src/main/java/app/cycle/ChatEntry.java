/*
 * Holds one chat message text with the time it was created and a ChatConfig response, and converts
 * to and from JSON. The time is stored in JSON as epoch milliseconds under "dateTime".
 */
package app.cycle;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatEntry {
	
	private String message;
	private Date dateTime;
	private ChatConfig response;
	
	public ChatEntry(String message) {
		this.message = message;
		// The creation time is the current instant.
		this.dateTime = new Date();
		this.response = new ChatConfig();
	}
	
	/**
	 * All three keys must be present; getString, getLong and getJSONObject throw JSONException
	 * otherwise.
	 */
	public ChatEntry(JSONObject json) throws JSONException {
		this.message = json.getString("message");
		this.dateTime = new Date(json.getLong("dateTime"));
		this.response = new ChatConfig(json.getJSONObject("response"));
	}
	
	public Date getDateTime() {
		return dateTime;
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("message", this.message);
		json.put("dateTime", this.dateTime.getTime());
		json.put("response", this.response.getJson());
	    return json;
	}
	
	public String getMessage() {
		return message;
	}
	
	public ChatConfig getResponse() {
		return response;
	}
	
	public void setResponse(ChatConfig response) {
		this.response = response;
	}

}
