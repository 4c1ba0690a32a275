/*
 * Binds category maps to list rows and turns each row's image name into a bitmap decoded from the
 * app's raw resources. An empty name shows a fixed drawable instead. The owning fragment supplies
 * the Resources used for the lookup.
 */
package com.selvolor.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selvolor.R;

import java.util.List;

/**
 * SimpleAdapter that resolves image names to raw resources of the com.selvolor package.
 */
class TaxonomyCategoryAdapter extends SimpleAdapter {
	
	final TaxonomyFragment fragment;

	public TaxonomyCategoryAdapter(TaxonomyFragment f, Context context,
			List data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);		
		fragment = f;
	} // constructor
	
	@Override
	public void setViewImage(ImageView v, String value) {
		if (value.length() != 0) {
			// Strips ".png", so a name like "shirt.png" looks up raw resource "shirt".
			// getIdentifier returns 0 when no such resource exists, and then the view keeps
			// whatever image it already had.
			int id = fragment.getResources().getIdentifier(
					value.replace(".png", ""), "raw",
					"com.selvolor");
			if (id != 0) {
				v.setImageBitmap(BitmapFactory.decodeResource(
						fragment.getResources(), id));
			}
		} else {
			super.setViewImage(v, R.drawable.sun);
		}
	}

	@Override
	public void setViewText(TextView v, String text) {
		super.setViewText(v, text);
	} 
} // TaxonomyCategoryAdapter
