/*
 * Walks the outfits list and one outfit's screen over the demo wardrobe's three outfits. names()
 * reads the list's adapter into a comma-joined string that the sort checks compare, and a second
 * tap on the same sort button reverses that sort. The Weekend outfit is then opened, and each of
 * its buttons is checked through the intent it starts; the edit and calendar screens are built
 * from those intents by hand to check what they store. Deleting comes last because it removes the
 * outfit, its slot rows, its calendar entry and its collage file, so the earlier steps must run
 * first.
 */
package com.selvolor.outfits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvolor.R;
import com.selvolor.activities.Addcalendar_real;
import com.selvolor.activities.Addoutfit;
import com.selvolor.activities.Outfits;
import com.selvolor.activities.Outfits_item;
import com.selvolor.activities.Screen_outfit_image;
import com.selvolor.activities.Suitcase;
import com.selvolor.fragment.CalendarFragment;
import com.selvolor.harness.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

/** Job 25: the outfits list and its sorts, then Outfits_item's edit, calendar, image, share, suitcase and delete. */
@RunWith(RobolectricTestRunner.class)
public class OutfitsListTest {

	/**
	 * Gives the rows in shown order, joined by commas, for example "Office Monday,Weekend,Winter
	 * walk" after the first name sort.
	 */
	private static String names(Outfits outfits) {
		ListView list = (ListView) outfits.findViewById(R.id.screen_items_ist);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s.append(i > 0 ? "," : "").append(((Map) list.getAdapter().getItem(i)).get("name"));
		return s.toString();
	}

	@Test
	public void listSortsThenOpenAnOutfitAndUseItsButtons() throws Exception {
		Wardrobe.demo();
		Outfits outfits = Robolectric.buildActivity(Outfits.class).setup().get();
		outfits.sortFirstClick(outfits.findViewById(R.id.screen_items_sort1st));
		assertEquals("Office Monday,Weekend,Winter walk", names(outfits));
		// A second tap on the same sort button reverses the order.
		outfits.sortFirstClick(outfits.findViewById(R.id.screen_items_sort1st));
		assertEquals("Winter walk,Weekend,Office Monday", names(outfits));
		outfits.sortFirstClick(outfits.findViewById(R.id.screen_items_sort2nd));
		assertTrue(names(outfits).endsWith("Weekend"));
		// last worn: ordered by the stored "date" text, as the given SQL does, then the other way
		outfits.sortFirstClick(outfits.findViewById(R.id.screen_items_sort3rd));
		java.util.List<String> lastWorn = java.util.Arrays.asList(names(outfits).split(","));
		outfits.sortFirstClick(outfits.findViewById(R.id.screen_items_sort3rd));
		// Collections.reverse works in place on the Arrays.asList view, so lastWorn now matches
		// the shown order and indexOf below yields Weekend's current row.
		java.util.Collections.reverse(lastWorn);
		assertEquals(String.join(",", lastWorn), names(outfits));
		Harness.shot(outfits, "25_outfits");

		ListView list = (ListView) outfits.findViewById(R.id.screen_items_ist);
		int weekend = lastWorn.indexOf("Weekend");
		list.performItemClick(list.getAdapter().getView(weekend, null, list), weekend, weekend);
		Outfits_item item = Harness.next(outfits);
		String id = Wardrobe.first("select _id from outfit where name = 'Weekend'");
		assertEquals("Weekend", ((TextView) item.findViewById(R.id.tvValue)).getText().toString());
		Harness.shot(item, "25_outfits_item");

		item.editClick(null);
		Intent edit = shadowOf(item).getNextStartedActivityForResult().intent;
		assertEquals(Addoutfit.class.getName(), edit.getComponent().getClassName());
		assertEquals(id, edit.getStringExtra("outfit_id"));
		// edit: Addoutfit shows the outfit's slots and saves the same outfit again
		Addoutfit again = Robolectric.buildActivity(Addoutfit.class, edit).setup().get();
		assertEquals(Wardrobe.first("select _id from items where name = 'Stan Smith sneakers'"), again.getItem("8"));
		again.saveOutfit(null);
		// Saving the edited outfit updates it: there are still three outfits and four slot rows
		// for this id, and the outfit screen is started again for the same id.
		assertEquals(3, Wardrobe.count("select count(*) from outfit"));
		assertEquals(4, Wardrobe.count("select count(*) from outfit_items where outfit_id = ?", id));
		assertEquals(id, shadowOf(again).getNextStartedActivity().getStringExtra("outfit_id"));
		item.calendarClick(null);
		Intent calendar = shadowOf(item).getNextStartedActivityForResult().intent;
		assertEquals(Addcalendar_real.class.getName(), calendar.getComponent().getClassName());
		assertEquals(id, calendar.getStringExtra("outfit_id"));
		Addcalendar_real day = Robolectric.buildActivity(Addcalendar_real.class, calendar).setup().get();
		CalendarFragment month = (CalendarFragment) day.getSupportFragmentManager().findFragmentById(R.id.calendar);
		((GridView) month.getView().findViewById(R.id.gridview)).performItemClick(null, 20, 0);
		assertEquals(1, Wardrobe.count("select count(*) from calendar where item_type = 'outfit' and item_id = ?", id));
		item.imageClick(null);
		Screen_outfit_image image = Harness.next(item);
		assertTrue(!image.isFinishing());
		Harness.shot(image, "25_outfit_image");
		item.shareClick(null);
		// The share goes through a chooser, so the actual send intent is read from its
		// EXTRA_INTENT.
		Intent share = shadowOf(item).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Weekend", share.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri collage = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream points at the saved collage file, which the delete must later remove.
		assertTrue(new File(collage.getPath()).exists());
		item.suitcaseClick(null);
		Intent suitcase = shadowOf(item).getNextStartedActivity();
		assertEquals(Suitcase.class.getName(), suitcase.getComponent().getClassName());
		assertEquals(id, suitcase.getStringExtra("outfit_id"));

		item.delClick(null);
		Harness.settle(100);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming the dialog carries out the delete, after which the screen finishes.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.settle(100);
		assertTrue(item.isFinishing());
		assertEquals(0, Wardrobe.count("select count(*) from outfit where _id = ?", id));
		assertEquals(0, Wardrobe.count("select count(*) from outfit_items where outfit_id = ?", id));
		// The calendar table held only the entry made above, so it is empty once the outfit is
		// gone.
		assertEquals(0, Wardrobe.count("select count(*) from calendar"));
		assertTrue(!new File(collage.getPath()).exists());
		// without an outfit id the screen closes
		assertTrue(Robolectric.buildActivity(Outfits_item.class).setup().get().isFinishing());
		// an info screen saves no sort keys: recreating it keeps the info screen
		Outfits info = Robolectric.buildActivity(Outfits.class, new Intent().putExtra("infoscreen", "1")).setup().recreate().get();
		assertEquals(info.getString(R.string.profile_create_item_h1), ((TextView) info.findViewById(R.id.screen4_txt2)).getText().toString());
	}
}
