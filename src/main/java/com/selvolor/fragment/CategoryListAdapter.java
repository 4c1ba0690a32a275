/*
 * Binds category rows the way SimpleAdapter does, except that the image column is resolved as the
 * name of a raw resource in the app package.
 */
package com.selvolor.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selvolor.R;

import java.util.List;

class CategoryListAdapter extends SimpleAdapter {
	final CategoryFilterFragment owner;
	
	public CategoryListAdapter(CategoryFilterFragment owner,Context context,
			List list, int resource, String[] from, int[] to) {
		super(context, list, resource, from, to);
		this.owner=owner;
	}


	/**
	 * A value of "shirt.png" is looked up as the raw resource "shirt". An unknown name gives id 0
	 * and leaves the view unchanged, while an empty value shows the sun drawable.
	 */
	public void setViewImage(ImageView v, String value) {
		if (value.length()!=0){
			 int id=owner.getResources().getIdentifier(value.replace(".png", ""), 
					 "raw", "com.selvolor");
			 if (id!=0)				  			  	  
				 v.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(), id));
		 }
		 else
			 super.setViewImage(v, R.drawable.sun);
	}

	public void setViewText(TextView v, String text) {
		super.setViewText(v, text);
	}

}
