/*
 * Hosts a white, divider-free ListView fed by a ModeListAdapter, and forwards each tapped row, as
 * a SettingsItem2, to an optional selection listener.
 */
package com.dorsanex.view;

import app.adapter.ModeListAdapter;
import app.cycle.SettingsItem2;
import app.format.SelectionListener;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class SettingListView extends LinearLayout {
	private ListView listView;
	private ModeListAdapter adapter;
	private SelectionListener settingSelectedListener;

	public SettingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupList();
	}

	private void setupList() {
		listView = new ListView(getContext());
		listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(listView);
		listView.setBackgroundColor(Color.WHITE);
		listView.setDividerHeight(0);
		adapter = new ModeListAdapter(getContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast requires every adapter item to be a SettingsItem2; taps are ignored
				// until a listener is set.
				SettingsItem2 item = (SettingsItem2) parent.getAdapter().getItem(position);
				if (settingSelectedListener != null)
					settingSelectedListener.accept(item);
			}
		});
	}

	/**
	 * Refreshes the adapter both when the window gains focus and when it loses it, without calling
	 * the superclass handler.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		adapter.notifyChanged();
	}

	public void setSettingItemSelectedListener(SelectionListener settingSelectedListener) {
		this.settingSelectedListener = settingSelectedListener;
	}

}
