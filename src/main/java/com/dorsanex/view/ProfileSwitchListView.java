/*
 * Wraps a full-size ListView backed by a SettingsListAdapter and passes every public setter,
 * reload and reset straight to that adapter, so the adapter holds all list state. The list is
 * built once in the constructor; callers set the listener and the two invitation lists afterwards.
 */
package com.dorsanex.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.adapter.SettingsListAdapter;
import app.cycle2.CalendarModel;
import app.data.model.Invitation;
import app.format.StatusListener;

import com.dorsanex.MainApplication;

import java.util.List;

public class ProfileSwitchListView extends LinearLayout {
	private ListView listView;
	private SettingsListAdapter adapter;

	public ProfileSwitchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupList();
	}

	private void setupList() {
		this.listView = new ListView(getContext());
		this.listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		this.addView(this.listView);
		// The background is forced to white in day mode or when the selected skin is not
		// selectable; otherwise the ListView keeps its default background.
		int nightModeFlags = this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO ||
				!this.getCalendarModel().getSelectedFeature().isSelectable())
			this.listView.setBackgroundColor(Color.WHITE);
		this.listView.setDividerHeight(0);
		this.adapter = new SettingsListAdapter(getContext());
		this.listView.setAdapter(this.adapter);
	}

	public boolean isAllowed() {
		return this.adapter.hasError();
	}

	/**
	 * Empty override: focus changes do nothing here, and the superclass handler is not run.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	}

	public void refreshList() {
		this.adapter.reload();
	}

	public void resetList() {
		this.adapter.clearInputs();
	}

	protected CalendarModel getCalendarModel() {
		return ((MainApplication) getContext().getApplicationContext()).getCalendarModel();
	}

	public ListView getListView() {
		return listView;
	}

	protected MainApplication getMainApp() {
		return (MainApplication) getContext().getApplicationContext();
	}

	public void setAllowed(boolean allowed) {
		this.adapter.setAllowFlag(allowed);
	}

	public void setException(Exception ex) {
		this.adapter.setError(ex);
	}

	public void setProfileSwitchListener(StatusListener profileSwitchListener) {
		this.adapter.setListener(profileSwitchListener);
	}

	/**
	 * Invitations passed here become the adapter's extra items, while setSharedDocList feeds its
	 * recent items.
	 */
	public void setShareList(List<Invitation> sharedList) {
		this.adapter.setExtraItems(sharedList);
	}

	public void setSharedDocList(List<Invitation> sharedDocList) {
		this.adapter.setRecentItems(sharedDocList);
	}

}
