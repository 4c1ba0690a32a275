package com.selvolor.activities;

import android.content.Intent;
import android.os.Bundle;

import com.selvolor.R;

/**
 * Displays the screen5 layout only; the intent is read but not used.
 */
public class Screen5 extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen5);

		Intent intent = getIntent();

	}
}
