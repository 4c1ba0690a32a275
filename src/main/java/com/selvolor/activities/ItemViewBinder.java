/*
 * View binder for item lists that fills rating bars itself and leaves every other view to
 * SimpleAdapter's default binding.
 */
package com.selvolor.activities;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

class ItemViewBinder implements SimpleAdapter.ViewBinder {

	final Screen_items screenItems;

	ItemViewBinder(Screen_items screenItems) {
		this.screenItems = screenItems;
	}

	/**
	 * bind rating bars
	 *
	 * @see android.widget.SimpleAdapter.ViewBinder#setViewValue(android.view.View, java.lang.Object, java.lang.String)
	 */
	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		boolean bound = false;

		// The exact class name is compared, so subclasses of RatingBar do not match. The data's
		// text is parsed as an integer progress value, so "3" sets progress 3. Returning false
		// hands the view back to SimpleAdapter.
		if (view.getClass().getName().equals("android.widget.RatingBar")) {
			Integer n = Integer.valueOf(data.toString());
			((ProgressBar) view).setProgress(n.intValue());

			bound = true;
		}

		return bound;
	}
}
