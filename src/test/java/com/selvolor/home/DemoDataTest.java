/*
 * Drives the demo-wardrobe load end to end against the backend StubBackend starts. It chooses
 * women from the guest home and checks the rows and picture files written. It then answers the
 * registration offer three ways, loads the men's wardrobe from the demo settings list, and finally
 * repeats that load with every network disconnected. query and assertPictures read the app's own
 * database and storage directory. load checks that a loading screen is shown, then waits for the
 * pager home.
 */
package com.selvolor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.activities.Account_login;
import com.selvolor.activities.Account_subscribe;
import com.selvolor.activities.MainActivity;
import com.selvolor.activities.Settings_demo;
import com.selvolor.activities.tt.LoadTestScreen;
import com.selvolor.activities.tt.WantReg;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.harness.Harness;
import com.selvolor.harness.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Job 4: demo wardrobes for women and men come from the server with their pictures; then registration is offered. */
@RunWith(RobolectricTestRunner.class)
public class DemoDataTest {

	/**
	 * Joins the first column of every row with commas, e.g. two rows 3 and 5 give "3,5"; no rows
	 * give "".
	 */
	static String query(String sql) {
		SQLiteDatabase db = new DatabaseHelper(Clamotti.getInstance()).getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		StringBuilder out = new StringBuilder();
		while (c.moveToNext())
			out.append(out.length() == 0 ? "" : ",").append(c.getString(0));
		c.close();
		return out.toString();
	}

	/** The demo load a MainActivity was started for: loading screen, 114, then the pager home. */
	static MainActivity load(MainActivity main) throws Exception {
		// Checked before waiting: the loading screen must already be up when the activity is
		// returned.
		assertNotNull(main.findViewById(R.id.preloader));
		// Waits up to 60 seconds for the pager home to appear.
		Harness.await(() -> main.findViewById(R.id.screen2pager) != null, 60000);
		return main;
	}

	/**
	 * Every item row needs a decodable thumbs/<id>.jpg and every outfit a non-empty
	 * outfits/<id>.jpg under the app's storage directory.
	 */
	static void assertPictures(String items) {
		String dir = Clamotti.getInstance().getStorageDir();
		for (String id : query("select _id from " + items).split(","))
			assertNotNull("thumbnail " + id, BitmapFactory.decodeFile(dir + "/thumbs/" + id + ".jpg"));
		for (String id : query("select _id from outfit").split(","))
			assertTrue("collage " + id, new File(dir + "/outfits/" + id + ".jpg").length() > 0);
	}

	@Test
	public void demoWardrobesLoadWithPicturesThenRegistrationIsOffered() throws Exception {
		StubBackend.ensureStarted();
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The guest home's button appears only once the first-run import is done.
		Harness.await(() -> first.findViewById(R.id.screen1_btn2) != null, 60000);
		first.freeClick(null);
		LoadTestScreen offer = Harness.next(first);
		offer.womenClick(null);
		MainActivity women = load(Harness.next(offer));

		// Counts the women's demo data must produce: 13 non-wish items, 98 category links, 4
		// outfits holding 17 item rows.
		assertEquals("13", query("select count(*) from items where isdemo = 'yes' and iswish = 'no'"));
		assertEquals("Breton top", query("select name from items order by _id limit 1"));
		assertEquals("98", query("select count(*) from items_taxonomy"));
		assertEquals("4", query("select count(*) from outfit where isdemo = 'yes'"));
		assertEquals("17", query("select count(*) from outfit_items"));
		assertPictures("items");

		// A guest who has not answered the offer is sent on to WantReg after the load.
		WantReg reg = Harness.next(women);
		reg.loginClick(null);
		assertEquals(Account_login.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		// Each answer is tried on a fresh WantReg, so one screen's finish does not hide the next
		// button's effect.
		WantReg yes = Robolectric.buildActivity(WantReg.class).setup().get();
		yes.yesClick(null);
		assertEquals(Account_subscribe.class.getName(), shadowOf(yes).getNextStartedActivity().getComponent().getClassName());
		WantReg close = Robolectric.buildActivity(WantReg.class).setup().get();
		close.closeClick(null);
		assertTrue(close.isFinishing());
		// Closing stores "yes" in wantRegTT, which is why no offer follows the men's load below.
		assertEquals("yes", Clamotti.getInstance().getPreference("wantRegTT"));

		Settings_demo settings = Robolectric.buildActivity(Settings_demo.class).setup().get();
		settings.onItemClick(null, null, 0, 0);
		MainActivity men = load(Harness.next(settings));
		// Totals now cover both wardrobes: outfits rise from 4 to 7, outfit-item rows from 17 to
		// 31, and category links from 98 to 192.
		assertEquals("25", query("select count(*) from items where isdemo = 'yes'"));
		assertEquals("7", query("select count(*) from outfit"));
		assertEquals("192,31", query("select count(*) from items_taxonomy union all select count(*) from outfit_items"));
		assertEquals("1", query("select count(*) from items where name = 'Oxford shirt'"));
		assertPictures("items");
		assertNull("offer answered: not shown again", shadowOf(men).getNextStartedActivity());

		// offline: the load says so instead of passing for a loaded wardrobe
		for (NetworkInfo n : ((ConnectivityManager) men.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
			shadowOf(n).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		// Same list entry again, now with every network marked disconnected.
		settings.onItemClick(null, null, 0, 0);
		load(Harness.next(settings));
		// Lets the main looper run so the error dialog is shown before it is read.
		Harness.settle(100);
		assertEquals(men.getString(R.string.no_internet_connection), String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
	}
}
