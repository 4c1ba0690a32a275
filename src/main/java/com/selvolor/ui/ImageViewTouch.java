package com.selvolor.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.selvolor.activities.PageCallback;

import java.lang.ref.WeakReference;

public class ImageViewTouch extends a.a.a.a.a.a_2 {

	private WeakReference listener;
	
	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * After the superclass runs, the result of c() is passed on as setLoading(true) or
	 * setLoading(false).
	 */
	@Override
	public void a(float deltaX) {
		super.a(deltaX);
		if (c()) {
			PageCallback l = (PageCallback) listener.get();
			if (l != null)
				l.setLoading(true);
		} else {
			PageCallback l = (PageCallback) listener.get();
			if (l != null)
				l.setLoading(false);
		}
	}
	
	public void setListener(PageCallback listener) {
		// Held weakly so this view does not keep the callback alive. A cleared callback is
		// skipped.
		this.listener = new WeakReference(listener);
	}	  
	
} // ImageViewTouch
