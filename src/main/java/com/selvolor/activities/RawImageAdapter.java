/*
 * Fills list rows from a list of maps, showing each row's image from a raw resource named by the
 * row value, and the sun drawable when the value is empty.
 */
package com.selvolor.activities;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selvolor.R;

import java.util.List;

class RawImageAdapter extends SimpleAdapter {
	final Screen4 screen;

	public RawImageAdapter(Screen4 screen, Context context, List data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.screen = screen;
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		if (value.length() != 0) {
			// Strips ".png" and looks up a raw resource, e.g. "shirt.png" becomes raw/shirt;
			// getIdentifier gives 0 when none exists, and the view is then left untouched.
			int resId = screen.getResources().getIdentifier(value.replace(".png", ""), "raw", "com.selvolor");

			if (resId != 0) {
				v.setImageBitmap(BitmapFactory.decodeResource(screen.getResources(), resId));
			}
		} else {
			super.setViewImage(v, R.drawable.sun);
		}
	}

	@Override
	public void setViewText(TextView v, String text) {
		super.setViewText(v, text);
	}
}
