/*
 * List adapter that reads its rows straight from the news screen's items list, so the count and
 * contents follow that list at the moment the view asks for them. Each row is a map of Integer
 * values: date and cap fill two text views, and icon selects the image.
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

class NewsCategoryAdapter  extends BaseAdapter {

	final Screen_news screenNews;

	/**
	 * Constructor
	 */
	NewsCategoryAdapter(Screen_news screenNews) {
		this.screenNews = screenNews;
	}

	@Override
	public int getCount() {
		return screenNews.items.size();
	}


	@Override
	public Object getItem(int position) {
		return screenNews.items.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}


	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new layout is inflated only when there is no recycled view to reuse.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) screenNews.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_adapter_category, null);
		}

		Map<String, Integer> smh = (Map<String, Integer>) getItem(position);

		TextView textField = (TextView)convertView.findViewById(R.id.tvCount);
		// The int overload of setText treats its argument as a string resource id, so date and cap
		// must hold resource ids, not numbers to print.
		textField.setText(smh.get("date").intValue());

		textField = (TextView) convertView.findViewById(R.id.tvValue);
		textField.setText(smh.get("cap").intValue());

		ImageView img = (ImageView)convertView.findViewById(R.id.ivImg);
		// icon must be a drawable resource id; if the key is missing, unboxing its value throws.
		int imgId = ((Map<String, Integer>) getItem(position)).get("icon").intValue();
		img.setImageResource(imgId);

		return convertView;
	}
}
