/*
 * SimpleAdapter for wish rows that replaces the default image binding with thumbnail loading and
 * leaves text binding as it is.
 */
package com.selvolor.activities;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selvolor.R;
import com.utils.common.BitmapUtils;

import java.util.List;

class WishImageAdapter extends SimpleAdapter {
	final Wish wishScreen;
	
	public WishImageAdapter(Wish wish, Context context, List data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		wishScreen = wish;
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// A non-empty value is an item id whose thumbnail is decoded, center-cropped to a 125dp
		// square and shown; an empty value or any failure shows the sun drawable instead.
		if ( value.length() != 0 )
		{
			BitmapUtils bu = new BitmapUtils(wishScreen.getApplicationContext());
			int size = (int)bu.dpToPx(125.0F);
			String path = wishScreen.getImageBaseUrl()+"/thumbs/"+value+".jpg";
			try{
				v.setImageBitmap(bu.cropCenter(bu.decodeThumbnail(path, size), size, size));
			}catch(Exception e){ super.setViewImage(v, R.drawable.sun); }
		}else {
			super.setViewImage(v, R.drawable.sun);
		}
			
	}

	@Override
	public void setViewText(TextView v, String text) {
		super.setViewText(v, text);
	}
}
