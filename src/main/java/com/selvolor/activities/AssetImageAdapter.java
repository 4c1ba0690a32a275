/*
 * Fills list rows from a list of maps, loading each row's image from a file path built from the
 * screen's image base path, with a built-in drawable for rows that have no image value.
 */
package com.selvolor.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selvolor.R;

import java.util.List;

class AssetImageAdapter extends SimpleAdapter {
	final Screen5v3_lvl screen;

	public AssetImageAdapter(Screen5v3_lvl screen, Context context, List data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.screen = screen;
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// An empty value shows the sun drawable; otherwise "a.png" is read from base +
		// "/assets/a.png".
		if (value.length() != 0) {
			Bitmap bmp = BitmapFactory.decodeFile(screen.getImageBaseUrl() + "/assets/" + value);

			v.setImageBitmap(bmp);
		} else {
			super.setViewImage(v, R.drawable.sun);
		}
	}

	@Override
	public void setViewText(TextView v, String text) {
		super.setViewText(v, text);
	}
}
