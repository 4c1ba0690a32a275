/*
 * Holds a tab's tag, its fragment class, its creation arguments and a slot for its fragment
 * instance, along with the Screen5Tabs that owns it.
 */
package com.selvolor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

class TabInfo {
		final Screen5Tabs owner;
        String tag;
        Class clazz;
        Bundle args;
        Fragment fragment;
        TabInfo(Screen5Tabs screen5tabs, String tag, Class clazz, Bundle args) {
        	this.owner=screen5tabs;
            this.tag = tag;
            this.clazz = clazz;
            this.args = args;
        }
        /**
         * For tag "news" and class a.B this returns "news:a.B".
         */
        @Override
        public String toString() {
            return tag +":" +clazz.getName();
        }
    }
