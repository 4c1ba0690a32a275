/*
 * Inflates the screen5 layout in onCreate after BaseActivity's own setup; it holds no state.
 */
package com.selvolor.activities;

import android.os.Bundle;

import com.selvolor.R;

/**
 * Displays the screen5 layout only.
 */
public class Screen5 extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen5);
	}
}
