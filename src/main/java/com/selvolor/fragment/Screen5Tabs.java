/*
 * Hosts a TabHost with three tabs, each showing its own TaxonomyFragment in the realtabcontent
 * container. Switching tabs detaches the old fragment and either attaches or adds the new one.
 * onCreateView builds the tabs and registers their TabInfo by tag. onActivityCreated shows the
 * initial tab and only then starts listening for changes. A fragment already found by tag, such as
 * one restored after recreation, is detached first so that only the current tab's fragment ends up
 * attached.
 */
package com.selvolor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.actionbarsherlock.app.SherlockFragment;
import com.selvolor.R;

import java.util.HashMap;

public class Screen5Tabs extends SherlockFragment implements TabHost.OnTabChangeListener {

	private TabHost tabHost;
	// Tabs by tag
	private HashMap tabsByTag = new HashMap();
	/**
	 * Stays null until the first onTabChanged; switching then detaches nothing.
	 */
	private TabInfo currentTab = null;

	private void attachTab(final Screen5Tabs fa, final TabHost tabHost, final TabHost.TabSpec tabSpec,
			final TabInfo tabInfo) {

		tabSpec.setContent(new DummyTabContentFactory(fa, fa));
		String tag = tabSpec.getTag();

		// Check to see if we already have a fragment for this tag
		tabInfo.fragment = fa.getFragmentManager().findFragmentByTag(tag);

		if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
			FragmentTransaction ft = fa.getFragmentManager().beginTransaction();
			ft.detach(tabInfo.fragment);
			ft.commit();
			// Applies the detach immediately, before the tab is added.
			fa.getFragmentManager().executePendingTransactions();
		}

		tabHost.addTab(tabSpec);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Listener is set after the tabs are added, so building the tabs fires no tab change; the
		// tab they selected is shown by hand.
		onTabChanged(tabHost.getCurrentTabTag());
		tabHost.setOnTabChangedListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.screen5_tabs, null);
		tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
		tabHost.setup();

		TabInfo tabInfo = null;
		TabHost.TabSpec tabSpec = null;

		tabSpec = tabHost.newTabSpec("Tab1").setIndicator("Tab 1");
		tabInfo = new TabInfo(this, "Tab1", TaxonomyFragment.class, savedInstanceState);
		this.attachTab(this, tabHost, tabSpec, tabInfo);
		this.tabsByTag.put(tabInfo.tag, tabInfo);

		tabSpec = tabHost.newTabSpec("Tab2").setIndicator("Tab 2");
		tabInfo = new TabInfo(this, "Tab2", TaxonomyFragment.class, savedInstanceState);
		this.attachTab(this, tabHost, tabSpec, tabInfo);
		this.tabsByTag.put(tabInfo.tag, tabInfo);

		tabSpec = tabHost.newTabSpec("Tab3").setIndicator("Tab 3");
		tabInfo = new TabInfo(this, "Tab3", TaxonomyFragment.class, savedInstanceState);
		this.attachTab(this, tabHost, tabSpec, tabInfo);
		this.tabsByTag.put(tabInfo.tag, tabInfo);

		return rootView;
	}

	@Override
	public void onTabChanged(String tag) {
		TabInfo newTab = (TabInfo) this.tabsByTag.get(tag);

		// Reselecting the current tab, e.g. Tab1 while Tab1 shows, commits no transaction.
		if (currentTab != newTab) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();

			if (currentTab != null && currentTab.fragment != null) {
				ft.detach(currentTab.fragment);
			}

			if (newTab != null) {
				if (newTab.fragment == null) {
					// On the first visit, the fragment is built from its class and saved args and
					// added under its tag, so later lookups by tag find it.
					newTab.fragment = Fragment.instantiate(getActivity(), newTab.clazz.getName(), newTab.args);
					ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
				} else {
					ft.attach(newTab.fragment);
				}
			}

			currentTab = newTab;
			ft.commit();
			// Runs the transaction now rather than later on the main loop, so the new fragment is
			// in place when this returns.
			getFragmentManager().executePendingTransactions();
		}
	}
}
