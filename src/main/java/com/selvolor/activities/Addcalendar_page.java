/*
 * A calendar screen whose day taps open the Calendar activity for that day with a yyyy-MM-dd date,
 * while its two buttons open Screen5v3 or Outfits.
 */
package com.selvolor.activities;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;

public class Addcalendar_page extends CalendarActivity implements AdapterView.OnItemClickListener {
	
public void additem(View v) {
	Intent intent = new Intent(this,Screen5v3.class);
    startActivity(intent);
}
	
public void addoutfit(View v) {
	Intent intent = new Intent(this,Outfits.class);
    startActivity(intent);	
}

@Override
public void onItemClick(AdapterView<?> parent, final View view,
    int position, long id) {
	
	// calendarFragment from the parent class maps the position to a date. DateFormat.format
	// returns a CharSequence, which is cast here to String.
	String dt = (String) DateFormat.format("yyyy-MM-dd", calendarFragment.getDate(position));
	
	Intent intent = new Intent(this,Calendar.class);
	intent.putExtra("date",dt);
	startActivity(intent);

}	
}
