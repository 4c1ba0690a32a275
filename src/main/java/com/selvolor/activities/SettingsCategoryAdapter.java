/*
 * Lists the entries of the Settings screen's items list, showing each through a string resource
 * named menu_cap_ plus the entry; for example, entry abc shows string menu_cap_abc.
 */
package com.selvolor.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvolor.R;

public class SettingsCategoryAdapter extends BaseAdapter {
	final Settings settings;

	protected SettingsCategoryAdapter(Settings settings) {
		super();
		this.settings = settings;
	}

	@Override
	public int getCount() {
		// Reads the Settings list on every call, so the count follows changes to settings.items.
		return settings.items.size();
	}

	@Override
	public Object getItem(int position) {
		return settings.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) settings.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.list_adapter_category_nopic, null);
		}
		String item = (String) settings.items.get(position);
		// Entries must be Strings; a missing resource gives id 0, and the raw key is shown
		// instead.
		int resource = settings.getResources().getIdentifier(
				"menu_cap_" + item, "string", "com.selvolor");
		TextView itemTxt = (TextView) convertView.findViewById(R.id.tvValue);
		if (resource != 0)
			itemTxt.setText(resource);
		else
			itemTxt.setText("menu_cap_" + item);
		return convertView;

	}

}
