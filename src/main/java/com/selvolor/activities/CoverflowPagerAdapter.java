/*
 * Pager adapter with a fixed page count that builds one TrendsImageFragment per position and
 * passes the same PageCallback to every page. FragmentStatePagerAdapter may destroy pages that go
 * off-screen and rebuild them later through getItem.
 */
package com.selvolor.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selvolor.fragment.TrendsImageFragment;

public class CoverflowPagerAdapter extends FragmentStatePagerAdapter {
	private final int count;
	private PageCallback pageSource;

	public CoverflowPagerAdapter(FragmentManager fm, int count, PageCallback pageSource) {
		super(fm);
		this.pageSource = pageSource;
		this.count = count;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Fragment getItem(int position) {
		return TrendsImageFragment.newInstance(position, pageSource);
	}
}
