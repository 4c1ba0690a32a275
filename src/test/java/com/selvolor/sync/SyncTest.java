/*
 * Runs real syncs against StubBackend and checks what a second install receives and how edits and
 * deletions settle. A single Robolectric app plays both installs. leave saves the user's rows,
 * preferences and image folders and clears them; swap restores a saved set and puts the current
 * one aside, so only the imported categories are shared. Each sync goes through the app's own
 * screens and counts as done only when its notification appears. count turns a from-clause into a
 * count(*) query.
 */
package com.selvolor.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.activities.Account;
import com.selvolor.activities.MainActivity;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;
import com.selvolor.db.Outfit;
import com.selvolor.harness.Harness;
import com.selvolor.harness.StubBackend;
import com.utils.common.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 11: sync (15999) through Account -> synchronize -> SyncDialogFragment; a second install receives the data. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	Clamotti app;
	DatabaseHelper helper;

	@Before
	public void firstRun() throws Exception {
		// Every test starts from a finished first run, with the categories imported and nobody
		// logged in.
		StubBackend.ensureStarted();
		app = (Clamotti) RuntimeEnvironment.getApplication();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Harness.await(() -> main.findViewById(R.id.preloader) == null, 60000);
		helper = new DatabaseHelper(app);
	}

	/** Registers (api.reg.json) or logs in (api.login.json) and keeps login, pwd and token as Account_login does. */
	void logIn(String url, String email) throws Exception {
		// Registration and login are the same POST of email and pwd. Only the url differs, and the
		// token from the JSON reply is saved next to them.
		JSONObject r = new HttpRequest(url).addParam("email", email).addParam("pwd", "secret1").usePost().execute().asJsonObject();
		app.savePreference("login", email);
		app.savePreference("pwd", "secret1");
		app.savePreference("token", r.getString("token"));
	}

	/** Account -> synchronize -> confirm; waits for the "sync finished" notification. */
	void sync() throws Exception {
		Account account = Robolectric.buildActivity(Account.class).setup().get();
		// Position 1 of the Account list is the synchronize entry. The click passes no view.
		sync(() -> ((ListView) account.findViewById(R.id.screen_items_ist)).performItemClick(null, 1, 1));
	}

	void sync(Runnable open) throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing earlier notifications makes a count of one mean this sync's own.
		nm.cancelAll();
		open.run();
		Harness.settle(100);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits up to 60000 ms. A notification with any other text fails the assertion that
		// follows.
		Harness.await(() -> shadowOf(nm).size() == 1, 60000);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.sync_finished), shadowOf(n).getContentText().toString());
	}

	String cat(String sql) {
		// The Item record only serves as a way to run the query; the first row's _id comes back.
		return helper.createRecord("Item").queryFirst(sql, null).getAsString("_id");
	}

	Item newItem(String name, int colour) throws Exception {
		// A 600 by 600 single-colour bitmap is saved under photos as a JPEG at quality 90, and it
		// becomes the item's picture.
		Bitmap b = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		File photo = new File(app.getStorageDir(), "photos/" + name + ".jpg");
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// step0 and step2 each name one category. These two give the received item its two
		// items_taxonomy rows.
		JSONObject form = new JSONObject().put("name", name).put("description", name + " desc").put("rating", "4")
				.put("label", "Acme").put("image", photo.getPath()).put("iswish", "no")
				.put("step0", cat("select _id from categories where taxonomy_id = 1 and parent_id is null"))
				.put("step2", new JSONArray().put(cat("select _id from categories where taxonomy_id = 2")))
				.put("step3", new JSONArray()).put("step4", new JSONArray());
		Item item = (Item) helper.createRecord("Item");
		item.applyJsonFields(form);
		item.saveThumbnail(app);
		item.put("created", app.getDateFormat().format(new Date()));
		item.save();
		return item;
	}

	int count(String sql, String... args) {
		// Callers pass everything after from, such as a table with a where clause or a join, and
		// args bind to its placeholders.
		return Integer.parseInt(helper.createRecord("Item").queryFirst("select count(*) as n from " + sql, args).getAsString("n"));
	}

	/**
	 * The user's own tables, copied and emptied whenever an install is put aside. Categories are
	 * left out because both installs import the same ones.
	 */
	static final String[] TABLES = {"items", "items_taxonomy", "outfit", "outfit_items", "calendar", "suitcase", "suitcase_name",
			"profile_categories", "trends_image_favorites", "deletions"};

	/** One install's own state: its rows, preferences and files (the imported categories are the same on each). */
	static class Install {
		Map<String, List<ContentValues>> rows = new HashMap<>();
		Map<String, ?> prefs;
		File files;
	}

	/** Puts this install aside and leaves a fresh one (no rows of the user, no login, no files). */
	@SuppressWarnings("unchecked")
	Install leave() throws Exception {
		Install i = new Install();
		// The image folders are moved, not copied, into a new temporary directory.
		i.files = Files.createTempDirectory("install").toFile();
		for (String t : TABLES) {
			// select * keeps each row's _id, so a restored row gets back its old id and the links
			// between tables still hold.
			i.rows.put(t, helper.createRecord("Item").queryAll("select * from " + t));
			helper.getSharedDb().delete(t, null, null);
		}
		i.prefs = new HashMap<>(PreferenceManager.getDefaultSharedPreferences(app).getAll());
		// the fresh install has had its first run: the imported categories and last_update stay
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().putString("last_update", (String) i.prefs.get("last_update")).commit();
		// A folder that does not exist leaves nothing to move, and the loop goes on.
		for (String d : new String[] {"thumbs", "outfits", "photos"})
			new File(app.getStorageDir(), d).renameTo(new File(i.files, d));
		return i;
	}

	/** Switches to the install put aside. */
	Install swap(Install other) throws Exception {
		// The current install is saved and cleared first, so the rows below go into empty tables.
		Install mine = leave();
		for (String t : TABLES)
			for (ContentValues row : other.rows.get(t))
				helper.getSharedDb().insert(t, null, row);
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
		// Every preference comes back as a string through String.valueOf, whatever type it was
		// saved with.
		for (Map.Entry<String, ?> p : other.prefs.entrySet())
			e.putString(p.getKey(), String.valueOf(p.getValue()));
		e.commit();
		for (String d : new String[] {"thumbs", "outfits", "photos"})
			new File(other.files, d).renameTo(new File(app.getStorageDir(), d));
		return mine;
	}

	@Test
	public void secondInstallReceivesTheWardrobeAndDeletionsPassBothWays() throws Exception {
		// A new address on each run keeps StubBackend from finding an earlier account.
		String email = "sync" + System.nanoTime() + "@example.org";
		logIn("https://wardrobe.example/api.reg.json", email);
		Item shirt = newItem("Shirt", Color.BLUE);
		Item jeans = newItem("Jeans", Color.RED);
		Outfit outfit = (Outfit) helper.createRecord("Outfit");
		Map<String, String> slots = new HashMap<>();
		// Slots map slot keys to local row ids: the shirt goes in slot 2 and the jeans in slot 5.
		slots.put("2", "" + shirt.rowId);
		slots.put("5", "" + jeans.rowId);
		outfit.setSlots(slots);
		outfit.put("name", "Office");
		outfit.put("description", "");
		outfit.put("rating", "3");
		outfit.save();
		outfit.saveCollage(app);
		outfit.updateModified();
		Date day = new Date();
		// The shirt and the outfit are both put on this day, which the second install later sees
		// as two calendar rows.
		shirt.addToCalendar(day);
		outfit.scheduleOnDate(day);
		ContentValues v = new ContentValues();
		v.put("name", "Holiday");
		long trip = helper.getSharedDb().insert("suitcase_name", null, v);
		v = new ContentValues();
		v.put("item_id", jeans.rowId);
		v.put("sn_id", trip);
		v.put("checker", "1");
		helper.getSharedDb().insert("suitcase", null, v);
		// The suitcase, the profile answer and the favourite each get a timestamp preference set
		// to the same day.
		app.savePreference("suitcaseUpdated", app.getDateTimeFormat().format(day));
		String answer = cat("select _id from categories where taxonomy_id = 5 and parent_id is not null");
		v = new ContentValues();
		v.put("cat_id", answer);
		// The answer's parent is looked up so the row names both the question group and its chosen
		// child.
		v.put("parent_id", helper.createRecord("Item").queryFirst("select parent_id as _id from categories where _id = ?", new String[] {answer}).getAsString("_id"));
		helper.getSharedDb().insert("profile_categories", null, v);
		app.savePreference("profileUpdated", app.getDateTimeFormat().format(day));
		v = new ContentValues();
		String fav = "https://images.example/fashion/i/trends/1/1-1.png";
		v.put("url", fav);
		helper.getSharedDb().insert("trends_image_favorites", null, v);
		app.savePreference("favoritesUpdated", app.getDateTimeFormat().format(day));

		sync();
		// After the first sync, every item and outfit has a syncid.
		assertEquals(0, count("items where syncid is null or syncid = ''"));
		assertEquals(0, count("outfit where syncid is null or syncid = ''"));
		// Reloading puts the syncids from the database into these objects, because the lookups on
		// the second install use them.
		shirt.findById(shirt.rowId);
		outfit.findById(outfit.rowId);

		Install first = leave();
		// Logs in to the same account, this time through the login address, on an install with no
		// rows, login or files.
		logIn("https://shop.example/api.login.json", email);
		sync();
		// The received shirt is looked up by syncid, because its local _id on this install can
		// differ.
		Item got = ((Item) helper.createRecord("Item")).findBySyncId((String) shirt.get("syncid"));
		assertNotNull(got);
		assertEquals("Shirt", got.get("name"));
		assertEquals("Shirt desc", got.get("description"));
		String gotId = (String) got.get("_id");
		assertEquals(2, count("items_taxonomy where item_id = ?", gotId));
		assertTrue(new File(app.getStorageDir(), "thumbs/" + gotId + ".jpg").length() > 1000);
		assertEquals(2, count("items"));
		Outfit gotOutfit = (Outfit) ((Outfit) helper.createRecord("Outfit")).loadFirst("select * from outfit where syncid = ?",
				new String[] {(String) outfit.get("syncid")});
		assertEquals("Office", gotOutfit.get("name"));
		gotOutfit.rowId = Long.valueOf((String) gotOutfit.get("_id"));
		// Slot 2 now holds the second install's own id for the shirt, not the first install's.
		assertEquals(gotId, gotOutfit.getSlots().get("2"));
		assertTrue(new File(app.getStorageDir(), "outfits/" + gotOutfit.rowId + ".jpg").exists());
		assertEquals(2, count("calendar"));
		assertEquals(1, count("suitcase s, suitcase_name n where s.sn_id = n._id and n.name = 'Holiday' and s.checker = '1'"));
		assertEquals(1, count("profile_categories where cat_id = ?", answer));
		assertEquals(1, count("trends_image_favorites where url = ?", fav));

		// the second install deletes the outfit, the first one the shirt: each loses on its next sync what the other deleted
		gotOutfit.recordDeletion();
		// The deletion is recorded before the outfit is removed locally, and the first install
		// loses the outfit on its next sync.
		gotOutfit.deleteOutfit(app);
		sync();
		Install second = swap(first);
		shirt.recordDeletion();
		shirt.deleteImages(app);
		sync();
		// The first install has lost the outfit, and its own recorded deletion is cleared once
		// synced.
		assertEquals(0, count("outfit"));
		assertEquals(0, count("deletions"));
		swap(second);
		sync();
		// Back on the second install, the shirt the first one deleted is gone and the jeans
		// remain.
		assertEquals(0, count("items where name = 'Shirt'"));
		assertEquals(1, count("items where name = 'Jeans'"));
		assertEquals(0, count("deletions"));
	}

	/** Compare rules: the newer side wins for items, outfits and the calendar; never-synced deletions stay local; the menu offers sync once logged in. */
	@Test
	public void newerSideWinsEachWay() throws Exception {
		String email = "rules" + System.nanoTime() + "@example.org";
		logIn("https://wardrobe.example/api.reg.json", email);
		Item shirt = newItem("Shirt", Color.BLUE);
		shirt.addToCalendar(new Date());
		Outfit outfit = (Outfit) helper.createRecord("Outfit");
		outfit.setSlots(new HashMap<>(java.util.Collections.singletonMap("2", "" + shirt.rowId)));
		outfit.put("name", "Office");
		outfit.save();
		outfit.updateModified();
		// The draft is deleted before it ever syncs, and no deletion is left behind for it.
		Item draft = newItem("Draft", Color.GREEN);
		draft.recordDeletion();
		draft.deleteImages(app);
		sync();
		assertEquals(0, count("deletions"));
		// edited here after the sync, but before the other install's later edit: that one wins
		Thread.sleep(1100);
		// Reloading gives the shirt its syncid from the sync before the rename is stamped.
		shirt.findById(shirt.rowId);
		shirt.put("name", "Shirt (first)");
		shirt.updateModified();
		Install first = leave();

		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		MenuBuilder menu = new MenuBuilder(home);
		home.onPrepareOptionsMenu(menu);
		// Before login the menu has no sync entry; preparing it again after login adds one.
		assertNull("no sync for guests", menu.findItem(R.id.menu_sync));
		logIn("https://shop.example/api.login.json", email);
		home.onPrepareOptionsMenu(menu);
		sync(() -> home.onOptionsItemSelected(menu.findItem(R.id.menu_sync)));
		// The new install gets only the shirt, under its synced name. The draft never left, and
		// the later rename was not synced.
		assertEquals(1, count("items"));
		assertEquals(1, count("items where name = 'Shirt'"));
		assertEquals(1, count("calendar"));
		// Each pause of 1100 ms puts the next edit at least a second after the one before, so the
		// second install's edits are the newest.
		Thread.sleep(1100);
		Item mine = (Item) ((Item) helper.createRecord("Item")).loadFirst("select * from items", null);
		mine.rowId = Long.valueOf((String) mine.get("_id"));
		mine.put("name", "Shirt (worn)");
		mine.updateModified();
		// A second calendar entry, 86400000 ms (one day) before now.
		mine.addToCalendar(new Date(System.currentTimeMillis() - 86400000L));
		Outfit theirs = (Outfit) ((Outfit) helper.createRecord("Outfit")).loadFirst("select * from outfit", null);
		theirs.rowId = Long.valueOf((String) theirs.get("_id"));
		theirs.put("name", "Office (worn)");
		theirs.updateModified();
		sync();

		swap(first);
		sync();
		// The first install takes the newer name but keeps its own _id for the shirt. It also
		// gains the new calendar entry and keeps the renamed outfit's link to the shirt.
		assertEquals(1, count("items where name = 'Shirt (worn)' and _id = ?", "" + shirt.rowId));
		assertEquals(2, count("calendar where item_id = ?", "" + shirt.rowId));
		assertEquals(1, count("outfit o, outfit_items i where o._id = i.outfit_id and o.name = 'Office (worn)' and i.item_id = ?", "" + shirt.rowId));
	}
}
