/*
 * Holds the settings for suggested-article summaries in a private SharedPreferences file. Defaults
 * of 1 and 30 days and 30 seconds between calls are replaced at construction by a JSON string
 * stored earlier through saveConfig, and the same file keeps the time of the last summary.
 * saveConfig only writes the string, so an existing instance keeps its old values until a new one
 * is created.
 */
package app.cycle2;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestedArticleConfig {
	private Context context;
	private int minSecondsBetweenCalls;
	private int[] summaryIntervalDays;

	public static SuggestedArticleConfig create(Context context) {
		return new SuggestedArticleConfig(context);
	}

	private SuggestedArticleConfig(Context context) {
		this.context = context;
		summaryIntervalDays = new int[] {1, 30};
		minSecondsBetweenCalls = 30;
		loadConfig();
	}

	private void loadConfig() {
		SharedPreferences prefs = context.getSharedPreferences("suggested_article_config", Context.MODE_PRIVATE);
		String configJson = prefs.getString("suggested_article_config_key", "");
		// An empty string means nothing was saved. If parsing fails partway, values read before
		// the failure stay: a missing seconds key leaves the new intervals with the default
		// seconds.
		if (configJson.length() > 0) {
			try {
				JSONObject configData = new JSONObject(configJson);
				JSONArray intervals = configData.getJSONArray("summaryIntervalDays");
				summaryIntervalDays = new int[intervals.length()];
				for (int i = 0; i < intervals.length(); i++) {
					summaryIntervalDays[i] = intervals.getInt(i);
				}
				minSecondsBetweenCalls = configData.getInt("minSecondsBetweenSummaryCalls");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public long getLastSummaryTimestamp() {
		SharedPreferences prefs = context.getSharedPreferences("suggested_article_config", Context.MODE_PRIVATE);
		return prefs.getLong("suggested_article_last_summary_timestamp", 0);
	}

	/**
	 * Largest configured interval; 0 for an empty array or one with no positive value.
	 */
	public int getMaxSummaryInterval() {
		int maxDays = 0;
		for (int i = 0; i < summaryIntervalDays.length; i++) {
			int days = summaryIntervalDays[i];
			if (days > maxDays) {
				maxDays = days;
			}
		}
		return maxDays;
	}

	public int getMinSecondsBetweenCalls() {
		return minSecondsBetweenCalls;
	}

	public int[] getSummaryIntervalDays() {
		return summaryIntervalDays;
	}

	public void saveConfig(JSONObject configData) {
		SharedPreferences prefs = context.getSharedPreferences("suggested_article_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("suggested_article_config_key", configData.toString());
		// commit writes synchronously before returning.
		editor.commit();
	}

	public void setLastSummaryTimestamp(long timestamp) {
		SharedPreferences prefs = context.getSharedPreferences("suggested_article_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("suggested_article_last_summary_timestamp", timestamp);
		editor.commit();
	}
}
