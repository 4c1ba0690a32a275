/*
 * ViewPager whose swiping can be switched off at run time. When it is off, the pager neither
 * intercepts touches from its children nor handles drags itself, so children receive the whole
 * gesture. Swiping starts enabled.
 */
package com.selvolor.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DisViewPager extends ViewPager {

	  private boolean swipeEnabled = true;

	  public DisViewPager(Context context) {
	    super(context);
	  }

	  public DisViewPager(Context context, AttributeSet attrs) {
	    super(context, attrs);
	  }

	  @Override
	  public boolean onInterceptTouchEvent(MotionEvent event) {
	    // Returning false leaves the gesture with the child under the finger.
	    if (swipeEnabled) {
	      return super.onInterceptTouchEvent(event);
	    } else {
	      return false;
	    }
	  }

	  @Override
	  public boolean onTouchEvent(MotionEvent event) {
	    // With swiping off, a drag no child takes is not handled by the pager either.
	    return swipeEnabled && super.onTouchEvent(event);
	  }

	  /**
	   * Takes effect from the next touch event; the current page is not changed.
	   */
	  public void setSwipe(boolean swipeEnabled) {
	    this.swipeEnabled = swipeEnabled;
	  }
	  
	  public boolean isSwipeEnabled() {
		  return this.swipeEnabled;
	  }

} // DisViewPager
