/*
 * Shows a month grid with a row of day names above it and forwards grid taps to an optional
 * external listener. onCreate creates the Calendar and the CalendarAdapter. setCalendar and
 * getDate therefore need the fragment to have been created first.
 */
package com.selvolor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragment;
import com.selvolor.R;
import com.selvolor.ui.CalendarAdapter;

import java.util.Calendar;
import java.util.Date;

public class CalendarFragment extends SherlockFragment implements AdapterView.OnItemClickListener {

	public Calendar calendar;
	public CalendarAdapter gridAdapter;
	AdapterView.OnItemClickListener itemClickListener;

	/**
	 * pos is a grid cell position, mapped to a date by the adapter.
	 */
	public Date getDate(int pos) {
		return gridAdapter.getDate(pos);
	}

	public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setCalendar(Calendar c) {
		// Keeps a clone so later edits to the caller's Calendar don't change this field; the
		// adapter receives c itself.
		calendar = (Calendar) c.clone();
		gridAdapter.setMonth(c);
		// Makes the grid rebind its cells to the new month.
		gridAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.calendar = Calendar.getInstance();
		this.gridAdapter = new CalendarAdapter(getActivity(), this.calendar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View calendarView = inflater.inflate(R.layout.calendar_main, container, false);
		// Set click listener
		GridView gridview = (GridView) calendarView.findViewById(R.id.gridview);
		gridview.setAdapter(this.gridAdapter);
		gridview.setOnItemClickListener(this);
		// day names header
		GridView gv2 = (GridView) calendarView.findViewById(R.id.griddays);
		gv2.setAdapter(new DayNamesAdapter(this));

		return calendarView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no listener set, taps are ignored.
		if (this.itemClickListener != null) {
			this.itemClickListener.onItemClick(parent, view, position, id);
		}
	}
}
