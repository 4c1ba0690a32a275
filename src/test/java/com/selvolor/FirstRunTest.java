/*
 * Drives a fresh MainActivity through its first-launch import, then checks the saved update stamp
 * and the rows written to the database. It then backdates last_update and launches again to force
 * a second import, and checks that the brand count does not change.
 */
package com.selvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.selvolor.activities.MainActivity;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.harness.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the first launch imports taxonomies, categories and brands (DataService 112) and then shows home. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	/**
	 * Reads the first column of the first row of a single-value query such as count(*), and closes
	 * the cursor before returning.
	 */
	private static int count(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void firstLaunchImportsRawDataThenShowsGuestHome() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull("loading screen while importing", main.findViewById(R.id.preloader));

		// Waits up to 30 seconds, running started services and the main looper, until the home
		// screen's button exists, which marks the end of the import.
		Harness.await(() -> main.findViewById(R.id.screen1_btn2) != null, 30000);

		// The stamp must have 14 characters, the same length as the backdated value written below.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getString("last_update", "").length() == 14);
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		assertEquals(4, count(db, "select count(*) from taxonomies"));
		assertTrue(count(db, "select count(*) from categories where taxonomy_id = 1 and parent_id = 7") > 0);
		assertEquals(9, count(db, "select count(*) from categories where taxonomy_id = 5 and parent_id is null"));
		assertTrue(count(db, "select count(*) from categories where taxonomy_id = 6") > 0);
		assertTrue(count(db, "select count(*) from brands") > 10);
		assertEquals(0, count(db, "select count(*) from categories where name is null"));

		// the import 60 days later leaves one row per brand
		int brands = count(db, "select count(*) from brands");
		// A stamp from the year 2000 makes the next launch treat the data as old and import again,
		// so this checks that a repeated import does not duplicate brands.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("last_update", "01012000000000").commit();
		MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		Harness.await(() -> later.findViewById(R.id.screen1_btn2) != null, 30000);
		assertEquals(brands, count(db, "select count(*) from brands"));
	}
}
