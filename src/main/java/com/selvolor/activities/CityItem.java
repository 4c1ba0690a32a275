/*
 * Holds the values for one city row: the label to show and the position given when the row was
 * added.
 */
package com.selvolor.activities;

public class CityItem {
	final Screen_item screenItem;

	public int position;
	public String label;

	public CityItem(Screen_item screenItem, int position, String label) {
		this.screenItem = screenItem;

		this.position = position;
		this.label = label;
	}
}
