/*
 * Base fragment with two overridable hooks: createPositionMap returns a new empty HashMap, and
 * handleResult ignores its intent.
 */
package com.selvolor.fragment;

import android.content.Intent;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.HashMap;
import java.util.Map;

public class BaseExtrasFragment extends SherlockFragment {

	public Map createPositionMap() {
		return new HashMap();
	}

	public void handleResult(Intent xdata) {
	}

}
