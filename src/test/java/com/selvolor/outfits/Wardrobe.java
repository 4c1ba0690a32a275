/*
 * Static helpers for the outfit tests. demo takes the app through its first-run import and then
 * loads the men's demo set, waiting on each stage. count and first each read one value through a
 * new readable handle, binding args as strings.
 */
package com.selvolor.outfits;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvolor.R;
import com.selvolor.activities.MainActivity;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.harness.Harness;
import com.selvolor.harness.StubBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;


/** Set-up for the outfit area tests: the first run's import, then the men's demo wardrobe (DataService 114). */
final class Wardrobe {

	private Wardrobe() {
	}

	static void demo() throws Exception {
		StubBackend.ensureStarted();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first run counts as done once the preloader view is gone. Each wait gives up after
		// 60000 ms.
		Harness.await(() -> main.findViewById(R.id.preloader) == null, 60000);
		Intent intent = new Intent(main, MainActivity.class).putExtra("action", "load_test").putExtra("sex", "m");
		MainActivity loader = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// DataService 114 answers when the whole set is in
		Harness.await(() -> ReflectionHelpers.<Boolean>getField(loader, "mDone"), 60000);
	}

	/**
	 * Expects at least one row, which a count(*) query always gives; the first column is read as
	 * an int.
	 */
	static int count(String sql, String... args) {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	static String first(String sql, String... args) {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		// A query with no rows yields null rather than an exception.
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}
}
