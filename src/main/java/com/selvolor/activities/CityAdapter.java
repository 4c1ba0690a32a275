/*
 * List adapter that keeps CityItem rows made from the position and label pairs given to addItem,
 * and draws each as a one-line text row in the order they were added. The position passed to
 * addItem is stored on the item, but getItemId returns the row's index in the list.
 */
package com.selvolor.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvolor.R;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter {
	final Screen_item screenItem;

	private List items = new ArrayList();

	/**
	 * Constructor
	 */
	protected CityAdapter(Screen_item screenItem) {
		this.screenItem = screenItem;
	}

	public void addItem(int position, String label) {
		items.add(new CityItem(screenItem, position, label));
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view already holds the inflated layout, so the layout is inflated only when
		// the list has no view to reuse.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) screenItem
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_adapter_category_nopic, null);
		}

		CityItem ci = (CityItem) items.get(position);
		TextView textField = (TextView) convertView.findViewById(R.id.tvValue);
		// Only the label is shown, even on a reused view; the item's stored position is not
		// displayed.
		textField.setText(ci.label);


		return convertView;
	}
}
