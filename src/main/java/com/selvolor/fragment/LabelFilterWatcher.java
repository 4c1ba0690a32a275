package com.selvolor.fragment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the brands list of BrandsFragment by the text typed into its filter field.
 */
class LabelFilterWatcher implements TextWatcher {
	final BrandsFragment fragment;

	LabelFilterWatcher(BrandsFragment fragment) {
		this.fragment = fragment;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Each edit refilters the brands with the field's whole text, not only the characters that
	 * changed.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		fragment.adapter.getFilter().filter(s);
	}

	public void afterTextChanged(Editable s) {
	}
}
