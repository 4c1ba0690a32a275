package com.selvolor.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.selvolor.activities.PageCallback;

import java.lang.ref.WeakReference;

public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {

	private WeakReference listener;
	
	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * After each zoom step the pager is told whether it may swipe: setSwipeEnabled(true) while the
	 * picture is not zoomed in past the scale it opened at (1), setSwipeEnabled(false) while it is (it pans).
	 */
	@Override
	public void onZoom(float scale) {
		super.onZoom(scale);
		if (scale <= 1f) {
			PageCallback l = (PageCallback) listener.get();
			if (l != null)
				l.setSwipeEnabled(true);
		} else {
			PageCallback l = (PageCallback) listener.get();
			if (l != null)
				l.setSwipeEnabled(false);
		}
	}
	
	public void setListener(PageCallback listener) {
		// Held weakly so this view does not keep the callback alive. A cleared callback is
		// skipped.
		this.listener = new WeakReference(listener);
	}	  
	
} // ImageViewTouch
