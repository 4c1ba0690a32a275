/*
 * Lets the user browse dates by year and month around a grid fragment. One Calendar, set to the
 * current time, is handed to the fragment found under R.id.calendar. Each arrow handler shifts
 * that Calendar, hands it over again and rewrites the year and month labels, and onResume repeats
 * the hand-off and refresh. The activity registers itself as the fragment's item listener, but its
 * onItemClick does nothing.
 */
package com.selvolor.activities;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selvolor.R;
import com.selvolor.fragment.CalendarFragment;

import java.util.Calendar;

public class CalendarActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * The one date every handler changes in place; no handler creates a new Calendar.
	 */
	protected Calendar calendar;
	protected CalendarFragment calendarFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		lockOrientation();
		
		setContentView(R.layout.addcalendar);

		calendar = Calendar.getInstance();
		calendarFragment = (CalendarFragment) getSupportFragmentManager().findFragmentById(R.id.calendar);
		calendarFragment.setCalendar(calendar);
		calendarFragment.setItemClickListener(this);
		// updateLabels looks its views up by id, so it must run after setContentView.
		updateLabels();
		
		trackScreen("calendar");
	}

	private void updateLabels() {
		TextView tv = (TextView)findViewById(R.id.date_year);
		tv.setText(DateFormat.format("yyyy", calendar));
		tv = (TextView)findViewById(R.id.date_month);
		tv.setText(DateFormat.format("MMM", calendar));
	}

	public void yearLeftClick(View view) {
		calendar.add(Calendar.YEAR, -1);
		calendarFragment.setCalendar(calendar);
		updateLabels();
	}

	public void yearRightClick(View view) {
		calendar.add(Calendar.YEAR, 1);
		calendarFragment.setCalendar(calendar);
		updateLabels();
	}

	public void monthLeftClick(View view) {
		// Calendar.add carries into the year and clamps the day: Mar 31 minus one month gives Feb
		// 28 or 29, and Jan 15 minus one gives Dec 15 of the year before.
		calendar.add(Calendar.MONTH, -1);
		calendarFragment.setCalendar(calendar);
		updateLabels();
	}

	public void monthRightClick(View view) {
		calendar.add(Calendar.MONTH, 1);
		calendarFragment.setCalendar(calendar);
		updateLabels();
	}

	public void onResume() {
		super.onResume();
		calendarFragment.setCalendar(calendar);
		updateLabels();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

}
