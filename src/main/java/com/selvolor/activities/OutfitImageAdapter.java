/*
 * A SimpleAdapter whose image binding treats the bound value as an outfit id. It loads "<storage
 * dir>/outfits/<id>.jpg", scaled and cropped to a 125dp square. An empty value or a failed load
 * shows the sun drawable. Text binding is left as in SimpleAdapter.
 */
package com.selvolor.activities;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.utils.common.BitmapUtils;
import com.selvolor.R;

import java.util.List;

class OutfitImageAdapter extends SimpleAdapter {

	final Outfits outfits;
	
	public OutfitImageAdapter(final Outfits outfits, Context context, List data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.outfits = outfits;
	}

	@Override
	public void setViewImage(ImageView v, String value) {

		// An empty string goes straight to the sun drawable. A value of "7" reads "<storage
		// dir>/outfits/7.jpg".
		if (value.length() != 0) {

			// The application context is enough here, since it is used only to convert dp to
			// pixels and decode images.
			BitmapUtils bitmapUtils = new BitmapUtils(outfits.getApplicationContext());
			int desiredWidth = (int)bitmapUtils.dpToPx(125.0f);
	        
			
			String thumbU = outfits.getImageBaseUrl() + "/outfits/"
					+ value + ".jpg";

			// A decode that throws is swallowed and shows the sun drawable instead.
			try {
				// Decoding at the target width and then cropping from the centre gives a square
				// image desiredWidth pixels on each side.
				v.setImageBitmap(bitmapUtils.cropCenter(
						bitmapUtils.decodeThumbnail(thumbU, desiredWidth),
						desiredWidth, desiredWidth));
			} catch (Exception e) {
				super.setViewImage(v, R.drawable.sun);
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
