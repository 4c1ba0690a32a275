/*
 * Lists the saved outfits from the outfit table, and also runs a short flow for building an outfit
 * from a chosen city. onResume shows one of four screens, picked by selectMode and the infoscreen
 * extra: a city list from taxonomy 6 categories, info screen 1 with one button leading to the
 * profile steps, info screen 2 with one button that starts a DataService request, or the sortable
 * outfit list. onItemClick branches on the same state. DataService answers through PendingIntents,
 * and onActivityResult compares the result code with Account.requestCode, which turns on
 * selectMode, and with 438324, which carries the JSON that Addoutfit receives. Three SortButtons
 * choose the ORDER BY column, and their states are kept through instance state.
 */
package com.selvolor.activities;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvolor.CategoryImporter;
import com.selvolor.Clamotti;
import com.selvolor.DataService;
import com.selvolor.R;
import com.selvolor.activities.tt.WantReg;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;
import com.selvolor.ui.SortButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Outfits extends BaseActivity implements AdapterView.OnItemClickListener
{
	
	/**
	 * Turned on by a result with code Account.requestCode; because onActivityResult runs before
	 * onResume, the city list replaces the info screen as soon as the activity returns. It also
	 * hides the menu button.
	 */
	private Boolean selectMode = false;

	/**
	 * Set once Addoutfit has started with the generated JSON, so onResume does not rebuild a
	 * screen while the activity finishes.
	 */
	private Boolean launched = false;
	
	/**
	 * Copies every column of every row into a string map, then replaces date with the localized
	 * last-worn text, putting the date reformatted from the app's date-time format into the app's
	 * date format in place of #1#. A null or unparseable date gives last_worn_never; a null or
	 * empty cursor gives an empty list.
	 */
	private ListAdapter buildAdapter(Cursor cursor)
	{
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		Clamotti app = (Clamotti)getApplicationContext();
		SimpleDateFormat out = app.getDateFormat();
		SimpleDateFormat in  = app.getDateTimeFormat();
		
        if (cursor != null) {
        	if (cursor.moveToFirst()) {
        		do {
					Map<String, String> row = new HashMap<String, String>();
					for (String col : cursor.getColumnNames()) {
						row.put(col, cursor.getString(cursor.getColumnIndex(col)));
					}
					
					String ds = this.getString(R.string.last_worn_never); 
					try {
						Date d = in.parse(cursor.getString(cursor.getColumnIndex("date")));
						ds = out.format(d);
					}
					catch (Exception e) {
					}
	
					row.put("date", this.getString(R.string.last_worn).replace("#1#", ds));
					
					data.add(row);
        		}
        		while (cursor.moveToNext());
        	}
        }
        
        // Binds name, _id, rating and date to the text, image, rating bar and date views in that
        // order; the _id and rating values go through OutfitImageAdapter and RatingViewBinder.
        String[] from 	= new String[] {"name", "_id", "rating", "date"};
        int[] to		= new int[] { R.id.tvValue, R.id.ivImg, R.id.rbRating, R.id.tvDate };
        
		OutfitImageAdapter adapter = new OutfitImageAdapter(this, this, data, R.layout.list_adapter_items, from, to);
		adapter.setViewBinder(new RatingViewBinder(this));

		return adapter;
	}
	
	
	/**
	 * Only the first button not in the off state counts, checked in the order name, rating, date,
	 * and its state text is appended as is; with the first button off and the second holding state
	 * X, the result is " rating X". All three off gives an empty string.
	 */
	private String buildSortOrder()
	{
        SortButton button_asc_desc = (SortButton) findViewById(R.id.screen_items_sort1st);
        String sortOrder = "";
        String state = button_asc_desc.getState();
        if (!state.equals("off")) {
        	sortOrder = " name " + state;
        }
        else {	// check next button
        	SortButton button_asc_desc_2 = (SortButton) findViewById(R.id.screen_items_sort2nd);
        	state = button_asc_desc_2.getState();
            if (!state.equals("off")) {
            	sortOrder = " rating " + state;
            }
            else {
            	SortButton button_asc_desc_3 = (SortButton) findViewById(R.id.screen_items_sort3rd);
            	state = button_asc_desc_3.getState();
            	if (!state.equals("off")) {
            		sortOrder = " date " + state;
            	}
            }
        }
        return sortOrder;
	}
	
    
	@Override
	protected com.actionbarsherlock.view.Menu inflateMenu(com.actionbarsherlock.view.Menu menu)
	{
		// Item 7756 is added only outside the info screens and select mode, and always shows in
		// the action bar.
		menu = super.inflateMenu(menu);
		
		// add button
		Intent intent = getIntent();
		if ((intent == null || !intent.hasExtra("infoscreen")) && !selectMode) {
			
			MenuItem mi1 = menu.add(Menu.NONE, 7756, 1, R.string.magik_select_tooltip);
			mi1.setIcon(R.drawable.mw);
			mi1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
		}
		return menu;
	}
	
	/**
	 * Clearing all three first keeps at most one button holding a sort, which buildSortOrder
	 * relies on.
	 */
	public void resetSortButtons(){
		((SortButton)findViewById(R.id.screen_items_sort1st)).clearSort();
        ((SortButton)findViewById(R.id.screen_items_sort2nd)).clearSort();
        ((SortButton)findViewById(R.id.screen_items_sort3rd)).clearSort();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With a json extra, Addoutfit opens with it under magik and this activity finishes;
		// without one, a toast reports that no outfit can be made.
		if (resultCode == 438324) {
			Log.i("com.selvolor", "" + (data == null));
			if (data != null && data.hasExtra("json")) {
				
            	String json = data.getStringExtra("json");
            	Intent in = new Intent(this, Addoutfit.class);
            	in.putExtra("magik", json);
            	startActivity(in);
            	launched = true;
            	finish();
			}
			else {
				Toast.makeText(this, "Cannot create outfit with this item", Toast.LENGTH_LONG).show();
			}
		}
		if (resultCode == Account.requestCode) {
			selectMode = true;
		}
		if (resultCode == RESULT_OK) {
        	Toast.makeText(this, R.string.item_added_to_calendar, Toast.LENGTH_LONG).show();
        }
	}
	
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.screen_items);
	      
	    setupAds();
	    
		trackScreen("outfits");
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Log.i("com.selvolor", "adapt class: " + view.getClass().getName());
		Intent incoming = getIntent();
		if (selectMode) {
			CategoryAdapter adapter = (CategoryAdapter)parent.getAdapter();
			CategoryItem item = (CategoryItem) adapter.getItem(position);
			// request the outfit data for the selected city
            PendingIntent pi = this.createPendingResult(438324, new Intent(), 0);
            Intent intent = new Intent(this, DataService.class);
            intent.putExtra("pi", pi);
            intent.putExtra("code", 438324);
            intent.putExtra("city", "" + item.id);
            intent.putExtra("item_id", incoming.getStringExtra("item_id"));
            startService(intent);
            setContentView(R.layout.loading);
		}
		else if (incoming != null && incoming.hasExtra("infoscreen") && position == 0 && incoming.getStringExtra("infoscreen").equals("1")) {
			Intent intent = new Intent(this, Account_profile_steps.class);
			intent.putExtra("step", 1);
			intent.putExtra("fromoutfit", "yes");
			startActivity(intent);
		}
		else if (incoming != null && incoming.hasExtra("infoscreen") && position == 0 && incoming.getStringExtra("infoscreen").equals("2")) {
			PendingIntent pi = this.createPendingResult(Account.requestCode, new Intent(), 0);
            Intent intent = new Intent(this, DataService.class);
            intent.putExtra("pi", pi);
            intent.putExtra("code", Account.requestCode);
            if (incoming != null && incoming.hasExtra("item_id")) {
            	intent.putExtra("item_id", incoming.getStringExtra("item_id"));
            }
            startService(intent);
            setContentView(R.layout.loading);
            
            lockOrientation();
		}
		else {
			HashMap<String,String> item = (HashMap<String,String>)parent.getItemAtPosition(position);
			
			Intent i = new Intent(this, Outfits_item.class);
			i.putExtra("outfit_id", item.get("_id").toString());
			startActivity(i);
		}
    }
	
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
			case 7756:
				
				// Guests are sent to WantReg; logged-in users get this activity again with info
				// screen 1 when the category count has changed, otherwise info screen 2, with any
				// item_id carried over.
				if (!((Clamotti)getApplication()).isLoggedIn()) {
					intent = new Intent(this, WantReg.class);
					startActivity(intent);
					return true;
				}
				
				CategoryImporter ci = new CategoryImporter(this);
            	if (ci.isCategoryCountChanged()) {
            		intent = new Intent(this, getClass());
            		intent.putExtra("infoscreen", "1");
            		Intent incoming = getIntent();
                    if (incoming != null && incoming.hasExtra("item_id")) {
                    	intent.putExtra("item_id", incoming.getStringExtra("item_id"));
                    }
            		startActivity(intent);
            	}
            	else {
            		intent = new Intent(this, getClass());
            		intent.putExtra("infoscreen", "2");
            		Intent incoming = getIntent();
                    if (incoming != null && incoming.hasExtra("item_id")) {
                    	intent.putExtra("item_id", incoming.getStringExtra("item_id"));
                    }
            		startActivity(intent);
            	}
	    		return true;
	        default:
	            return super.onOptionsItemSelected(item);
		}
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Clears all three buttons first, then reapplies only the saved states that are not off.
		resetSortButtons();
		SortButton button_asc_desc = (SortButton)findViewById(R.id.screen_items_sort1st);
	    
		if (button_asc_desc != null) {
			// A key that was never saved reads as off; onSaveInstanceState writes all three keys
			// only when the sort buttons exist.
			if (!savedInstanceState.getString("state_1", "off").equals("off")) button_asc_desc.setState(savedInstanceState.getString("state_1"));
			SortButton button_asc_desc2 = (SortButton)findViewById(R.id.screen_items_sort2nd);
			if (!savedInstanceState.getString("state_2", "off").equals("off")) button_asc_desc2.setState(savedInstanceState.getString("state_2"));
			SortButton button_asc_desc3 = (SortButton)findViewById(R.id.screen_items_sort3rd);
			if (!savedInstanceState.getString("state_3", "off").equals("off")) button_asc_desc3.setState(savedInstanceState.getString("state_3"));
		}
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		lockOrientation();
		
		// Skips every rebuild once Addoutfit has been launched, because the activity is finishing.
		if (!launched) {
			
			Intent intent = getIntent();
			if (selectMode) {
				setContentView(R.layout.account_profile_step_1);

				setupDrawer();
				
				TextView info = (TextView)findViewById(R.id.screen4_txt2);
				info.setText(R.string.magik_select_city_h1);
				TextView step = (TextView)findViewById(R.id.screen4_txt);
				step.setText(R.string.magik_select_city_text);
				
				ListView list = (ListView)findViewById(R.id.screen4_list);
				CategoryAdapter adapter = new CategoryAdapter(this);
				list.setAdapter(adapter);
				list.setOnItemClickListener(this);

				CategoryImporter ci = new CategoryImporter(this);
            	// The import runs only while taxonomy 6 is empty; a failure is only printed, so
            	// the query below may return no rows and leave the city list empty.
            	if (ci.isTaxonomyEmpty(6)) {
            		try {
            			ci.importTaxonomyCategories(6);
            		}
            		catch (Exception e) {
            			e.printStackTrace();
            		}
            	}
            	
            	DatabaseHelper db = new DatabaseHelper(this);
            	Item item = (Item)db.createRecord("Item");
            	// Rows come ordered by ord, then _id; each becomes an adapter entry whose integer
            	// id onItemClick later sends as the city.
            	ArrayList<ContentValues> res = (ArrayList<ContentValues>) item.queryValues("select _id, name from categories where taxonomy_id = 6 order by ord, _id", new String[0], 0);
            	for (ContentValues cv : res) {
	            	adapter.addItem(cv.getAsInteger("_id"), cv.getAsString("name"));
				}
				
			}
			else if (intent != null && intent.hasExtra("infoscreen") && intent.getStringExtra("infoscreen").equals("1")) {
				setContentView(R.layout.account_profile_step_1);

				setupDrawer();
				
				TextView info = (TextView)findViewById(R.id.screen4_txt2);
				info.setText(R.string.profile_create_item_h1);
				TextView step = (TextView)findViewById(R.id.screen4_txt);
				step.setText(R.string.profile_create_item_text);
				
				ListView list = (ListView)findViewById(R.id.screen4_list);
				CategoryAdapter adapter = new CategoryAdapter(this);
				list.setAdapter(adapter);
				list.setOnItemClickListener(this);
				// The single entry with id 1 sits at position 0, the only position onItemClick
				// handles on this screen.
				adapter.addItem(1, this.getResources().getString(R.string.profile_create_btn));
			}
			else if (intent != null && intent.hasExtra("infoscreen") && intent.getStringExtra("infoscreen").equals("2")) {
				setContentView(R.layout.account_profile_step_1);

				setupDrawer();
				
				TextView info = (TextView)findViewById(R.id.screen4_txt2);
				info.setText(R.string.magik_needsync_header);
				TextView step = (TextView)findViewById(R.id.screen4_txt);
				step.setText(R.string.magik_needsync_text);
				
				ListView list = (ListView)findViewById(R.id.screen4_list);
				CategoryAdapter adapter = new CategoryAdapter(this);
				list.setAdapter(adapter);
				list.setOnItemClickListener(this);
				adapter.addItem(1, this.getResources().getString(R.string.magik_needsync_btn));
			}
			else {
				DatabaseHelper databaseHelper = new DatabaseHelper(this);
		        SQLiteDatabase db = databaseHelper.getReadableDatabase();
		        
		        
		        String sortOrder = buildSortOrder();
		        
				String where = "";
				// An empty sort order leaves no ORDER BY clause, so rows come back in the
				// database's own order.
				if (sortOrder.length() != 0) where = " order by " + sortOrder;
				Cursor cursor = db.rawQuery("select * from outfit " + where, new String[] {});
		        
		        
		        ListView lv = (ListView)findViewById(R.id.screen_items_ist);
		    
		        lv.setAdapter(buildAdapter(cursor));
		        
		        lv.setOnItemClickListener(this);
	            
	            
	            View error_view = findViewById(R.id.error_blk);
				// An empty result hides the list and shows the error block with the no_outfits
				// text.
				if (cursor.getCount() == 0) {
					lv.setVisibility(View.GONE);
					error_view.setVisibility(View.VISIBLE);
					TextView errorText = (TextView)findViewById(R.id.error_text);
					errorText.setText(R.string.no_outfits);
				}
				else {
					lv.setVisibility(View.VISIBLE);
					error_view.setVisibility(View.GONE);
				}
	            
				// buildAdapter has already copied every row into maps, so the cursor and helper
				// can close while the list stays filled.
				cursor.close();
				databaseHelper.close();
			}
		}
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		SortButton button_asc_desc = (SortButton)findViewById(R.id.screen_items_sort1st);
	    
		if (button_asc_desc != null) {
			outState.putString("state_1", button_asc_desc.getState());
			SortButton button_asc_desc2 = (SortButton)findViewById(R.id.screen_items_sort2nd);
			outState.putString("state_2", button_asc_desc2.getState());
			SortButton button_asc_desc3 = (SortButton)findViewById(R.id.screen_items_sort3rd);
			outState.putString("state_3", button_asc_desc3.getState());
		}
		super.onSaveInstanceState(outState);
	}
	
	
	public void sortFirstClick(View view)
	{
		
		// Tapping a button that is already ascending switches it to descending; in every other
		// case it becomes ascending, and the other buttons are cleared.
		SortButton viewer = (SortButton)view;
		if (!viewer.getAsc()) {
			resetSortButtons();
			viewer.sortAscending();
		}
		else {
			resetSortButtons();
			viewer.sortDescending();
		}
		// Calls onResume directly to rerun the query with the new order and rebuild the list.
		onResume();
	}
}
