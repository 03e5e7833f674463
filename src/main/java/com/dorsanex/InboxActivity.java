/*
 * Lists the in-app messages held by the BadgeCounter singleton and opens each one in a message
 * screen. On return it updates the read state and the data store's unread flag. It may then pass a
 * tab index or navigation link back to its own caller and close.
 */
package com.dorsanex;

import app.adapter.ToggleListAdapter;
import inbox.BadgeCounter;
import inbox.BadgeItem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

public class InboxActivity extends GenericAppCompatActivity {

	private ListView messageList;
	private ToggleListAdapter messageAdapter;

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only replies from the message screen (request 1000) that carry data are handled.
		if (requestCode == 1000 && data != null) {
			String key = data.getStringExtra("key");
			// Result code 1001 deletes the message; in every handled case the message is marked
			// read.
			if (resultCode == 1001) {
				BadgeCounter.getInstance(getApplicationContext()).removeMessage(key);
			}
			BadgeCounter.getInstance(getApplicationContext()).markRead(key);
			messageAdapter.notifyDataSetChanged();

			// The data store flag mirrors whether any unread message remains after this update.
			if(BadgeCounter.getInstance(getApplicationContext()).getUnreadCount()>0) {
				getDataStore().markUnreadMessages();
			} else {
				getDataStore().clearUnreadMessages();
			}


			// -1 means no tab was requested; a real tab index is forwarded to the caller as
			// RESULT_OK and the inbox closes.
			int tabIndex = data.getIntExtra("tab_index", -1);
			if (tabIndex != -1) {
				Intent i = new Intent();
				i.putExtra("tab_index", data.getIntExtra("tab_index", -1));
				setResult(RESULT_OK, i);
				finish();
			}

			String navigationLink = data.getStringExtra("navigationLink");

			// Null or empty links are ignored.
			if (navigationLink != null && !navigationLink.isEmpty()) {
				Intent i = new Intent();
				i.putExtra("navigationLink", navigationLink);
				setResult(RESULT_OK, i);
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutResources.LAYOUT_INBOX);

		// toolbar
		Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		messageList = (ListView) findViewById(IdResources.messageList);

		messageAdapter = new ToggleListAdapter(this);
		messageList.setAdapter(messageAdapter);

		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView a, View v, int position, long id) {
				// The list position is used directly as an index into BadgeCounter's message list,
				// so the adapter must show messages in that same order.
				BadgeItem item = (BadgeItem) BadgeCounter.getInstance(getApplicationContext()).getMessages().get(position);


				Intent i = new Intent(NotificationAction.MESSAGE_TO_USER.getClassName(getApplicationContext()));
				i.putExtra("url", item.getUrl());
				i.putExtra("key", item.getKey());
				i.putExtra("title", item.getTitle());
				startActivityForResult(i, 1000);
			}
		});

	}

}
