/*
 * Fills itself vertically with one divider-free ListView backed by a RecordTypeAdapter. Every
 * public method passes straight through to that adapter. Which rows load, how filtering works and
 * how intensities are stored are therefore decided by the adapter, not here.
 */
package com.dorsanex.view;

import app.cycle.TrackingItem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.adapter.RecordTypeAdapter;

public class SymptomListView extends LinearLayout {

	private ListView listView;
	private RecordTypeAdapter adapter;

	public SymptomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setOrientation(VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The view gives itself layout params that fill the parent.
		setLayoutParams(params);

		adapter = new RecordTypeAdapter(getContext());

		listView = new ListView(getContext());
		
		LayoutParams lstParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.weight = 1.0f;
		listView.setLayoutParams(lstParams);
		listView.setAdapter(adapter);
		
		listView.setDividerHeight(0);
		this.addView(listView);
	}
	
	public int getSymptomValue(int position) {
		// The position indexes the adapter's current rows, so it is only meaningful until the
		// adapter loads a different list.
		return adapter.getIntensityAt(position);
	}
	
	
	public TrackingItem getSymptom(int position) {
		// The cast expects every adapter item to be a TrackingItem.
		return (TrackingItem) adapter.getItem(position);
	}
	
	public void addSymptom(String recordType) {
		adapter.filterByName(recordType);
	}

	public void setSymptomLevel(int position, int intensity) {
		adapter.setIntensityAt(position, intensity);
	}

	public void clearSymptoms() {
		adapter.loadFavoritesFirst();
	}
	
	public void expandAll() {
		adapter.loadDefaultGroup();
	}

	public int getSymptomCount() {
		return adapter.getCount();
	}

	public void collapseAll() {
		adapter.loadAlternateGroup();
	}

	public void refresh() {
		adapter.loadMenopauseSymptoms();
	}
}
