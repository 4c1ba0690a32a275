/*
 * Feeds a pager a fixed number of pages, each a new TrendsImageFragment built for its index and
 * sharing one PageCallback; as a FragmentStatePagerAdapter it may drop off-screen fragments and
 * rebuild them later through getItem.
 */
package com.selvolor.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selvolor.fragment.TrendsImageFragment;

public class FragmentPageAdapter extends FragmentStatePagerAdapter {

	private PageCallback callback;
	private final int pageCount;

	public FragmentPageAdapter(FragmentManager fm, int pageCount,
			PageCallback callback) {
		super(fm);

		this.callback = callback;
		this.pageCount = pageCount;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Fragment getItem(int i) {
		return TrendsImageFragment.newInstance(i, callback);
	}

}
