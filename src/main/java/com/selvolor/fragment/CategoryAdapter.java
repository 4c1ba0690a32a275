/*
 * Fills category rows from a list of maps. Each row's image comes from a raw resource named by the
 * row value, or the sun drawable when the value is empty.
 */
package com.selvolor.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selvolor.R;

import java.util.List;

class CategoryAdapter extends SimpleAdapter {
	final BrandsFragment fragment;

	public CategoryAdapter(BrandsFragment fragment, Context context, List data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.fragment = fragment;
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		if (value.length() != 0) {
			// "shoe.png" becomes raw/shoe; if getIdentifier returns 0 (no such resource), the view
			// keeps whatever image it had.
			int resId = fragment.getResources().getIdentifier(value.replace(".png", ""), "raw", "com.selvolor");

			if (resId != 0) {
				v.setImageBitmap(BitmapFactory.decodeResource(fragment.getResources(), resId));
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
