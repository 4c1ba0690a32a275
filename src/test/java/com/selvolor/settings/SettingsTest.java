/*
 * Checks the settings list and the screens it leads to. The list's adapter items are string keys,
 * so click finds a key by value and calls onItemClick with its position. Entries that open screens
 * are checked through the next started activity, and the others through the rows or preferences
 * they change. The language test polls until the background reimport has renamed categories.
 */
package com.selvolor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.ListView;

import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.activities.About;
import com.selvolor.activities.HelpScreen;
import com.selvolor.activities.Settings;
import com.selvolor.activities.Settings_demo;
import com.selvolor.activities.Settings_lang;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.harness.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 12: the settings entries, the language change (DataService 119), About and HelpScreen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static SQLiteDatabase db() {
		return new DatabaseHelper(RuntimeEnvironment.getApplication()).getSharedDb();
	}

	private static String one(String sql, String... args) {
		Cursor c = db().rawQuery(sql, args);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	/**
	 * A key that the list does not offer fails the test with an AssertionError naming that key.
	 */
	private static void click(Settings s, String key) {
		ListView list = (ListView) s.findViewById(R.id.screen_items_ist);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (key.equals(list.getAdapter().getItem(i))) {
				s.onItemClick(list, null, i, i);
				return;
			}
		throw new AssertionError(key + " not listed");
	}

	private static String started(Settings s) {
		return shadowOf(s).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsEntriesDoTheirWork() throws Exception {
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		// Demo rows are marked isdemo 'yes'; both null and 'no' count as the user's own.
		db().execSQL("insert into items (name, isdemo) values ('demo shirt', 'yes'), ('own shirt', null)");
		db().execSQL("insert into outfit (name, isdemo) values ('demo look', 'yes'), ('own look', 'no')");
		click(s, "demo_del");
		// group_concat joins the names that are left, so a single remaining row shows as its bare
		// name.
		assertEquals("own shirt", one("select group_concat(name) from items"));
		assertEquals("own look", one("select group_concat(name) from outfit"));
		assertEquals(s.getString(R.string.demo_deleted), ShadowToast.getTextOfLatestToast());

		click(s, "demo");
		assertEquals(Settings_demo.class.getName(), started(s));
		click(s, "about");
		assertEquals(About.class.getName(), started(s));

		Clamotti app = (Clamotti) s.getApplication();
		// The preference starts at "true", and the list then offers show_empty_cat. Picking it
		// flips the preference and closes the screen.
		assertEquals("true", app.getPreference("hide_empty_cat"));
		click(s, "show_empty_cat");
		assertEquals("false", app.getPreference("hide_empty_cat"));
		assertTrue(s.isFinishing());
		// A fresh list offers the opposite key, hide_empty_cat, because the entry follows the
		// stored value.
		Settings again = Robolectric.buildActivity(Settings.class).setup().get();
		click(again, "hide_empty_cat");
		assertEquals("true", app.getPreference("hide_empty_cat"));
	}

	@Test
	public void languageChangeReimportsNamesInThatLanguage() throws Exception {
		// Category 501 is inserted with an English name so its German rename can be seen. Category
		// 7 comes from the first-run import.
		db().execSQL("insert into categories (_id, taxonomy_id, name, ord) values (501, 5, 'Your style', '01')");
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		click(s, "language");
		Settings_lang lang = Harness.next(s);
		// click accepts lang only because Settings_lang extends Settings, so the same key lookup
		// picks the language code.
		click(lang, "de");
		assertTrue(lang.isFinishing());
		assertEquals("de", ((Clamotti) lang.getApplication()).getLanguage());
		// The reimport goes on after the language screen has finished, so the test polls for up to
		// 30000 ms.
		Harness.await(() -> "Ihr Stil".equals(one("select name from categories where _id = 501")), 30000);
		assertEquals("Oberteile", one("select name from categories where _id = 7"));
	}

	@Test
	public void aboutAndHelpShowTheirText() throws Exception {
		About about = Robolectric.buildActivity(About.class).setup().get();
		String page = shadowOf((WebView) about.findViewById(R.id.web)).getLastLoadData().data;
		assertTrue(page.contains(about.getString(R.string.about)));
		// tosite starts a view intent on the site address, and close finishes the screen.
		about.tosite(null);
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals("http://wardrobe.example/", site.getDataString());
		about.close(null);
		assertTrue(about.isFinishing());

		// HelpScreen renders the HTML passed in the "text" extra.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), HelpScreen.class).putExtra("text", "<p>Tap the camera to add an item.</p>");
		HelpScreen help = Robolectric.buildActivity(HelpScreen.class, in).setup().get();
		assertTrue(shadowOf((WebView) help.findViewById(R.id.web)).getLastLoadData().data.contains("<p>Tap the camera to add an item.</p>"));
	}
}
