/*
 * Lists every saved suitcase by name. loadSuitcases reads all rows of suitcase_name as column
 * maps, and getView shows each map's name value in a single-text row, taking the inflater from the
 * Suitcase screen.
 */
package com.selvolor.activities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvolor.R;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;

import java.util.List;
import java.util.Map;

public class SuitcaseNameAdapter extends BaseAdapter {

	final Suitcase suitcaseScreen;

	private Context context;
	/**
	 * Package-visible list of row maps, replaced as a whole by each loadSuitcases call.
	 */
	List suitcases;

	public SuitcaseNameAdapter(Suitcase suitcase, Context context) {
		super();

		this.suitcaseScreen = suitcase;
		this.context = context;
		// The constructor loads at once, so the list is filled before the first getCount.
		loadSuitcases();
	}

	public void loadSuitcases() {
		DatabaseHelper db = new DatabaseHelper(context);
		Item item = (Item) db.createRecord("Item");
		// Sorting by _id after name keeps suitcases that share a name in a fixed order.
		String sql = "select * from suitcase_name order by name, _id";
		suitcases = item.queryMaps(sql, new String[] {}, 0);
	}

	public int getCount() {
		return suitcases.size();
	}

	public Object getItem(int position) {
		return suitcases.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) suitcaseScreen.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_adapter_category_nopic, null);
		}

		Map item = (Map) suitcases.get(position);

		TextView tv = (TextView) convertView.findViewById(R.id.tvValue);
		tv.setText(item.get("name").toString());

		return convertView;
	}

}
