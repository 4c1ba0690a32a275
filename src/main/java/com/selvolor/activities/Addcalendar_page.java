package com.selvolor.activities;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;

public class Addcalendar_page extends CalendarActivity implements AdapterView.OnItemClickListener {
	
public void additem(View v) {
	Intent glr = new Intent(this,Screen5v3.class);
    startActivity(glr);
}
	
public void addoutfit(View v) {
	Intent glr = new Intent(this,Outfits.class);
    startActivity(glr);	
}

@Override
public void onItemClick(AdapterView<?> parent, final View view,
    int position, long id) {
	
	String dt = (String) DateFormat.format("yyyy-MM-dd", calendarFragment.getDate(position));
	
	Intent glr = new Intent(this,Calendar.class);
	glr.putExtra("date",dt);
	startActivity(glr);

}	
}
