/*
 * Exercises the wish list and the wish detail screen under Robolectric, with wishes made the way
 * the app makes them. A photo file is written where the camera step puts it, then Screen4's wish
 * step saves the name and description. The tests read the database back through Item records,
 * follow started activities through Harness.next or the started intents, and feed location fixes
 * with Harness.locate. The first test covers the list's date text, the detail's actions, editing,
 * deleting through a dialog and a later fix. The second covers the name and date sorts and turning
 * a wish into a closet item.
 */
package com.selvolor.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.activities.Screen4;
import com.selvolor.activities.Screen_wish;
import com.selvolor.activities.Wish;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;
import com.selvolor.harness.Harness;
import com.selvolor.ui.SortButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Job 31: the wish list with its sorts, and the wish's actions. */
@RunWith(RobolectricTestRunner.class)
public class WishTest {

	/**
	 * Casts the application to the app's own class, which gives access to its storage directory
	 * and date format.
	 */
	private static Clamotti app() {
		return (Clamotti) RuntimeEnvironment.getApplication();
	}

	/** Makes a wish the app's way: a photo, then Screen4 with iswish, name and description. */
	private static String makeWish(String name) throws Exception {
		// where the camera step puts it
		File photo = new File(app().getStorageDir() + "/photos/" + name.replace(' ', '_') + ".jpg");
		// A one-colour 400x300 JPEG at quality 90 is enough for Screen4 to take as the wish's
		// picture.
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF2F4858);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Screen4 s4 = Robolectric.buildActivity(Screen4.class, new Intent(app(), Screen4.class)
				.putExtra("iswish", true).putExtra("imgpath", photo.getPath())).setup().get();
		((EditText) s4.findViewById(R.id.screen4fields_text_name)).setText(name);
		((EditText) s4.findViewById(R.id.screen4fields_text_desc)).setText("for " + name);
		// Called directly with no view, as the button's click would call it, to save the wish.
		s4.doitWish(null);
		Item item = (Item) new DatabaseHelper(app()).createRecord("Item");
		// Reads the new row's id by name, so names must be unique within a test; the id is
		// returned as a string because the screens pass item_id as a string extra.
		return String.valueOf(item.loadFirst("select * from items where name = ?", new String[] { name }).get("_id"));
	}

	/**
	 * Returns the names in the list's display order, for comparing sorts.
	 */
	private static List<String> names(Wish wish) {
		ListView lv = (ListView) wish.findViewById(R.id.screen_items_ist);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add((String) ((Map<?, ?>) lv.getAdapter().getItem(i)).get("name"));
		return out;
	}

	/**
	 * Looks the item up by id; a null result means it was deleted.
	 */
	private static Item item(String id) {
		return (Item) ((Item) new DatabaseHelper(app()).createRecord("Item")).findById(id);
	}

	@Test
	public void wishListOpensTheWishAndItsActions() throws Exception {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled before the wish is made and the fix is fed only
		// afterwards, so the position must reach a wish that already exists.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		String id = makeWish("Blue scarf");
		Harness.locate(LocationManager.NETWORK_PROVIDER, 48.137, 11.575, 30);

		Wish wish = Robolectric.buildActivity(Wish.class).setup().get();
		assertEquals(List.of("Blue scarf"), names(wish));
		String added = (String) ((Map<?, ?>) ((ListView) wish.findViewById(R.id.screen_items_ist)).getAdapter().getItem(0)).get("date");
		// The date column is the wish-added string with its #1# placeholder replaced by today in
		// the app's date format.
		assertEquals(wish.getString(R.string.wish_added_str).replace("#1#", app().getDateFormat().format(new java.util.Date())), added);
		((ListView) wish.findViewById(R.id.screen_items_ist)).performItemClick(null, 0, 0);
		Screen_wish detail = Harness.next(wish);
		assertEquals("Blue scarf", ((TextView) detail.findViewById(R.id.tvValue)).getText().toString());
		assertNotNull("thumbnail", ((android.widget.ImageView) detail.findViewById(R.id.ivImg)).getDrawable());

		// map: the place the wish was made
		assertTrue(detail.findViewById(R.id.show_map).isEnabled());
		// The map intent carries the position as a string, together with the item id.
		detail.showMap(null);
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals("48.137", map.getStringExtra("locLat"));
		assertEquals(id, map.getStringExtra("item_id"));

		detail.suitcaseClick(null);
		assertEquals(id, shadowOf(detail).getNextStartedActivity().getStringExtra("item_id"));
		detail.outfitClick(null);
		Intent outfit = shadowOf(detail).getNextStartedActivity();
		// The outfit action flags the item with item_to_out.
		assertTrue(outfit.getBooleanExtra("item_to_out", false));
		detail.imageClick(null);
		// Strips any package part from the component's class name, keeping the simple name.
		assertEquals("Screen_item_image", shadowOf(detail).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
		detail.shareClick(null);
		// Sharing starts a chooser whose wrapped intent holds the subject and the picture file.
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Blue scarf", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());

		// edit: Screen4's wish step returns, the detail shows the new name
		detail.editClick(null);
		Intent edit = shadowOf(detail).getNextStartedActivity();
		// The edit intent is started by hand, because Robolectric only records started intents and
		// does not launch them.
		ActivityController<Screen4> s4 = Robolectric.buildActivity(Screen4.class, edit).setup();
		assertEquals("Blue scarf", ((EditText) s4.get().findViewById(R.id.screen4fields_text_name)).getText().toString());
		((EditText) s4.get().findViewById(R.id.screen4fields_text_name)).setText("Navy scarf");
		s4.get().doitWish(null);
		assertTrue(s4.get().isFinishing());
		// Resuming the detail makes it read the wish again, which is how the new name appears.
		detail.onResume();
		assertEquals("Navy scarf", ((TextView) detail.findViewById(R.id.tvValue)).getText().toString());
		// Editing keeps the item a wish.
		assertEquals("yes", item(id).get("iswish"));

		// A second wish, made before the delete, is the one that should receive the later fix.
		String cap = makeWish("Red cap");
		// delete through its dialog: cancel keeps the wish, confirm removes it and closes the screen
		for (int which : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			// Runs once with cancel and then with confirm; cancel comes first so the wish still
			// exists for the confirm pass, and each pass reopens the dialog.
			detail.delClick(null);
			// Lets the dialog fragment's transaction and the click handlers run on the main
			// looper.
			Harness.settle(100);
			AlertDialog dialog = (AlertDialog) ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("DeleteDialog")).getDialog();
			dialog.getButton(which).performClick();
			Harness.settle(100);
			// Only the confirm button deletes the item and finishes the screen.
			assertEquals(which == DialogInterface.BUTTON_POSITIVE, item(id) == null);
			assertEquals(which == DialogInterface.BUTTON_POSITIVE, detail.isFinishing());
		}
		// No thumbnail named by the deleted id remains.
		assertFalse(new File(app().getStorageDir() + "/thumbs/" + id + ".jpg").exists());
		// a position after the delete still reaches the wish made since; the deleted wish's screen closes
		Harness.locate(LocationManager.NETWORK_PROVIDER, 48.2, 11.6, 30);
		Harness.settle(100);
		assertEquals("48.2", item(cap).get("locLat"));
		// A detail screen for a deleted id finishes as soon as it is set up.
		assertTrue(Robolectric.buildActivity(Screen_wish.class, new Intent(app(), Screen_wish.class).putExtra("item_id", id)).setup().get().isFinishing());
	}

	@Test
	public void sortsAndMoveToCloset() throws Exception {
		String scarf = makeWish("Blue scarf");
		String coat = makeWish("Anorak");
		Wish wish = Robolectric.buildActivity(Wish.class).setup().get();
		// Only the two wishes made here are listed, ascending by name.
		assertEquals("name ascending at first", List.of("Anorak", "Blue scarf"), names(wish));
		SortButton byName = (SortButton) wish.findViewById(R.id.screen_items_sort1st);
		byName.performClick();
		assertEquals(List.of("Blue scarf", "Anorak"), names(wish));

		// by date: newest first, then oldest first
		for (String[] created : new String[][] { { coat, "11.12.2026" }, { scarf, "03.12.2026" } }) {
			// Both wishes were made at the same moment, so their created values are set here: the
			// coat gets the later day and the scarf the earlier one.
			Item it = item(created[0]);
			it.put("created", created[1]);
			it.save();
		}
		SortButton byDate = (SortButton) wish.findViewById(R.id.screen_items_sort3rd);
		// Newest first puts the coat first; the second click reverses this to oldest first.
		byDate.performClick();
		assertEquals("off", byName.getState());
		assertEquals(List.of("Anorak", "Blue scarf"), names(wish));
		byDate.performClick();
		assertEquals(List.of("Blue scarf", "Anorak"), names(wish));

		// move to the closet: Screen4 files the wish as an item
		Screen_wish detail = Robolectric.buildActivity(Screen_wish.class, new Intent(app(), Screen_wish.class).putExtra("item_id", coat)).setup().get();
		detail.closetClick(null);
		Intent closet = shadowOf(detail).getNextStartedActivity();
		assertTrue(closet.getBooleanExtra("wish_to_item", false));
		assertEquals(coat, closet.getStringExtra("item_id"));
		// Screen4 starts at step 6 with the earlier steps' answers given as JSON, so doit2 can
		// file the item at once.
		Screen4 s4 = Robolectric.buildActivity(Screen4.class, closet.putExtra("step", 6)
				.putExtra("json", "{\"step0\":\"7\",\"step2\":[],\"step3\":[],\"step4\":[],\"label\":\"\"}")).setup().get();
		s4.doit2(null);
		// Filing turns iswish from yes to no and shows the converted toast.
		assertEquals("no", item(coat).get("iswish"));
		assertEquals(s4.getString(R.string.wish_converted_to_item), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// After resuming, the list no longer shows the converted wish.
		wish.onResume();
		assertEquals(List.of("Blue scarf"), names(wish));
	}
}
