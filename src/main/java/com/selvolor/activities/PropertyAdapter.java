/*
 * SimpleAdapter for item properties that takes over image binding. A non-empty image value is
 * loaded as a thumbnail from the screen's image base URL and center-cropped to a square, while an
 * empty value shows the sun drawable.
 */
package com.selvolor.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selvolor.R;
import com.utils.common.BitmapUtils;

import java.util.List;
import java.util.Map;

class PropertyAdapter extends SimpleAdapter {
	final Screen_item screenItem;

	public PropertyAdapter(Screen_item screenItem, Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);

		this.screenItem = screenItem;
	}

	/**
	 * @see android.widget.SimpleAdapter#setViewImage(android.widget.ImageView, java.lang.String)
	 */
	@Override
	public void setViewImage(ImageView i, String s) {
		// Only an empty string selects the placeholder; s is dereferenced here, so it must not be
		// null.
		if(s.length() != 0) {
			BitmapUtils bu = new BitmapUtils(screenItem.getApplicationContext());
			int dps = (int)bu.dpToPx(125);
			// The path is the base URL + "/thumbs/" + value + ".jpg", so the value abc gives
			// base/thumbs/abc.jpg. dps is 125 dp converted to pixels for this screen.
			Bitmap de = bu.decodeThumbnail(screenItem.getImageBaseUrl() + "/thumbs/" + s + ".jpg", dps);
			de = bu.cropCenter(de, dps, dps);
			i.setImageBitmap(de);
		}
		else
			super.setViewImage(i, R.drawable.sun);
	}

	/**
	 * @param v
	 * @see android.widget.SimpleAdapter#setViewText(android.widget.TextView, java.lang.String)
	 */
	@Override
	public void setViewText(TextView v, String text) {
		super.setViewText(v, text);
	}
}
