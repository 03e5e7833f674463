/*
 * Pairs a message type string with a MessageContent and writes both to JSON. A message built from
 * plain text gets type "MESSAGE".
 */
package app.cycle;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage {
	
	private String type;
	private MessageContent content;
	
	public ChatMessage(JSONObject json) throws JSONException {
		type = json.getString("type");
		content = new MessageContent(json.getJSONObject("content"));
	}
	
	public ChatMessage(String text) {
		type = "MESSAGE";
		content = new MessageContent(text);
	}
	
	public MessageContent getContent() {
		return content;
	}
	
	/**
	 * On failure the stack trace is printed and the object built so far is returned.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("content", content.toJson());
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return json;
	}
	
	public String getType() {
		return type;
	}
	
}
