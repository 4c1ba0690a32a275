/*
 * Comparator over row maps that orders rows by the date value as plain text, ascending for "asc"
 * and descending for any other value. Dates sort in time order only if their text sorts that way,
 * as in year-first formats.
 */
package com.selvolor.activities;

import java.util.Comparator;
import java.util.HashMap;

public class StateSortComparator implements Comparator{
	final Screen_trends_1 screenTrends;
	private String order;

	public StateSortComparator(Screen_trends_1 screenTrends, String order){
		this.screenTrends = screenTrends;
	    this.order = order;
	}

	@Override
	public int compare(Object item1, Object item2) {
		String date1 = ((HashMap<String, String>)item1).get("date").toString();
		String date2 = ((HashMap<String, String>)item2).get("date").toString();

		if (this.order.equals("asc"))
			return date1.compareTo(date2);
		else
			return -date1.compareTo(date2);
	}

}
