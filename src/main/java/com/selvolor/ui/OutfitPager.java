/*
 * ViewPager for outfit items that copies the current page's thumbnail into a chosen StImageView
 * and switches its background by page count. The thumbnail is read from the thumbs folder of the
 * storage directory under the item's _id with a .jpg extension. That _id is also stored on the
 * target view as its pos. Only the AttributeSet constructor installs the page change listener.
 */
package com.selvolor.ui;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.selvolor.Clamotti;
import com.selvolor.R;

public class OutfitPager extends ViewPager {
	private View selectedView;
	private final boolean ready = false;
	protected final String packageName = "com.selvolor.ui";
	
	public OutfitPager(Context context) {
		super(context);
	}

	public OutfitPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPageChangeListener(new OutfitPagerListener(this));
	} // OutfitPager constructor
	
	/**
	 * Compares with the given view's equals; with no selection set, it returns false for any
	 * non-null view.
	 */
	public boolean isSelectedView(View v) {
		return v.equals(selectedView);
	} // isSelectedView
	
	/**
	 * Does nothing until a selected view is set. The position goes through the adapter's getItem,
	 * which wraps it, and a null item (no items) leaves the view unchanged. The adapter must be an
	 * OutfitPagerAdapter and the selected view an StImageView.
	 */
	public void loadThumbnail(int position) {
		if (selectedView != null) {
			OutfitPagerAdapter adapter = (OutfitPagerAdapter) getAdapter();
			ContentValues cv = adapter.getItem(position);
			if (cv != null) {
				Bitmap bitmap = BitmapFactory
								.decodeFile(Clamotti.getInstance()
								.getStorageDir() + "/thumbs/" + 
								cv.getAsString("_id") + ".jpg");				
				StImageView sv = (StImageView) this.selectedView;						
				sv.setImageBitmap(bitmap);
				sv.setPos(cv.getAsString("_id"));
			}
		}
	} // loadThumbnail

	/**
	 * Setting the target fills it at once with the current page's thumbnail.
	 */
	public void setSelectedView(View selectedView) {
		this.selectedView = selectedView;		
		loadThumbnail(getCurrentItem()); // подгрузка thumbnail
	} // setSelectedView
	
	public void updateBackground() {
		int count = getAdapter().getCount();
		setBackgroundResource(R.drawable.twoarr);
		// With fewer than two items the grey arrows background replaces the one set just before;
		// otherwise twoarr stays.
		if (count < 2) {
			setBackgroundResource(R.drawable.twoarrgrey);
		} else {
			getCurrentItem();
		}
	}
} // OutfitPager
