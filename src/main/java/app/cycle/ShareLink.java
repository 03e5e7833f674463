/*
 * Holds a share link read from JSON: its id, link, share title and share link, plus a shared flag.
 */
package app.cycle;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLink {
	
	private long linkId;
	private String url;
	private String shareTitle;
	private String shareUrl;
	private boolean shared;
	
	/**
	 * All four keys are required; a missing one throws JSONException, and the id is read from
	 * "id".
	 */
	public ShareLink(JSONObject json) throws JSONException {
		linkId = json.getLong("id");
		url = json.getString("url");
		shareTitle = json.getString("shareTitle");
		shareUrl = json.getString("shareUrl");	
		// Starts false for each parsed link.
		shared = false;
	}

	public long getLinkId() {
		return linkId;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getUrl() {
		return url;
	}
	
	public boolean isShared() {
		return shared;
	}

}
