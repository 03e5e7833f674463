/*
 * Shows the privacy policy page in a WebView under a toolbar whose up arrow finishes the activity.
 * The address goes through ServerAddress.resolve before loading, and the page gets neither
 * JavaScript nor file access.
 */
package com.dorsanex;

import app.format.ServerAddress;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

public class PrivacyPolicyActivity extends GenericAppCompatActivity
{
	@Override
	public boolean onSupportNavigateUp()
	{
		finish();
		return true;
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.privacy_policy_activity);

		Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
		toolbar.setTitle(AppStrings.privacy_policy_title);
		setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		WebView webView = (WebView) findViewById(IdResources.privacy_policy_webview);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setVerticalScrollBarEnabled(true);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(false);
		settings.setAllowFileAccess(false);

		webView.loadUrl(ServerAddress.resolve("https://www.cycletracker.example/privacy_policy"));
	}
}
