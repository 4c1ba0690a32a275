/*
 * Holds one tab's tag, fragment class and arguments, plus the fragment once BaseActivity finds or
 * creates it. onTabChanged creates the fragment on first selection and then reattaches the same
 * instance.
 */
package com.selvolor.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

class TabInfo {
	final BaseActivity activity;
	String tag;
    Class fragmentClass;
    Bundle args;
    /**
     * Null until addTab finds a restored fragment or onTabChanged creates one.
     */
    public Fragment fragment;

    TabInfo(BaseActivity activity, String tag, Class clazz, Bundle args) {
        this.activity = activity;
    	this.tag = tag;
        fragmentClass = clazz;
        this.args = args;
    }

}
