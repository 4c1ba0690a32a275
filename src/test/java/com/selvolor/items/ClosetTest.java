/*
 * Drives the closet screen Screen5v3 over the demo wardrobe that loadDemo imports, then the item
 * list Screen_items. The first test checks the tab pager, the item counts per category, the brand
 * filter, and the path from a category through its kinds down to one item. The second test checks
 * the three sort buttons. Rows are read as maps through names and counts and compared as
 * comma-joined strings, and each next screen is taken with Harness.next. The hide_empty_cat
 * preference is written partway through, so the closet is built again afterwards to show the list
 * under the new value.
 */
package com.selvolor.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.selvolor.R;
import com.selvolor.activities.Screen5v3;
import com.selvolor.activities.Screen5v3_lvl;
import com.selvolor.activities.Screen_item;
import com.selvolor.activities.Screen_items;
import com.selvolor.activities.TabsPagerAdapter;
import com.selvolor.harness.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 20: the closet's tabs with counts, the Brands filter, deeper levels, the item list's sorts. */
@RunWith(RobolectricTestRunner.class)
public class ClosetTest extends ItemsBase {

	/** The list on the closet's page for the given tab, after choosing that tab. */
	static ListView page(Screen5v3 closet, int tab) throws Exception {
		((TabHost) closet.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		ViewPager pager = (ViewPager) closet.findViewById(R.id.viewpager);
		// Choosing a tab must also move the pager to the same index, and this is checked before
		// the page's list is read.
		assertEquals(tab, pager.getCurrentItem());
		Harness.shot(closet, "closet_tab" + tab);
		// The list comes from the fragment the adapter holds for that tab. Fragment.getView is
		// null until that fragment's view has been created, so the tab must already be shown.
		return (ListView) ((TabsPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(android.R.id.list);
	}

	/**
	 * Joins each row's "count" value with commas in list order. For example, rows holding 3, 2 and
	 * 3 items give "3 items,2 items,3 items", and an empty list gives "".
	 */
	static String counts(ListView l) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < l.getCount(); i++)
			s.append(i == 0 ? "" : ",").append(((java.util.Map<?, ?>) l.getItemAtPosition(i)).get("count"));
		return s.toString();
	}

	@Test
	public void closetTabsCountsBrandsLevelsAndItems() throws Exception {
		loadDemo();
		Screen5v3 closet = Robolectric.buildActivity(Screen5v3.class).setup().get();
		TabHost tabs = (TabHost) closet.findViewById(android.R.id.tabhost);
		ViewPager pager = (ViewPager) closet.findViewById(R.id.viewpager);
		// There are five pages. Setting the pager to index 3 must select the tab tagged tab_4, so
		// tab tags count from 1 while pages count from 0.
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		assertEquals("a swipe moves the tab too", "tab_4", tabs.getCurrentTabTag());
		ListView types = page(closet, 0);
		assertEquals("Tops,Bottoms,Shoes,Outerwear,Dresses & suits,Accessories", names(types));
		assertEquals("3 items,2 items,3 items,1 items,1 items,3 items", counts(types));
		assertEquals("empty ones hidden by default", "Casual,Office,Formal,Party,Travel", names(page(closet, 1)));

		// The page at index 4 holds 13 brands before filtering. Typing "Lo" leaves only Longchamp
		// once Harness.settle has given the adapter's filter time to run.
		ListView brands = page(closet, 4);
		assertEquals(13, brands.getCount());
		((EditText) closet.findViewById(R.id.label_list_filter)).setText("Lo");
		Harness.settle(200);
		assertEquals("Longchamp", names(brands));
		// Tapping the single remaining brand opens Screen_items holding only that brand's items.
		brands.performItemClick(null, 0, 0);
		Screen_items byLabel = Harness.next(closet);
		assertEquals("Le Pliage tote", names((ListView) byLabel.findViewById(R.id.screen_items_ist)));

		// The list is fetched again because page() switches the closet back to tab 0 after the
		// brand page was shown.
		types = page(closet, 0);
		tapRow(types, "name", "Tops");
		Screen5v3_lvl tops = Harness.next(closet);
		ListView kinds = (ListView) tops.findViewById(R.id.screen_items_ist);
		assertEquals("T-shirts,Blouses,Sweaters", names(kinds));
		assertEquals("1 items,1 items,1 items", counts(kinds));
		tapRow(kinds, "name", "Sweaters");
		Screen_items sweaters = Harness.next(tops);
		ListView items = (ListView) sweaters.findViewById(R.id.screen_items_ist);
		assertEquals("Cashmere sweater", names(items));
		items.performItemClick(null, 0, 0);
		Screen_item item = Harness.next(sweaters);
		assertEquals("Cashmere sweater", text(item, R.id.tvValue));
		Harness.shot(item, "closet_item");

		// showing empty categories (Settings writes hide_empty_cat)
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("hide_empty_cat", "false").commit();
		// The closet is rebuilt after the preference is written. Sport and Home now appear among
		// the occasions, and Tops lists six kinds, three of them with 0 items.
		closet = Robolectric.buildActivity(Screen5v3.class).setup().get();
		assertEquals("Casual,Office,Formal,Party,Sport,Home,Travel", names(page(closet, 1)));
		tapRow(page(closet, 0), "name", "Tops");
		tops = Harness.next(closet);
		assertEquals("1 items,0 items,1 items,1 items,0 items,0 items", counts((ListView) tops.findViewById(R.id.screen_items_ist)));
	}

	@Test
	public void itemListSortsByNameRatingAndLastWorn() throws Exception {
		loadDemo();
		// Category "9" is opened directly by intent, and before any click its three shoes are in
		// name order, A to Z.
		Intent shoes = new Intent(RuntimeEnvironment.getApplication(), Screen_items.class).putExtra("category_id", "9");
		Screen_items list = Robolectric.buildActivity(Screen_items.class, shoes).setup().get();
		ListView l = (ListView) list.findViewById(R.id.screen_items_ist);
		assertEquals("name first, A to Z", "Ankle boots,Black pumps,Canvas sneakers", names(l));
		// A click on the first sort button flips the name order to Z to A.
		list.sortFirstClick(list.findViewById(R.id.screen_items_sort1st));
		assertEquals("Canvas sneakers,Black pumps,Ankle boots", names(l));
		// The first click on the second button sorts by rating with Black pumps last. A second
		// click on the same button reverses that order and puts it first.
		list.sortFirstClick(list.findViewById(R.id.screen_items_sort2nd));
		assertTrue("rating, best first", names(l).endsWith("Black pumps"));
		list.sortFirstClick(list.findViewById(R.id.screen_items_sort2nd));
		assertTrue(names(l).startsWith("Black pumps"));
		// The order by last worn is not fixed here. The only check is that a second click gives
		// exactly the reverse of the first.
		list.sortFirstClick(list.findViewById(R.id.screen_items_sort3rd));
		String lastWorn = names(l); // ordered by the stored "date" text, as the given SQL does
		list.sortFirstClick(list.findViewById(R.id.screen_items_sort3rd));
		assertEquals("last worn, the other way", String.join(",", reversed(lastWorn.split(","))), names(l));
		Harness.shot(list, "closet_items_sorted");

		// A label that matches no items must show the error block.
		Intent none = new Intent(RuntimeEnvironment.getApplication(), Screen_items.class).putExtra("label", "Nobody");
		Screen_items empty = Robolectric.buildActivity(Screen_items.class, none).setup().get();
		assertEquals(android.view.View.VISIBLE, empty.findViewById(R.id.error_blk).getVisibility());
	}

	/**
	 * Copies the names into an ArrayList and reverses the copy, so the array passed in stays
	 * unchanged. For example, [a,b,c] becomes [c,b,a].
	 */
	private static java.util.List<String> reversed(String[] names) {
		java.util.List<String> l = new java.util.ArrayList<>(java.util.Arrays.asList(names));
		java.util.Collections.reverse(l);
		return l;
	}
}
