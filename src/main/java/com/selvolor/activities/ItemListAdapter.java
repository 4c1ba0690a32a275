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

class ItemListAdapter extends SimpleAdapter {
	final Screen_items screenItems;

	public ItemListAdapter(Screen_items screenItems, Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);

		this.screenItems = screenItems;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.SimpleAdapter#setViewImage(android.widget.ImageView, java.lang.String)
	 */
	@Override
	public void setViewImage(ImageView i, String s) {
		// An empty name shows the sun drawable. Otherwise a 125dp center-cropped thumbnail is
		// loaded from thumbs/<name>.jpg under the image directory.
		if (s.length() != 0) {
			BitmapUtils bu = new BitmapUtils(screenItems.getApplicationContext());
			int dps = (int) bu.dpToPx(125);
			String url = screenItems.getImageBaseUrl() + "/thumbs/" + s + ".jpg";

			Bitmap de;

			// If decoding fails, the view shows the sun drawable instead of the image it showed before.
			try {
				de = bu.decodeThumbnail(url, dps);
				de = bu.cropCenter(de, dps, dps);
				i.setImageBitmap(de);
			}
			catch (Exception e) {
				// thumbnail could not be loaded; show the placeholder
				super.setViewImage(i, R.drawable.sun);
			}
		}
		else {
			super.setViewImage(i, R.drawable.sun);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.SimpleAdapter#setViewText(android.widget.TextView, java.lang.String)
	 */
	@Override
	public void setViewText(TextView v, String text) {
		super.setViewText(v, text);
	}
}
