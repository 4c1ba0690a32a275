/*
 * Holds one category's numeric id and label, as added through CategoryAdapter.addItem.
 */
package com.selvolor.activities;

public class CategoryItem {

	final Outfits outfits;

	public CategoryItem(final Outfits outfits, int id_, String label_) {
		this.outfits = outfits;
		id = id_;
		label = label_;
	}

	public int id;

	public String label;

}
