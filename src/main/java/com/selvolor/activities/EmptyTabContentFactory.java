/*
 * Gives every tab a blank, zero-minimum-size view. The visible tab content is the fragment that
 * BaseActivity attaches to realtabcontent, not this view.
 */
package com.selvolor.activities;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

class EmptyTabContentFactory implements TabHost.TabContentFactory {
	
	final BaseActivity activity;
	
    private final Context context;

	public EmptyTabContentFactory(BaseActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
    }

    /**
     * A new empty view is made for each tag; the tag is not used.
     */
    public View createTabContent(String tag) {
        View v = new View(context);
        v.setMinimumWidth(0);
        v.setMinimumHeight(0);
        return v;
    }
}
