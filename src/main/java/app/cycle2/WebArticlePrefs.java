/*
 * Stores the id of the latest article and of the latest viewed article in a private
 * SharedPreferences file, with -1 meaning unset, and compares the two to tell whether an unread
 * article exists.
 */
package app.cycle2;

import android.content.Context;
import android.content.SharedPreferences;

public class WebArticlePrefs {
	private Context context;

	public static WebArticlePrefs create(Context context) {
		return new WebArticlePrefs(context);
	}

	private WebArticlePrefs(Context context) {
		this.context = context;
	}

	public long getLatestArticleId() {
		SharedPreferences prefs = context.getSharedPreferences("web_article_provider", Context.MODE_PRIVATE);
		long articleId = prefs.getLong("latest_article_id", -1);
		return articleId;
	}

	public long getLatestViewedArticleId() {
		SharedPreferences prefs = context.getSharedPreferences("web_article_provider", Context.MODE_PRIVATE);
		return prefs.getLong("latest_viewed_article_id", -1);
	}

	/**
	 * Unread only when the latest id is positive and the viewed id is unset or another positive
	 * id: latest 5 with viewed unset or 3 gives true, with viewed 5 false; a latest id of 0 gives
	 * false.
	 */
	public boolean hasUnreadArticle() {
		if (getLatestArticleId() == -1) {
			return false;
		}
		if (getLatestViewedArticleId() == -1 && getLatestArticleId() > 0) {
			return true;
		}
		if (getLatestViewedArticleId() > 0 && getLatestArticleId() > 0) {
			if (getLatestViewedArticleId() != getLatestArticleId()) {
				return true;
			}
		}
		return false;
	}

	public void setLatestArticleId(long latestArticleId) {
		SharedPreferences prefs = context.getSharedPreferences("web_article_provider", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("latest_article_id", latestArticleId);
		editor.commit();
	}

	public void setLatestViewedArticleId(long latestArticleId) {
		SharedPreferences prefs = context.getSharedPreferences("web_article_provider", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("latest_viewed_article_id", latestArticleId);
		editor.commit();
	}
}
