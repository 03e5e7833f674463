/*
 * Holds the payload of a chat message, read from JSON where every key is optional. Keys that are
 * absent leave their fields null. Only the text is written back out by toJson.
 */
package app.cycle;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageContent {
	
	private String type;
	private String text;
	private String title;
	private Number value;
	private String url;	
	private String moodType;
	private String symptomType;
	private CalendarDate date;
	private String infoType;
	private String unit;
	private String navigationLinkCode;
	
	public MessageContent(String text) {
		this.text = text;
	}
	
	public MessageContent(JSONObject json) throws JSONException {		
		if (json.has("type")) {
			type = json.getString("type");			
		}		
		if (json.has("moodType")) {
			moodType = json.getString("moodType");			
		}		
		if (json.has("symptomType")) {
			symptomType = json.getString("symptomType");
		}
		if (json.has("url")) {
			url = json.getString("url");
		}
		if (json.has("title")) {
			title = json.getString("title");	
		}
		// The nested month is one-based, the same layout CalendarDate.toJson writes.
		if (json.has("date")) {
			JSONObject d = json.getJSONObject("date");
			date = CalendarDate.ofOneBasedMonth(d.getInt("year"), d.getInt("month"), d.getInt("day"));
		}
		if (json.has("infoType")) {
			infoType = json.getString("infoType");
		}
		if (json.has("text")) {
			text = json.getString("text");	
		}
		if (json.has("unit")) {
			unit = json.getString("unit");	
		}
		// Read with getDouble, so the stored Number is a Double.
		if (json.has("value")) {
			value = json.getDouble("value");	
		}
		if (json.has("navigationLinkCode")) {
			navigationLinkCode = json.getString("navigationLinkCode");
		}
	}

	public CalendarDate getDate() {
		return date;
	}

	public String getInfoType() {
		return infoType;
	}
	
	/**
	 * Writes only "text"; other fields are not included.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {			
			json.put("text", text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return json;
	}
	
	public String getMoodType() {
		return moodType;
	}
	
	public String getNavigationLinkCode() {
		return navigationLinkCode;
	}
	
	/**
	 * Requires symptomType to be set, since concat on null throws NullPointerException.
	 */
	public String getSymptomKey() {
		return "SYMPTOM_".concat(symptomType);
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}
	
	public String getType() {
		return type;
	}
	
	public String getUnit() {
		return unit;
	}
	
	public String getUrl() {
		return url;
	}

	public Number getValue() {
		return value;
	}
	
}
