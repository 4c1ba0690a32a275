/*
 * SimpleAdapter for the trends-change screen that binds map data to views through the usual
 * from/to key mapping. Its setViewText override calls straight through to the default binding, so
 * text is set exactly as SimpleAdapter would set it.
 */
package com.selvolor.activities;

import android.content.Context;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

class CollectionListAdapter  extends SimpleAdapter {
	final Screen_trends_change screenTrendsChange;

	public CollectionListAdapter(Screen_trends_change screenTrendsChange, Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);

		this.screenTrendsChange = screenTrendsChange;
	}

	@Override
	public void setViewText(TextView v, String text) {
		super.setViewText(v, text);
	}
}
