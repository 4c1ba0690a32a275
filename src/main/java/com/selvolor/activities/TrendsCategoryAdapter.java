/*
 * List adapter that reads rows straight from the trends screen's items list. Each row is a map
 * whose Integer date, cap and icon values are resource ids for two text views and an image.
 */
package com.selvolor.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvolor.R;

import java.util.Map;

class TrendsCategoryAdapter extends BaseAdapter {
	final Screen_trends screenTrends;

	TrendsCategoryAdapter(Screen_trends screenTrends) {
		this.screenTrends = screenTrends;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return screenTrends.items.size();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return screenTrends.items.get(position);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getView(int, View, ViewGroup)
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new layout is inflated only when there is no recycled view to reuse.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) screenTrends.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_adapter_category, null);
		}

		Map smh = (Map) getItem(position);

		TextView textField = (TextView) convertView.findViewById(R.id.tvCount);
		// The int overload of setText looks the value up as a string resource, so date must be a
		// string resource id, not a number to display.
		textField.setText(((Integer) smh.get("date")).intValue());

		textField = (TextView) convertView.findViewById(R.id.tvValue);
		textField.setText(((Integer) smh.get("cap")).intValue());

		ImageView img = (ImageView) convertView.findViewById(R.id.ivImg);
		// icon must be a drawable id; if the key is missing, the cast and unboxing fail.
		int imgId = ((Integer) smh.get("icon")).intValue();
		img.setImageResource(imgId);

		return convertView;
	}
}
