package com.selvolor.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters Screen4's brand list by the text typed into the brand name field.
 */
class BrandTextWatcher implements TextWatcher {
	final Screen4 screen;

	BrandTextWatcher(Screen4 screen) {
		this.screen = screen;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Refilters on every keystroke. Android's Filter works asynchronously, so the list updates
	 * after this call returns.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		screen.adapter.getFilter().filter(s);
	}

	public void afterTextChanged(Editable s) {
	}
}
