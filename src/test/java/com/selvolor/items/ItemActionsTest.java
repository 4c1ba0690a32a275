/*
 * Opens Screen_item for one demo item and works through each action it offers. The first test
 * edits every property through Screen_item_edit and its Screen4 steps, and retakes the photo
 * through Screen3 and the MediaStand provider. The second test covers share, calendar, suitcase,
 * outfit, map and delete for another item. Child screens are driven by hand: each one is taken
 * with Harness.next, and its result is handed to the parent with back. After that, what was stored
 * is read from the database through one and cats.
 */
package com.selvolor.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.selvolor.R;
import com.selvolor.activities.Addcalendar_real;
import com.selvolor.activities.Addoutfit;
import com.selvolor.activities.Screen3;
import com.selvolor.activities.Screen4;
import com.selvolor.activities.Screen_item;
import com.selvolor.activities.Screen_item_edit;
import com.selvolor.activities.Screen_item_image;
import com.selvolor.activities.Screen_item_map;
import com.selvolor.activities.Suitcase;
import com.selvolor.harness.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** Job 21: everything Screen_item offers for one item. */
@RunWith(RobolectricTestRunner.class)
public class ItemActionsTest extends ItemsBase {

	/**
	 * Builds Screen_item for an item id passed in the "item_id" extra.
	 */
	static Screen_item open(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Screen_item.class).putExtra("item_id", id);
		return Robolectric.buildActivity(Screen_item.class, i).setup().get();
	}

	/**
	 * Returns the item's category ids in one taxonomy as a comma list in numeric order, since
	 * cat_id + 0 compares the ids as numbers. For example, 9 and 10 give "9,10" rather than
	 * "10,9". It returns null when there are no rows, because group_concat over nothing is null.
	 */
	static String cats(String id, String tax) {
		return one("select group_concat(cat_id) from (select cat_id from items_taxonomy where item_id = ? and tax_id = ? order by cat_id + 0)", id, tax);
	}

	@Test
	public void editEveryPropertyOfAnItem() throws Exception {
		loadDemo();
		// Creates MediaStand under the authority "media", which clears its file list before the
		// photo retake asks for a URI.
		Robolectric.buildContentProvider(MediaStand.class).create("media");
		String id = one("select _id from items where name = 'Cashmere sweater'");
		Screen_item item = open(id);
		item.editClick(null);
		Screen_item_edit edit = Harness.next(item);

		edit.editType(null);
		Screen4 s4 = Harness.next(edit);
		// Picking type row 10 makes the edit screen open a second Screen4 at step 1. Each step's
		// result reaches the edit screen only through back, and both picks end up stored as
		// 10,132.
		tapRow((ListView) s4.findViewById(R.id.screen4_list), "_id", "10");
		back(edit, s4);
		s4 = Harness.next(edit);
		assertEquals("the type's second step follows", 1, s4.getIntent().getIntExtra("step", -1));
		tapRow((ListView) s4.findViewById(R.id.screen4_list), "_id", "132");
		back(edit, s4);
		assertEquals("10,132", cats(id, "1"));

		edit.editColor(null);
		s4 = Harness.next(edit);
		ListView l = (ListView) s4.findViewById(R.id.screen4_list);
		// Row 3, the stored colour, starts ticked. Unticking it and ticking row 7 before doit
		// leaves only 408 in taxonomy "4".
		assertTrue("current colour ticked", l.isItemChecked(3));
		l.setItemChecked(3, false);
		l.setItemChecked(7, true);
		s4.doit(null);
		back(edit, s4);
		assertEquals("408", cats(id, "4"));
		edit.editPurpose(null);
		s4 = Harness.next(edit);
		((ListView) s4.findViewById(R.id.screen4_list)).setItemChecked(4, true);
		s4.doit(null);
		back(edit, s4);
		assertEquals("201,202,205", cats(id, "2"));

		edit.editName(null);
		s4 = Harness.next(edit);
		// Name and brand open prefilled from the item. doit2 and doitBrands save them, and the two
		// values are checked together from items.name and items.label.
		assertEquals("Cashmere sweater", text(s4, R.id.screen4fields_text_name));
		((EditText) s4.findViewById(R.id.screen4fields_text_name)).setText("Green jacket");
		s4.doit2(null);
		back(edit, s4);
		edit.editBrand(null);
		s4 = Harness.next(edit);
		assertEquals("COS", text(s4, R.id.brand_name));
		((EditText) s4.findViewById(R.id.brand_name)).setText("Barbour");
		s4.doitBrands(null);
		back(edit, s4);
		assertEquals("Green jacket|Barbour", one("select name || '|' || label from items where _id = ?", id));

		edit.editPhoto(null);
		Screen3 retake = Harness.next(edit);
		retake.dispatchTakePictureIntent(null);
		// The camera intent is only peeked at, to get the output URI it carries. MediaStand.file
		// maps that URI to the file, where a green picture is written before the test answers as
		// the camera and crops.
		Intent camera = shadowOf(retake).peekNextStartedActivity();
		File photo = picture(MediaStand.file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), Color.GREEN);
		reply(retake, Activity.RESULT_OK, new Intent());
		AddItemTest.crop(retake);
		assertTrue(retake.isFinishing());
		back(edit, retake);
		assertEquals(photo.getPath(), one("select image from items where _id = ?", id));
		// The thumbnail is named by item id under thumbs/. It must be at least as new as the
		// retaken photo, which shows it was written again after the retake.
		File thumb = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "thumbs/" + id + ".jpg");
		assertTrue(thumb.lastModified() >= photo.lastModified());

		// A fresh Screen_item reads the saved name back, and its full-size image screen must show
		// a drawable.
		item = open(id);
		assertEquals("Green jacket", text(item, R.id.tvValue));
		Harness.shot(item, "item_edited");
		item.imageClick(null);
		Screen_item_image image = Harness.next(item);
		assertTrue(((ImageView) image.findViewById(R.id.ivImg)).getDrawable() != null);
	}

	@Test
	public void shareCalendarSuitcaseOutfitMapAndDelete() throws Exception {
		loadDemo();
		String id = one("select _id from items where name = 'Silk blouse'");
		Screen_item item = open(id);

		item.shareClick(null);
		// The started intent carries the send intent in EXTRA_INTENT, as a chooser does. That
		// inner intent's stream must point to an existing file.
		Intent share = shadowOf(item).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Silk blouse", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());

		item.calendarClick(null);
		// getNextStartedActivity removes the intent it returns, so each check reads the intent
		// started by the click just before it.
		Intent cal = shadowOf(item).getNextStartedActivity();
		assertEquals(Addcalendar_real.class.getName(), cal.getComponent().getClassName());
		assertEquals(id, cal.getStringExtra("item_id"));
		item.suitcaseClick(null);
		assertEquals(Suitcase.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());
		item.outfitClick(null);
		Intent outfit = shadowOf(item).getNextStartedActivity();
		assertEquals(Addoutfit.class.getName(), outfit.getComponent().getClassName());
		assertEquals(id, outfit.getStringExtra("item_id"));

		assertTrue(item.findViewById(R.id.show_map).isEnabled());
		item.showMap(null);
		Screen_item_map map = Harness.next(item);
		GoogleMap gm = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
		// Markers arrive asynchronously, so the test waits for more than one. The first must lie
		// within 0.2 of latitude 52.52, and every other must lie within 0.5 of longitude 13.4.
		Harness.await(() -> gm.getMarkers().size() > 1, 30000);
		List<Marker> markers = gm.getMarkers();
		assertEquals("the item's place", 52.52, markers.get(0).getPosition().latitude, 0.2);
		for (Marker m : markers.subList(1, markers.size()))
			assertTrue(m.getTitle() + " near", Math.abs(m.getPosition().longitude - 13.4) < 0.5);
		Harness.shot(map, "item_map");

		item.delClick(null);
		Harness.settle(100);
		// The confirmation is a DialogFragment tagged DeleteDialog. Its positive button must
		// finish the screen and remove the item row, its taxonomy rows and its thumbnail.
		DialogFragment dialog = (DialogFragment) item.getSupportFragmentManager().findFragmentByTag("DeleteDialog");
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.settle(200);
		assertTrue(item.isFinishing());
		assertNull(one("select _id from items where _id = ?", id));
		assertEquals("0", one("select count(*) from items_taxonomy where item_id = ?", id));
		assertFalse(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "thumbs/" + id + ".jpg").exists());
	}
}
