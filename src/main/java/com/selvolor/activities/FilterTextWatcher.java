/*
 * Passes each edit of the designer filter field to the owner's adapter filter, so the list narrows
 * as the user types; the other two callbacks do nothing.
 */
package com.selvolor.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters Screen_trends_1's designer list by the text typed into label_list_filter.
 */
class FilterTextWatcher implements TextWatcher {
	final Screen_trends_1 owner;

	FilterTextWatcher(Screen_trends_1 owner) {
		this.owner = owner;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		owner.adapter.getFilter().filter(s);
	}

	public void afterTextChanged(Editable s) {
	}
}
