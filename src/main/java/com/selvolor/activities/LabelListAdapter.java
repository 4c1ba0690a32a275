/*
 * SimpleAdapter for the trends screen that keeps its own reference to the row data list next to
 * the default from/to key binding. Text binding goes straight to SimpleAdapter unchanged.
 */
package com.selvolor.activities;

import android.content.Context;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

class LabelListAdapter extends SimpleAdapter {
	private List items;
	final Screen_trends_1 screenTrends;

	public LabelListAdapter(Screen_trends_1 screenTrends, Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);

		this.screenTrends = screenTrends;
		this.items = data;
	}

	@Override
	public void setViewText(TextView v, String text) {
		super.setViewText(v, text);
	}
}
