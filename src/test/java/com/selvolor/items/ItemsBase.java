package com.selvolor.items;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import com.selvolor.R;
import com.selvolor.activities.MainActivity;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.harness.Harness;
import com.selvolor.harness.StubBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** What the closet and item tests share: the first run, the other apps' answers, DB reads, screenshots. */
abstract class ItemsBase {

	/** Starts the app as a user would and waits for the first-run import. */
	static MainActivity firstRun() throws Exception {
		// Started before MainActivity, so the first-run import has a backend to reach.
		StubBackend.ensureStarted();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The preloader view is gone once the import ends. Up to two minutes are allowed for this.
		Harness.await(() -> main.findViewById(R.id.preloader) == null, 120000);
		return main;
	}

	/** The demo wardrobe (job 4's path: MainActivity action=load_test, DataService 114): 13 items, 4 outfits. */
	static MainActivity loadDemo() throws Exception {
		MainActivity main = firstRun();
		Intent load = new Intent(main, MainActivity.class).putExtra("action", "load_test").putExtra("sex", "w");
		MainActivity m = Robolectric.buildActivity(MainActivity.class, load).setup().get();
		// The wait ends only when both hold: the preloader is gone and all 13 demo items are
		// stored. Either one can happen first.
		Harness.await(() -> m.findViewById(R.id.preloader) == null && "13".equals(one("select count(*) from items")), 120000);
		return m;
	}

	/** The "name" of each row an adapter view shows. */
	static String names(android.widget.AdapterView<?> l) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < l.getCount(); i++)
			s.append(i == 0 ? "" : ",").append(((Map<?, ?>) l.getItemAtPosition(i)).get("name"));
		return s.toString();
	}

	/** A picture of one colour, as a camera or gallery would leave it. */
	static File picture(File f, int color) throws Exception {
		// Creates the target folder first, since it may not exist yet.
		f.getParentFile().mkdirs();
		// An 800x600 picture filled with one colour.
		Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** Another app answers the last activity started for a result; returns that request. */
	static Intent reply(Activity a, int resultCode, Intent data) {
		// Takes the next started intent off the queue, so each reply uses up exactly one request.
		Intent request = shadowOf(a).getNextStartedActivity();
		Harness.answer(a, resultCode, data);
		return request;
	}

	/** Hands the finished child's result back to the activity that started it for a result. */
	static void back(Activity parent, Activity child) {
		// The child must already have set its result. The code and data are read from its shadow.
		Harness.answer(parent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Taps the row of an adapter view whose map value under key equals value. */
	static void tapRow(ListView l, String key, String value) {
		for (int i = 0; i < l.getCount(); i++)
			if (value.equals(String.valueOf(((Map<?, ?>) l.getItemAtPosition(i)).get(key)))) {
				l.performItemClick(null, i, l.getItemIdAtPosition(i));
				return;
			}
		throw new AssertionError("no row " + key + "=" + value);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static SQLiteDatabase db() {
		return new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
	}

	static String one(String sql, String... args) {
		Cursor c = db().rawQuery(sql, args);
		// Returns the first column of the first row, or null when there is no row.
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}
}
