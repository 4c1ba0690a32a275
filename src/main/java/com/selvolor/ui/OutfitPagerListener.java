/*
 * Page-change listener that asks its OutfitPager to load the thumbnail for each newly selected
 * page and ignores scroll events.
 */
package com.selvolor.ui;

import android.support.v4.view.ViewPager;

class OutfitPagerListener implements ViewPager.OnPageChangeListener {
	final OutfitPager pager;
	
	OutfitPagerListener(OutfitPager pager) {
		this.pager = pager;
	}
	
	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		this.pager.loadThumbnail(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

};
