/*
 * Binds rating data into RatingBar views of a SimpleAdapter row. It returns true only for those
 * views, so the adapter's default binding handles every other view.
 */
package com.selvolor.activities;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

class RatingViewBinder implements SimpleAdapter.ViewBinder {
	final Outfits outfits;
	
	RatingViewBinder(Outfits outfits) {
		this.outfits = outfits;
	}

	public boolean setViewValue(View view, Object data, String textRepresentation) {

		boolean ret = false;

		// Compares the exact class name, so a subclass of RatingBar does not match and keeps the
		// default binding.
		if (view.getClass().getName().equals("android.widget.RatingBar")) {
			Integer r = 1;
			try {
				// Concatenating with "" turns null into "null"; that value, or any text that is
				// not an integer such as "abc", leaves the rating at 1.
				r = Integer.valueOf("" + data);
			} catch (Exception e) {
			}
			((ProgressBar) view).setProgress(r);
			ret = true;
		}
		return ret;
	}

}
