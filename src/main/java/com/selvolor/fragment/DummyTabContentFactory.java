/*
 * Gives a TabHost an empty, zero-size View for every tab, so tabs carry no content of their own;
 * the Screen5Tabs reference is only stored.
 */
package com.selvolor.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabHost;

class DummyTabContentFactory implements TabHost.TabContentFactory {
        private final Fragment fragment;
		final Screen5Tabs owner;
        
        public DummyTabContentFactory(Screen5Tabs screen5tabs, Fragment fragment) {
        	this.owner=screen5tabs;
        	this.fragment = fragment;
        }

        /**
         * The fragment must be attached, because getActivity supplies the view's context; the tag
         * is not used.
         */
        public View createTabContent(String tag) {
            View v = new View(this.fragment.getActivity());
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
}
