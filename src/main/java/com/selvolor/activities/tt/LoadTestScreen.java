/*
 * Offers to load test data for men or women. Either choice restarts MainActivity with action
 * "load_test" and a "sex" extra of "m" or "w". Closing and both choices all store "testLoaded" =
 * "yes" in the default shared preferences.
 */
package com.selvolor.activities.tt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.selvolor.R;
import com.selvolor.activities.MainActivity;

public class LoadTestScreen extends Activity {

	private void saveTestLoaded() {
		Context context = this;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = settings.edit();
		ed.putString("testLoaded", "yes"); // test loaded
		// commit writes synchronously, so the flag is stored before this returns.
		ed.commit();
	}

	public void closeClick(View v) {
		// finish() only schedules the close, so the preference write below still runs.
		finish();
		saveTestLoaded();
	}

	public void menClick(View v) {
		Intent ourIntent = new Intent(this, MainActivity.class);
		// With CLEAR_TOP, activities above an existing MainActivity are closed so it comes to the
		// top instead of a second copy stacking up.
		ourIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ourIntent.putExtra("action", "load_test");
		ourIntent.putExtra("sex", "m");
		startActivity(ourIntent);
		saveTestLoaded();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_load_test);
	}

	public void womenClick(View v) {
		Intent ourIntent = new Intent(this, MainActivity.class);
		ourIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ourIntent.putExtra("action", "load_test");
		ourIntent.putExtra("sex", "w");
		startActivity(ourIntent);
		saveTestLoaded();
		finish();
	}
}
