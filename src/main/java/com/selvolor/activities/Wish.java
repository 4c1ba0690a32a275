package com.selvolor.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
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

/** This class handles everything that is happening in the listing and editing of
 *  wish list items.
 *
 */
public class Wish extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Copies every cursor row into a map so the cursor can be closed right after the adapter is
	 * built.
	 */
	private ListAdapter buildAdapter(Cursor cursor){
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		// create the adapter. The first array is what the mapper extracts into the array items.
		// The second array is the keys of the map stored in the list (1st parameter).
		// the third says wich element to put the corresponding first array row into.
		Clamotti clamotti = (Clamotti) getApplicationContext();
		SimpleDateFormat outputFormatter_date = clamotti.getDateFormat();
		SimpleDateFormat inputFormatter_date = clamotti.getDateFormat();

		if (cursor != null && cursor.moveToFirst()) {
			do{
				Map<String, String> map = new HashMap<String, String>();

				// put all columns of the row
				for (String key: cursor.getColumnNames()){
					map.put(key, cursor.getString(cursor.getColumnIndex(key)));
				}

				String label = getString(R.string.wish_added_str);
				String date = getString(R.string.last_worn_never);
				try{
					// "created" is stored (Screen4) and shown with the date format; a missing or
					// malformed value leaves the "never" text.
					date = outputFormatter_date.format(inputFormatter_date.parse(cursor.getString(cursor.getColumnIndex("created"))));
				} catch (Exception e) { }
				// "#1#" in the label resource is replaced by the formatted date.
				label = label.replace("#1#", date);
				map.put("date", label);
				
				list.add(map);
			} while (cursor.moveToNext());
		}

		// map keys and the views they are shown in
		String[] mapper = new String[3];
		mapper[0] = "name";
		// "_id" is bound to the image view, so the adapter can load the image by row id.
		mapper[1] = "_id";
		mapper[2] = "date";
		int[] fields = new int[3];
		fields[0] = R.id.tvValue;
		fields[1] = R.id.ivImg;
		fields[2] = R.id.tvDate;
		
		ListAdapter adapter = new WishImageAdapter(this, this, list, R.layout.list_adapter_wish, mapper, fields);
		
		return adapter;
	}
	

	/** Create sort part of the query based on current button states
	 * 
	 * @return piece of SQL query
	 */
	private String currentSortOrder(){
		// check current state
		SortButton button_1 = (SortButton) findViewById(R.id.screen_items_sort1st);
		// Name sort has priority; "created" is used only when the name button is off. An empty
		// string means no order clause.
		String sort = "";
		
		if (!button_1.getState().equals("off")){
			// Name uses getStateRev but created uses getState, so the same button state sorts the
			// two columns in opposite directions.
			sort = " name "+ button_1.getStateRev();
		}
		else{
			button_1 = (SortButton) findViewById(R.id.screen_items_sort3rd);
			if (!button_1.getState().equals("off")){
				sort = " created "+ button_1.getState();
			}			
		}
		
		return sort;
	}
	
	/** Turn off all butons
	 */
	public void resetSortButtons(){
		SortButton button;
		
		// reset button 1
		button = (SortButton) findViewById(R.id.screen_items_sort1st);
		button.clearSort();
		
		// reset button 3
		button = (SortButton) findViewById(R.id.screen_items_sort3rd);
		button.clearSort();
	}

	// ---------------------------------------------------------
    // software lifecycle
    // ---------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// set content view
		setContentView(R.layout.screen_wish);

		SortButton button = (SortButton) findViewById(R.id.screen_items_sort1st);
		button.sortDescending();
		
        setupAds();
        
		trackScreen("wishlist");
	}
	
	// ---------------------------------------------------------
    // list input
    // ---------------------------------------------------------
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView l, View v, int position, long id) {

		// extract the previously attached row id
		Map<String, String> map = (HashMap) l.getItemAtPosition(position);

		Intent i = new Intent(this, Screen_wish.class);
		// The row maps come from buildAdapter, so "_id" is present for every wish item.
		i.putExtra("item_id", map.get("_id").toString());
		startActivity(i);
	}


	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// turn off all sort buttons first
		resetSortButtons();
		
		SortButton button;

		button = (SortButton) findViewById(R.id.screen_items_sort1st);
		// Throws if the bundle lacks "state_1" or "state_3"; onSaveInstanceState always writes
		// both.
		if (!savedInstanceState.getString("state_1").equals("off")) {
			button.setState(savedInstanceState.getString("state_1"));
		}

		button = (SortButton) findViewById(R.id.screen_items_sort3rd);
		if (!savedInstanceState.getString("state_3").equals("off")) {
			button.setState(savedInstanceState.getString("state_3"));
		}
	}

	@Override
    public void onResume(){
		// The query is built again on every resume, so the current button states set the order
		// each time.
		DatabaseHelper DBHelper = new DatabaseHelper(this);
		SQLiteDatabase db = DBHelper.getReadableDatabase();

		// calculate sorting, every query includes the sort part
		String sort = currentSortOrder();
		if (sort.length() != 0){
			sort = " order by " + sort;
		}
		
		Cursor cursor = null;

		// Only the sort fragment is concatenated; it comes from button states, not from user text.
		String query = "select i.* from items i where i.iswish = ? "+ sort;
		cursor = db.rawQuery(query, new String[]{ "yes" });

		ListView list = (ListView) findViewById(R.id.screen_items_ist);
		
		// we need this to toggle error message
		View list_block = findViewById(R.id.error_blk);

		// Toggles between the list and the error block; the adapter is still set, with an empty
		// list.
		if (cursor.getCount() == 0){
			// set no item found error
			list.setVisibility(View.GONE);
			list_block.setVisibility(View.VISIBLE);
			TextView error_text = (TextView)findViewById(R.id.error_text);
			error_text.setText(R.string.no_wish_items);
		} else {
			list.setVisibility(View.VISIBLE);
			list_block.setVisibility(View.GONE);
		}
		
		ListAdapter items = buildAdapter(cursor);
		list.setAdapter(items);
		list.setOnItemClickListener(this);
		
		// Safe to close here because buildAdapter has already copied every row.
		cursor.close();
		
		DBHelper.close();
		
		// super.onResume is called last; sortFirstClick also calls onResume directly to requery.
		super.onResume();
    }
	
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		
		// save sort settings
		String state = ((SortButton) findViewById(R.id.screen_items_sort1st)).getState();
		outState.putString("state_1", state);
	
		state = ((SortButton) findViewById(R.id.screen_items_sort3rd)).getState();
		outState.putString("state_3", state);

		super.onSaveInstanceState(outState);

	}

	// ---------------------------------------------------------
    // sort buttons
    // ---------------------------------------------------------
	public void sortFirstClick(View v){
		SortButton button = (SortButton) v;

		// getDesc picks plain or reversed order, after all buttons have been turned off.
		if (!button.getDesc()){
			// turn off all buttons, then switch this one on
			resetSortButtons();

			button.sortDescending();
		} else {
			// turn off all buttons, then switch this one on reversed
			resetSortButtons();
			
			button.sortAscending();
		}
		
		onResume();
	}
}
