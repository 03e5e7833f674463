package com.dorsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import app.format.ServerAddress;

/**
 * One inbox message (extras "url", "key", "title"): its title and the page at its url. The inbox
 * gets the message's "key" back, which marks it read; Delete returns result code 1001, which
 * removes it.
 */
public class MessageToUserActivity extends GenericAppCompatActivity {

	private Intent result;

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.message_to_user);

		Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
		toolbar.setTitle(getIntent().getStringExtra("title"));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		result = new Intent();
		result.putExtra("key", getIntent().getStringExtra("key"));
		setResult(RESULT_OK, result);

		WebView webView = (WebView) findViewById(IdResources.message_webview);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(false);
		webView.loadUrl(ServerAddress.resolve(getIntent().getStringExtra("url")));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuResources.message_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == IdResources.action_delete) {
			setResult(1001, result);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
