/*
 * Builds one outfit through the whole editing flow on the demo wardrobe, with native graphics so
 * the saved collage can be checked pixel by pixel. The outfit screen is started from the jeans,
 * and slots are filled by paging the slot pagers on the grid tab and on the main items tab, which
 * share the item chosen per slot. Each filter screen is built by hand from the intent the outfit
 * screen started for a result, and its result is handed back with receiveResult. Tapping the slot
 * again then reloads the pager under the new filter. Saving writes the outfit, its slot rows and a
 * collage image, and the edit screen then names and rates the stored outfit.
 */
package com.selvolor.outfits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.selvolor.R;
import com.selvolor.activities.Addoutfit;
import com.selvolor.activities.Addoutfit_edit;
import com.selvolor.activities.Outfits_filter;
import com.selvolor.fragment.OutfitFragment;
import com.selvolor.harness.Harness;
import com.selvolor.ui.OutfitPager;
import com.selvolor.ui.OutfitPagerAdapter;
import com.selvolor.ui.StImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

/** Job 24: build an outfit in Addoutfit, narrow a slot with Outfits_filter, save, name it in Addoutfit_edit. */
@RunWith(RobolectricTestRunner.class)
public class OutfitBuildTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the collage's pixels are drawn
	public void buildFilterSaveAndNameAnOutfit() throws Exception {
		Wardrobe.demo();
		String jeans = Wardrobe.first("select _id from items where name = '501 jeans'");
		// started from an item (Screen_item.outfitClick): a bottom goes to slot 5, which is preselected
		Addoutfit add = Robolectric.buildActivity(Addoutfit.class, new Intent().putExtra("item_id", jeans)).setup().get();
		Harness.settle(500);
		Harness.shot(add, "24_addoutfit_from_item");
		OutfitFragment grid = (OutfitFragment) add.getSupportFragmentManager().findFragmentByTag("tab_1");
		OutfitPager pager = (OutfitPager) grid.getView().findViewById(R.id.pager_3);
		OutfitPagerAdapter items = (OutfitPagerAdapter) pager.getAdapter();
		// Started from a bottom, slot 5 is the selected slot, its pager holds the two bottoms and
		// the slot shows the jeans.
		assertTrue(pager.isSelectedView(grid.getView().findViewById(R.id.outfit_g5)));
		assertEquals(2, items.getRealCount());
		assertEquals(jeans, ((StImageView) grid.getView().findViewById(R.id.outfit_g5)).getPos());

		// slot 2 (tops): the pager fills the slot as it pages
		add.picClick(grid.getView().findViewById(R.id.outfit_g2));
		// Tapping slot 2 loads the same pager with the three tops; paging to item 1 puts that
		// item's id into the slot.
		assertEquals(3, items.getRealCount());
		pager.setCurrentItem(1);
		String top = ((StImageView) grid.getView().findViewById(R.id.outfit_g2)).getPos();
		assertEquals(items.getItem(1).getAsString("_id"), top);

		// the main items tab: its pagers hold slots 2, 5 and 8; page the bottoms to the chinos and come back
		TabHost tabs = (TabHost) add.findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag("tab_0");
		View main = add.getSupportFragmentManager().findFragmentByTag("tab_0").getView();
		OutfitPager bottoms = (OutfitPager) main.findViewById(R.id.pager_2);
		String chinos = Wardrobe.first("select _id from items where name = 'Chinos'");
		// The main tab's bottoms pager opens on the jeans' position, so slot 5's choice carries
		// over; moving it to the chinos must then show in the grid tab.
		assertEquals(((OutfitPagerAdapter) bottoms.getAdapter()).getPositionById(jeans), bottoms.getCurrentItem());
		bottoms.setCurrentItem(((OutfitPagerAdapter) bottoms.getAdapter()).getPositionById(chinos));
		Harness.shot(add, "24_addoutfit_main_items");
		tabs.setCurrentTabByTag("tab_1");
		// After the tab switch, the fragment, pager and adapter are looked up again so the checks
		// read what the grid tab now shows.
		grid = (OutfitFragment) add.getSupportFragmentManager().findFragmentByTag("tab_1");
		pager = (OutfitPager) grid.getView().findViewById(R.id.pager_3);
		items = (OutfitPagerAdapter) pager.getAdapter();
		assertEquals(chinos, ((StImageView) grid.getView().findViewById(R.id.outfit_g5)).getPos());
		// Slot 2 keeps the top chosen before the tab switch.
		assertEquals(top, add.getItem("2"));

		// long press on slot 2 opens its filter with the slot's hard filter
		grid.getView().findViewById(R.id.outfit_g2).performLongClick();
		// Robolectric records started activities without running them, so the filter screen is
		// built from the recorded intent and its result is passed back by hand.
		Intent filterIntent = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals("2", filterIntent.getStringExtra("slot"));
		Outfits_filter filter = Robolectric.buildActivity(Outfits_filter.class, filterIntent).setup().get();
		// The slot's hard filter fixes its type, so the type button stays disabled.
		assertTrue(!filter.findViewById(R.id.button_1).isEnabled());
		filter.doSelect(filter.findViewById(R.id.button_2));
		Harness.settle(100);
		// the purpose picker: tick "sports" (205) and confirm
		ListView purposes = (ListView) filter.findViewById(R.id.list);
		for (int i = 0; i < purposes.getCount(); i++)
			if ("205".equals(((Map) purposes.getItemAtPosition(i)).get("_id")))
				purposes.setItemChecked(i, true);
		Harness.shot(filter, "24_outfits_filter");
		filter.findViewById(R.id.button).performClick();
		// Confirming the purposes closes the picker layer.
		assertEquals(View.GONE, filter.findViewById(R.id.layer).getVisibility());
		filter.doReturn(null);
		shadowOf(add).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		add.picClick(grid.getView().findViewById(R.id.outfit_g2));
		// Tapping slot 2 after the result reloads its pager under hard plus soft filter, leaving
		// the one sports top, which also fills the slot.
		assertEquals("narrowed to the sports top", 1, items.getRealCount());
		String hoodie = Wardrobe.first("select _id from items where name = 'Hooded sweatshirt'");
		assertEquals(hoodie, items.getItem(0).getAsString("_id"));
		assertEquals(hoodie, ((StImageView) grid.getView().findViewById(R.id.outfit_g2)).getPos());

		// clear the filters, then clear slot 8 after picking boots into it
		filter = Robolectric.buildActivity(Outfits_filter.class, filterIntent).setup().get();
		// Clearing the filters on a new filter screen brings slot 2 back to all three tops.
		filter.doClearFilters(null);
		shadowOf(add).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		add.picClick(grid.getView().findViewById(R.id.outfit_g2));
		assertEquals(3, items.getRealCount());
		// the sub-type picker under the slot's fixed type: sweaters
		add.openFilter("2");
		Intent again = shadowOf(add).getNextStartedActivityForResult().intent;
		filter = Robolectric.buildActivity(Outfits_filter.class, again).setup().get();
		filter.doSelect(filter.findViewById(R.id.button_1_1));
		Harness.settle(100);
		ListView types = (ListView) filter.findViewById(R.id.list);
		for (int i = 0; i < types.getCount(); i++)
			if ("104".equals(((Map) types.getItemAtPosition(i)).get("_id")))
				types.performItemClick(types.getAdapter().getView(i, null, types), i, i);
		assertEquals("Sweaters", ((TextView) filter.findViewById(R.id.button_1_1)).getText().toString());
		Harness.shot(filter, "24_outfits_filter_subtype");
		filter.doReturn(null);
		shadowOf(add).receiveResult(again, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		add.picClick(grid.getView().findViewById(R.id.outfit_g2));
		String sweater = Wardrobe.first("select _id from items where name = 'Merino sweater'");
		assertEquals(sweater, ((StImageView) grid.getView().findViewById(R.id.outfit_g2)).getPos());
		add.picClick(grid.getView().findViewById(R.id.outfit_g8));
		// Tapping slot 8 fills it with an item, so the clear below has something to remove.
		assertNotNull(((StImageView) grid.getView().findViewById(R.id.outfit_g8)).getPos());
		// no soft extra: no soft filter, the hard one still locks the type
		Intent clear8 = new Intent(add, Outfits_filter.class).putExtra("slot", "8").putExtra("hard", add.getHardFilter("8"));
		filter = Robolectric.buildActivity(Outfits_filter.class, clear8).setup().get();
		assertTrue(!filter.findViewById(R.id.button_1).isEnabled());
		// doClear empties the slot, so getItem returns null for slot 8 once the result is
		// received.
		filter.doClear(null);
		shadowOf(add).receiveResult(clear8, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		assertNull(add.getItem("8"));
		add.picClick(grid.getView().findViewById(R.id.outfit_g2));
		Harness.shot(add, "24_addoutfit_filled");

		// save: outfit and outfit_items rows, collage, then Addoutfit_edit
		int before = Wardrobe.count("select count(*) from outfit");
		// With slot 8 cleared, saving writes exactly two slot rows: the sweater in slot 2 and the
		// chinos in slot 5.
		add.saveOutfit(null);
		// The highest id is taken as the new outfit's, on the basis that the save just inserted
		// it.
		String id = Wardrobe.first("select max(_id) from outfit");
		assertEquals(before + 1, Wardrobe.count("select count(*) from outfit"));
		assertEquals(chinos, Wardrobe.first("select item_id from outfit_items where outfit_id = ? and slot = '5'", id));
		assertEquals(sweater, Wardrobe.first("select item_id from outfit_items where outfit_id = ? and slot = '2'", id));
		assertEquals(2, Wardrobe.count("select count(*) from outfit_items where outfit_id = ?", id));
		// collage: 3x3 cells of 320 at a pitch of 340, the sweater in slot 2, the chinos in slot 5, empty slots white
		Bitmap collage = BitmapFactory.decodeFile(add.getImageBaseUrl() + "/outfits/" + id + ".jpg");
		// Three cells of 320 at a pitch of 340 give 2 × 340 + 320 = 1000 pixels across.
		assertEquals(1000, collage.getWidth());
		// Cell centres fall at 160, 500 and 840, so (500, 160) is the middle of the top row, slot
		// 2; (500, 500) is the centre cell, slot 5; and (160, 160) is the empty top-left cell.
		assertColour(0x1F2A44, collage.getPixel(500, 160));
		assertColour(0xC8B48A, collage.getPixel(500, 500));
		assertColour(0xFFFFFF, collage.getPixel(160, 160));
		// The save opens the edit screen for the same outfit.
		Addoutfit_edit edit = Harness.next(add);
		((EditText) edit.findViewById(R.id.screen4fields_text_name)).setText("Casual Friday");
		((EditText) edit.findViewById(R.id.screen4fields_text_desc)).setText("Jeans and a shirt");
		((RatingBar) edit.findViewById(R.id.screen4fields_rating)).setRating(4);
		Harness.shot(edit, "24_addoutfit_edit");
		// doit writes the name, description, rating and a modified value onto the outfit row saved
		// above.
		edit.doit(null);
		assertEquals("Casual Friday", Wardrobe.first("select name from outfit where _id = ?", id));
		assertEquals("Jeans and a shirt", Wardrobe.first("select description from outfit where _id = ?", id));
		assertEquals("4", Wardrobe.first("select rating from outfit where _id = ?", id));
		assertNotNull(Wardrobe.first("select modified from outfit where _id = ?", id));
	}

	/**
	 * The collage is stored as a JPEG, so pixels drift from the drawn colours; each channel may
	 * differ from the expected one by at most 11, and a failure shows the pixel in hex.
	 */
	private static void assertColour(int rgb, int pixel) {
		assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(rgb)) < 12
				&& Math.abs(Color.green(pixel) - Color.green(rgb)) < 12 && Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 12);
	}
}
