/*
 * Lists the items of one category, or of one label when no category id is given, leaving out
 * wish-list entries, and opens an item's detail screen on tap. onResume runs the query with an
 * ORDER BY taken from three SortButtons, copies the rows into maps for the list adapter, then
 * closes the cursor and database. sortFirstClick clears all three buttons before setting a
 * direction, then calls onResume to reload. The button states survive recreation through
 * onSaveInstanceState and onRestoreInstanceState.
 */
package com.selvolor.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.ui.SortButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Screen_items extends BaseActivity implements OnItemClickListener {

	private String categoryId;
	private String label;

	/**
	 * Copies every row into a string map keyed by column name, so the adapter no longer needs the
	 * cursor, which onResume closes right after. A null or empty cursor yields an empty list.
	 */
	private ListAdapter buildListAdapter(Cursor cursor) {
		List<Map<String, String>> itemList = new ArrayList<Map<String, String>>();

		Clamotti app = (Clamotti) this.getApplicationContext();
		SimpleDateFormat fmt1 = app.getDateFormat();
		SimpleDateFormat fmt2 = app.getDateTimeFormat();

		String cDate;

		// walk and build map
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String[] colNames;

				do {
					Map<String, String> itemMap = new HashMap<String, String>();

					colNames = cursor.getColumnNames();
					for (String col : colNames) {
						itemMap.put(col, cursor.getString(cursor.getColumnIndex(col)));
					}

					// The stored date is parsed with the date-time format and written again with
					// the shorter date format; a null or unparseable value leaves the never-worn
					// text.
					cDate = this.getString(R.string.last_worn_never);
					try {
						java.util.Date d = fmt2.parse(cursor.getString(cursor.getColumnIndex("date")));
						cDate = fmt1.format(d);
					} catch (Exception e) {
						// never worn
					}

					// The display text replaces the raw date under the same key, with the
					// formatted date put in place of the #1# placeholder.
					itemMap.put("date", this.getString(R.string.last_worn).replace("#1#", cDate));

					itemList.add(itemMap);
				} while (cursor.moveToNext());
			}
		}

		// Keys and view ids pair up by index: name to tvValue, _id to ivImg, rating to rbRating
		// and date to tvDate.
		String[] keys = new String[] { "name", "_id", "rating", "date" };

		int[] viewIds = new int[] { R.id.tvValue, R.id.ivImg, R.id.rbRating, R.id.tvDate };

		ListAdapter adapter = new ItemListAdapter(this, this, itemList, R.layout.list_adapter_items, keys, viewIds);

		((SimpleAdapter) adapter).setViewBinder(new ItemViewBinder(this));

		return adapter;
	}

	/**
	 * Picks the first button not in the off state, checking name, then rating, then date. It
	 * returns that column plus a direction, or an empty string when all three are off.
	 */
	private String buildSortOrder() {

		String sort = "";

		SortButton btn = (SortButton) findViewById(R.id.screen_items_sort1st);

		if (!btn.getState().equals("off")) {
			// flip direction of the sort col.
			sort = " name " + btn.getStateRev();
		} else {
			btn = (SortButton) findViewById(R.id.screen_items_sort2nd);
			if (!btn.getState().equals("off")) {
				sort = " rating " + btn.getState();
			} else {
				btn = (SortButton) findViewById(R.id.screen_items_sort3rd);
				if (!btn.getState().equals("off")) {
					sort = " date " + btn.getState();
				}
			}
		}

		return sort;
	}

	public void resetSortButtons() {
		((SortButton) findViewById(R.id.screen_items_sort1st)).clearSort();
		((SortButton) findViewById(R.id.screen_items_sort2nd)).clearSort();
		((SortButton) findViewById(R.id.screen_items_sort3rd)).clearSort();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_items);

		//
		// default sort order
		//
		((SortButton) findViewById(R.id.screen_items_sort1st)).sortDescending();
		
		// ads
		setupAds();
	}

	//
	// ListItem clicked
	//
	@Override
	public void onItemClick(AdapterView a, View v, int position, long id) {

		// Each row is one of the maps built in buildListAdapter, so _id holds the item's id as a
		// string.
		HashMap<String, String> h = (HashMap<String, String>) a.getItemAtPosition(position);

		Intent i = new Intent(this, Screen_item.class);
		i.putExtra("item_id", h.get("_id").toString());
		startActivity(i);
		return;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// reset sort buttons to initial states
		resetSortButtons();

		// set sort links to saved states
		SortButton btn = (SortButton) findViewById(R.id.screen_items_sort1st);

		// onCreate has already set the default sort, so the buttons are cleared first and only
		// saved states other than off are applied. All three keys must have been stored by
		// onSaveInstanceState, because a missing one returns null and equals then fails. This runs
		// before onResume, so the next query uses the restored order.
		if (!savedInstanceState.getString("state_1").equals("off")) {
			btn.setState(savedInstanceState.getString("state_1"));
		}

		btn = (SortButton) findViewById(R.id.screen_items_sort2nd);

		if (!savedInstanceState.getString("state_2").equals("off")) {
			btn.setState(savedInstanceState.getString("state_2"));
		}
		btn = (SortButton) findViewById(R.id.screen_items_sort3rd);
		if (!savedInstanceState.getString("state_3").equals("off")) {
			btn.setState(savedInstanceState.getString("state_3"));
		}

	}

	@Override
	public void onResume() {

		Cursor cursor = null;
		// get the category for which these items have to be presented!
		Intent intent = getIntent();

		if (intent != null) {
			// Extras are read again on every resume; category_id, when present, wins over label in
			// the query below.
			categoryId = intent.getStringExtra("category_id");
			label = intent.getStringExtra("label");
		}

		DatabaseHelper dbH = new DatabaseHelper(this);
		SQLiteDatabase db = dbH.getReadableDatabase();

		String order = buildSortOrder();

		if (order.length() != 0) {
			order = " order by " + order;
		}

		if (categoryId != null) {
			// The sort clause comes after the filters; rows whose iswish is 'yes' are left out in
			// both branches.
			cursor = db.rawQuery("select i.* from items i join items_taxonomy x on (i._id = x.item_id) where x.cat_id = ? and i.iswish != 'yes' " + order, new String[] { categoryId });
		} else {
			cursor = db.rawQuery("select i.* from items i where i.label = ?  and i.iswish != 'yes' " + order, new String[] { label });
		}

		// switch table view and error text
		ListView listView = (ListView) findViewById(R.id.screen_items_ist);
		View listEmpty = findViewById(R.id.error_blk);
		if (cursor.getCount() == 0) {
			listView.setVisibility(View.GONE);
			listEmpty.setVisibility(View.VISIBLE);

			TextView tv = (TextView) findViewById(R.id.error_text);
			tv.setText(R.string.no_items);

		} else {
			listView.setVisibility(View.VISIBLE);
			listEmpty.setVisibility(View.GONE);

		}

		// Built before the cursor is closed, since the values are copied out of it.
		ListAdapter listAdapter = buildListAdapter(cursor);

		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		cursor.close();
		dbH.close();

		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// set current states of sort buttons to regenerate the view
		SortButton btn = (SortButton) findViewById(R.id.screen_items_sort1st);
		outState.putString("state_1", btn.getState());
		btn = (SortButton) findViewById(R.id.screen_items_sort2nd);
		outState.putString("state_2", btn.getState());
		btn = (SortButton) findViewById(R.id.screen_items_sort3rd);
		outState.putString("state_3", btn.getState());

		super.onSaveInstanceState(outState);
	}

	//
	// sort button click
	//
	public void sortFirstClick(View v) {
		// A button that is not descending becomes descending, and a descending one flips to
		// ascending. The other buttons are cleared first, and onResume then runs the query again
		// with the new order.
		SortButton btn = (SortButton) v;

		if (!btn.getDesc()) {
			resetSortButtons();
			btn.sortDescending();
		} else {
			resetSortButtons();
			btn.sortAscending();
		}

		onResume();
	}

}
