/*
 * Serves a ViewPager the fragments from a caller-supplied list, one page per entry in list order.
 */
package com.selvolor.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabsPagerAdapter extends FragmentPagerAdapter {

	final Screen5v3 screen;
	private List fragments;

	public TabsPagerAdapter(Screen5v3 screen, FragmentManager fm, List fragments) {
		super(fm);
		this.screen = screen;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Position indexes the list directly, so it must be below getCount().
		return (Fragment) this.fragments.get(position);
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}
}
