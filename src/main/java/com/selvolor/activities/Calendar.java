/*
 * Shows one day of the calendar table and lets the user step between days and delete entries.
 * calendar holds the selected day; each change updates the label and calls loadEntries.
 * loadEntries queries that day's rows, adds name, rating, id and a formatted date from the outfit
 * or items table, and shows either the list or a no-items message. The start day comes from a
 * "date" extra in yyyy-MM-dd form, or today.
 */
package com.selvolor.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;
import com.selvolor.ui.Hbutton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Calendar extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private java.util.Calendar calendar;
	private String dateText;
	/**
	 * Row maps for the selected day; each load replaces the list.
	 */
	List entries = new ArrayList();
	
	CalendarAdapter adapter;

	/**
	 * Placeholder values only: onCreate overwrites dateText from the intent and sets the calendar
	 * time.
	 */
	public Calendar() {
		dateText = "2013-01-01";
		calendar = java.util.Calendar.getInstance();
	}
	
	private void updateDateLabel() {
		SimpleDateFormat sdf = ((Clamotti) this.getApplication()).getDateFormat();
		TextView date = (TextView) findViewById(R.id.date);
		date.setText(sdf.format(calendar.getTime()));
	}
	
	/**
	 * Rows with item_type "outfit" read the outfit table and all other types read items, matched
	 * by item_id. A row whose target is missing keeps only its calendar columns.
	 */
	private void loadEntries() {
		String queryDate = (String) DateFormat.format("yyy-MM-dd", calendar.getTime());
		DatabaseHelper db = new DatabaseHelper(this);
		Item item = (Item) db.createRecord("Item");
		String table;
		entries = item.queryMaps("select * from calendar where date = ?", new String[]{queryDate}, 0);
		for(Iterator i = entries.iterator(); i.hasNext(); ){
			Map entry = (Map) i.next();
			String item_type = (String) entry.get("item_type");
			String item_id = (String) entry.get("item_id");
			table = (item_type.equals("outfit")) ? "outfit" : "items";
			ContentValues cv = item.queryFirst("select * from "+table+" where _id = ?", new String[]{item_id});
			if (cv != null) {
				entry.put("name", cv.getAsString("name"));
				entry.put("rating", cv.getAsString("rating"));
				entry.put("id", cv.getAsString("_id"));
				entry.put("date", this.formatLastWorn(cv.getAsString("date")));
			}
		}
		adapter.notifyDataSetChanged();
		db.close();
		
		View errorBlockView = findViewById(R.id.error_blk);
		View listView = findViewById(R.id.calendar_list);
		
		// An empty day hides the list and shows the calendar_noitems text in the error block.
		if (0 == entries.size()) {
			listView.setVisibility(View.GONE);
			errorBlockView.setVisibility(View.VISIBLE);
			TextView errorTextView = (TextView) findViewById(R.id.error_text);
			errorTextView.setText(R.string.calendar_noitems);
		} else {
			errorBlockView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);	
		}
	}
	
	/**
	 * Reformats a stored date-time with the app's date format and puts it in place of "#1#" in the
	 * last_worn template. A null or unparsable value becomes the last_worn_never text instead.
	 */
	public String formatLastWorn(String lastWornStr) {
		Clamotti app = Clamotti.getInstance();
		String lastWornValue, lastWornNever, template;		
        
        lastWornNever = app.getString(R.string.last_worn_never);
        template = app.getString(R.string.last_worn);        
    	
        if (null != lastWornStr) {
    	    SimpleDateFormat sdf, sdft;
    	    String formattedDate;
    		sdf = app.getDateFormat();
    		sdft = app.getDateTimeFormat();    		
    		try {
    			formattedDate = sdf.format(sdft.parse(lastWornStr));
    		} catch (Exception e) {
    			formattedDate = lastWornNever;
    		}
    		lastWornValue = formattedDate;
        } else { // if no date
            lastWornValue = lastWornNever;
        }        
                
        return template.replace("#1#", lastWornValue);
	}
	
	public void additem(View v) {
		Intent intent = new Intent(this, Screen5v3.class);
		startActivity(intent);
	}
	
	public void addoutfit(View v) {
		Intent intent = new Intent(this, Outfits.class);		
		startActivity(intent);
	}
	
	/**
	 * The Hbutton carries the entry's type and id; matching rows for the selected day are deleted.
	 * The current time is then saved as "calendarUpdated" and the list reloads.
	 */
	public void delClick(View v) {
		Hbutton hbutt = (Hbutton) v;
		DatabaseHelper db = new DatabaseHelper(this);
		String queryDate = (String) DateFormat.format("yyy-MM-dd", calendar.getTime());
		db.getSharedDb().delete("calendar", "date = ? and item_type = ? and item_id = ?", new String[]{queryDate, hbutt.getType(), hbutt.getIdd()});
		db.close();
		
		// save calendar update
		Date now = new Date();
		Clamotti app = Clamotti.getInstance();		
		String currentDateTime = app.getDateTimeFormat().format(now);
		app.savePreference("calendarUpdated", currentDateTime);
		
		loadEntries();
	}
	
	public void leftClick(View v) {
        // Calendar.add rolls over month and year bounds, e.g. the first of January minus one day
        // gives the 31st of December of the year before.
        calendar.add(java.util.Calendar.DATE, -1);
        updateDateLabel();
        loadEntries();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lockOrientation();
		
		setContentView(R.layout.calendar_page);
		Intent intent = getIntent();
		if (intent != null) {
			// Null when the extra is absent, which leaves today as the date below.
			dateText = intent.getStringExtra("date");
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		
		date = new Date();
		try {
			// An unparsable string also keeps today.
			if (dateText != null) date = formatter.parse(dateText);
		} catch (ParseException e) {
		}
		calendar.setTime(date);
		updateDateLabel();
		
		ListView list = (ListView) findViewById(R.id.calendar_list);
		this.adapter = new CalendarAdapter(this);
		list.setAdapter(this.adapter);
	}
	
	@Override
	public void onItemClick(AdapterView l, View v, int position, long id) {
		// The clicked row must hold "_id", or toString throws.
		HashMap row = (HashMap) l.getItemAtPosition(position);
		Intent intent = new Intent(this, Screen_item.class);
		intent.putExtra("item_id", row.get("_id").toString());
		startActivity(intent);		
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Reloading on each resume picks up entries added on screens opened by additem or
        // addoutfit.
        loadEntries();
	}

	public void rightClick(View v) {
        calendar.add(java.util.Calendar.DATE, 1);
        updateDateLabel();
        loadEntries();
	}
}
