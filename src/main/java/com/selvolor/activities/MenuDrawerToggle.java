package com.selvolor.activities;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Drawer toggle that rebuilds the options menu whenever the drawer finishes opening or closing.
 */
class MenuDrawerToggle extends ActionBarDrawerToggle {
	
	final BaseActivity activity;

	MenuDrawerToggle(BaseActivity activity, Activity activity2, DrawerLayout drawerLayout,
			int drawerImageRes, int open_desc, int close_desc) {
		super(activity2, drawerLayout, drawerImageRes, open_desc, close_desc);
		this.activity = activity;
	}

	/** Called when a drawer has settled in a completely closed state. */
	@Override
	public void onDrawerClosed(View view) {
		// The menu is rebuilt against the drawer's new state.
		activity.invalidateOptionsMenu(); // creates call to
										// onPrepareOptionsMenu()
	}

	/** Called when a drawer has settled in a completely open state. */
	@Override
	public void onDrawerOpened(View drawerView) {
		activity.invalidateOptionsMenu(); // creates call to
										// onPrepareOptionsMenu()
	}
}
