package com.selvolor.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvolor.R;

import java.text.DateFormatSymbols;

/**
 * Header row of the month grid: seven short weekday names, Monday first like the day cells of
 * ui.CalendarAdapter. The cells cannot be clicked.
 */
class DayNamesAdapter extends BaseAdapter {
	final CalendarFragment owner;
	// index 1 = Sunday .. 7 = Saturday
	private final String[] names = DateFormatSymbols.getInstance().getShortWeekdays();

	DayNamesAdapter(CalendarFragment owner) {
		this.owner = owner;
	}

	public int getCount() {
		return 7;
	}

	/**
	 * Position 5 gives (5+1)%7+1 = 7, which is Saturday. Index 0 of the table is never read.
	 */
	public Object getItem(int position) {
		// position 0 is Monday (2), position 6 is Sunday (1)
		return names[(position + 1) % 7 + 1];
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// The header cells are never selectable, neither as a whole nor one by one.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// A new view is inflated only when none is recycled, and no parent is given. Each call
			// sets only the text.
			LayoutInflater li = (LayoutInflater) owner.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.calendar_item, null);
		}
		((TextView) v.findViewById(R.id.date)).setText((String) getItem(position));
		return v;
	}
}
