package com.selvolor.ui;

import android.support.v4.view.bs;

class OutfitPagerListener implements bs {
	final OutfitPager pager;
	
	OutfitPagerListener(OutfitPager pager) {
		this.pager = pager;
	}
	
	@Override
	public void a(int position, float offset, int offsetPixels) {}

	@Override
	public void a(int position) {
		// Called with the newly selected position, so the pager refreshes for that page.
		this.pager.updatePage(position);
	}

	@Override
	public void b(int state) {}

};
