/*
 * Circle page indicator that keeps its own reference to the pager it is bound to, in a protected
 * field that subclasses can read. The page callbacks pass straight through to the base indicator.
 */
package com.selvolor.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.viewpagerindicator.CirclePageIndicator;

public class SelvolorPagerIndicator extends CirclePageIndicator {
	protected ViewPager pager;
	
	public SelvolorPagerIndicator(Context context) {
		super(context);
	}
	
	public SelvolorPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelvolorPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Delegates unchanged to CirclePageIndicator.
	 */
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		super.onPageScrollStateChanged(state);
	}
	
	@Override
	public void setViewPager(ViewPager view) {
		super.setViewPager(view);
		// Set only after super.setViewPager returns, so it always matches the pager the base class
		// accepted.
		pager = view;
	} // setViewPager
} // SelvolorPagerIndicator
