/*
 * Hosts a divider-free ListView over a SectionedIntensityAdapter and forwards calls to it. The
 * adapter's rows can be of more than one kind. getSymptom unwraps only ItemCount rows and returns
 * null for any other, so callers must handle null. addSymptom hands a section, a position and the
 * item to the adapter's intensity setter.
 */
package com.dorsanex.view;

import app.cycle.ItemCount;
import app.cycle.TrackingItem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.adapter.SectionedIntensityAdapter;

public class SymptomPlusListView extends LinearLayout {

	private ListView listView;
	private SectionedIntensityAdapter adapter;

	public SymptomPlusListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setOrientation(VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(params);

		adapter = new SectionedIntensityAdapter(getContext());

		listView = new ListView(getContext());
		
		LayoutParams lstParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.weight = 1.0f;
		listView.setLayoutParams(lstParams);
		listView.setAdapter(adapter);
	
		listView.setDividerHeight(0);
		this.addView(listView);
	}
	
	/**
	 * The argument is passed on as a section index, not a row position.
	 */
	public int getSymptomValue(int section) {
		return adapter.getIntensityAt(section);
	}
	
	public TrackingItem getSymptom(int position) {
		Object item = adapter.getItem(position);
		// Only ItemCount rows carry a tracked item; any other row type yields null.
		if (item instanceof ItemCount) {
			ItemCount ic = (ItemCount)item;
			return ic.getItem();
		}
		else
			return null;
	}

	public void addSymptom(int section, int position, TrackingItem symptom) {
		adapter.setIntensityAt(section, position, symptom);
	}

	public int getSymptomCount() {
		return adapter.getCount();
	}
}
