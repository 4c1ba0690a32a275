/*
 * Pager adapter with a fixed page count that builds each NewsDetailFragment from its position
 * alone. FragmentStatePagerAdapter may rebuild pages through getItem after they go off-screen.
 */
package com.selvolor.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selvolor.fragment.NewsDetailFragment;

public class NewsPagerAdapter extends FragmentStatePagerAdapter {
	private final int count;

	public NewsPagerAdapter(FragmentManager fm, int count) {
		super(fm);

		this.count = count;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Fragment getItem(int position) {
		return NewsDetailFragment.newInstance(position);
	}
}
