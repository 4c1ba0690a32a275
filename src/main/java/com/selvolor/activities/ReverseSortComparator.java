/*
 * Comparator over row maps keyed by name that compares the values with String.compareTo. Order
 * therefore follows UTF-16 code units, so uppercase letters sort before lowercase, and the order
 * string sets the direction.
 */
package com.selvolor.activities;

import java.util.Comparator;
import java.util.HashMap;

public class ReverseSortComparator implements Comparator{

	final Screen_trends_1 screenTrends;
	private String order;

	public ReverseSortComparator(Screen_trends_1 screenTrends, String order){
		this.screenTrends = screenTrends;
		// "asc" sorts ascending; any other value sorts descending
	    this.order = order;
	}


	@Override
	public int compare(Object item1, Object item2) {
		String name1 = ((HashMap<String, String>)item1).get("name").toString();
		String name2 = ((HashMap<String, String>)item2).get("name").toString();

		// Negating flips the sign, so compare of "a" and "b" gives -1 ascending and 1 descending.
		if (this.order.equals("asc"))
			return name1.compareTo(name2);
		else
			return -name1.compareTo(name2);
	}

}
