package com.selvolor.harness;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host harness: Robolectric's own TabHost shadow adds tab indicators to the TabHost itself (over the content) and
 * calls the tab listener again for the tab already shown. These empty shadows let Android's TabHost and TabSpec run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * TabSpec needs its own empty shadow as well, or Robolectric's TabSpec shadow would still
	 * stand in for the real one.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
