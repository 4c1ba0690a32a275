/*
 * Drives the trends screens under Robolectric against a stub backend and checks what they show.
 * Each test starts at a trends screen and follows the activities that each click starts through
 * Harness.next. It waits with Harness.await because lists, grids and pictures arrive after the
 * screen is set up. The first test walks the designer list, a collection, the collection picker,
 * the coverflow with zoom and star, and the favourites grid and pager, reading the favourites
 * table in between. The second checks the designer list's sorts and filter, and the third checks
 * the error text when a load fails or the device is offline.
 */
package com.selvolor.trends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.activities.Screen_trends;
import com.selvolor.activities.Screen_trends_1;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.harness.Harness;
import com.selvolor.harness.StubBackend;
import com.selvolor.ui.DisViewPager;
import com.selvolor.ui.ImageViewTouch;
import com.selvolor.ui.SortButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Job 29: trends designers, collections, coverflow with zoom and favourite star, favourites grid and pager. */
@RunWith(RobolectricTestRunner.class)
public class TrendsTest {

	@Before
	public void server() throws Exception {
		// Runs before every test, so the screens' requests have the stub backend to answer them.
		StubBackend.ensureStarted();
	}

	/**
	 * Reads one field from every adapter item in display order, so a whole column can be compared
	 * with a sorted copy; each item must be a Map holding the key, otherwise the cast or toString
	 * throws.
	 */
	private static List<String> column(Adapter a, String key) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++)
			out.add(((Map<?, ?>) a.getItem(i)).get(key).toString());
		return out;
	}

	/**
	 * Counts the rows of the favourites table in the shared database, which the star fills and
	 * clears.
	 */
	private static long favourites() {
		return DatabaseUtils.queryNumEntries(new DatabaseHelper(RuntimeEnvironment.getApplication()).getSharedDb(), "trends_image_favorites");
	}

	/** The star of the page the pager shows. */
	private static ImageView star(DisViewPager pager) throws Exception {
		// Waits for laid-out pages, since before layout every child's left edge and the scroll
		// offset are all 0 and the first child would match whatever page is current.
		Harness.await(() -> pager.getChildCount() > 0 && pager.getWidth() > 0, 10000);
		// The shown page is the child whose left edge equals the pager's scroll offset; for
		// example, with 480-pixel pages side by side and item 2 current, the offset 960 matches
		// the child whose left edge is at 960.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return (ImageView) pager.getChildAt(i).findViewById(R.id.button);
		throw new AssertionError("no page shown");
	}

	/**
	 * Opens the trends menu, taps row 0 for "w" and row 1 for any other value, and returns the
	 * designer list that tap started.
	 */
	private static Screen_trends_1 designers(String sex) throws Exception {
		Screen_trends trends = Robolectric.buildActivity(Screen_trends.class).setup().get();
		ListView menu = (ListView) trends.findViewById(R.id.list);
		menu.performItemClick(null, sex.equals("w") ? 0 : 1, 0);
		Screen_trends_1 list = Harness.next(trends);
		// The chosen sex must reach the list as an intent extra.
		assertEquals(sex, list.getIntent().getStringExtra("sex"));
		// The list view exists only once the designers have loaded, hence the long wait.
		Harness.await(() -> list.findViewById(R.id.label_list) != null, 30000);
		return list;
	}

	/** On a phone-sized screen the served pictures open below the view's size, so the fitting (minimum) scale is under 1. */
	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void designerCollectionCoverflowStarAndFavourites() throws Exception {
		Screen_trends_1 list = designers("w");
		ListView lv = (ListView) list.findViewById(R.id.label_list);
		// Finds the designer's row by name rather than by a fixed position, so the click does not
		// depend on the served order.
		int row = column(lv.getAdapter(), "name").indexOf("Stella McCartney");
		lv.performItemClick(null, row, row);

		Screen_trends_1 season = Harness.next(list);
		Harness.await(() -> season.findViewById(R.id.trends_collection) != null, 30000);
		assertEquals("Stella McCartney", ((TextView) season.findViewById(R.id.trends_gallery_auth_name)).getText().toString());
		assertEquals("Spring/Summer 2014", ((TextView) season.findViewById(R.id.trends_gallery_col_name)).getText().toString());

		// change collection: the picker returns the chosen index
		season.findViewById(R.id.trends_button_othercol).performClick();
		Activity change = Harness.next(season);
		((ListView) change.findViewById(R.id.label_list)).performItemClick(null, 1, 1);
		assertTrue(change.isFinishing());
		// Robolectric does not route a finished activity's result back by itself, so the picker's
		// result intent is handed to the season screen here, followed by the resume it would get
		// on returning.
		shadowOf(season).receiveResult(change.getIntent(), Activity.RESULT_OK, shadowOf(change).getResultIntent());
		season.onResume();
		Harness.await(() -> "Autumn/Winter 2014".equals(
				((TextView) season.findViewById(R.id.trends_gallery_col_name)).getText().toString()), 10000);
		GridView grid = (GridView) season.findViewById(R.id.trends_collection);
		assertEquals(5, grid.getAdapter().getCount());
		// The first photo's cache key carries the screen density in its path, so it is built from
		// the display metrics that the qualifiers set.
		String first = "https://images.example/fashion/i/" + season.getResources().getDisplayMetrics().densityDpi + "/trends/11/2-1.png";
		// Waiting for the first photo to reach the cache makes sure the grid's fetches have run
		// before the coverflow opens.
		Harness.await(() -> ((Clamotti) season.getApplication()).getCache().getBitmap(first) != null, 20000);

		// a photo opens the coverflow at that photo
		grid.performItemClick(null, 2, 2);
		Activity coverflow = Harness.next(season);
		DisViewPager pager = (DisViewPager) coverflow.findViewById(R.id.trends_coverflow);
		// Tapping position 2 must open the coverflow at that same position.
		assertEquals(2, pager.getCurrentItem());
		ImageView star = star(pager);
		// The zoomable picture sits in the same page as the star.
		ImageViewTouch image = (ImageViewTouch) ((View) star.getParent()).findViewById(R.id.image);
		// the served pictures (300x450) replace the placeholders on every page made
		Harness.await(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ImageView page = (ImageView) pager.getChildAt(i).findViewById(R.id.image);
				// A page whose drawable is missing, or is not 450 high, still shows a placeholder,
				// so the wait lasts until every page the pager has made holds a served picture.
				if (page.getDrawable() == null || page.getDrawable().getIntrinsicHeight() != 450)
					return false;
			}
			return true;
		}, 20000);

		// zooming in stops the pager swiping, zooming back out to the opening scale (1) lets it swipe again
		image.zoomTo(3f, 50);
		// Idling the main looper for a second lets the 50 ms zoom animation finish before the
		// swipe state is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(pager.isSwipeEnabled());
		// nor does a drag that no picture takes turn the page then
		long t = android.os.SystemClock.uptimeMillis();
		// Sends five events 50 ms apart: action 0 (down) first, 1 (up) last and 2 (move) between.
		// x falls from 400 to 40 in 90-pixel steps at y 300, a leftward drag of 360 pixels.
		for (int i = 0; i <= 4; i++)
			pager.onTouchEvent(android.view.MotionEvent.obtain(t, t + i * 50, i == 0 ? 0 : i == 4 ? 1 : 2, 400 - i * 90, 300, 0));
		assertEquals(2, pager.getCurrentItem());
		image.zoomTo(1f, 50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(pager.isSwipeEnabled());

		// the star stores the picture as a favourite
		star.performClick();
		// One click stores exactly one favourite row.
		assertEquals(1, favourites());
		assertEquals(coverflow.getString(R.string.added_to_fav), ShadowToast.getTextOfLatestToast());
		// The star also records in the default preferences that favourites changed.
		assertNotNull(PreferenceManager.getDefaultSharedPreferences(coverflow).getString("favoritesUpdated", null));

		// favourites grid, then its pager at the tapped picture; the star there takes it off again
		season.findViewById(R.id.trends_button_favorites).performClick();
		Activity favs = Harness.next(season);
		GridView favGrid = (GridView) favs.findViewById(R.id.trends_collection);
		assertEquals(1, favGrid.getAdapter().getCount());
		// The favourites grid holds the picture's address. It is the collection's third picture,
		// since position 2 was starred, and it lacks the density segment of the cache key built
		// earlier.
		assertEquals("https://images.example/fashion/i/trends/11/2-3.png", favGrid.getAdapter().getItem(0));
		// the grid's picture, once fetched, is kept: the next request for it is answered from the cache at once
		ImageView cell = (ImageView) favGrid.getAdapter().getView(0, null, favGrid).findViewById(R.id.trends_collection_image);
		// Each getView with a null convertView makes a fresh cell; this one waits until the
		// placeholder resource gives way to the fetched picture.
		Harness.await(() -> shadowOf(cell.getDrawable()).getCreatedFromResId() != R.drawable.sun, 20000);
		ImageView again = (ImageView) favGrid.getAdapter().getView(0, null, favGrid).findViewById(R.id.trends_collection_image);
		// A created-from resource id of -1 means the drawable came from no resource, so the second
		// cell got the kept picture at once.
		assertEquals(-1, shadowOf(again.getDrawable()).getCreatedFromResId());
		favGrid.performItemClick(null, 0, 0);
		Activity favPager = Harness.next(favs);
		ImageView favStar = star((DisViewPager) favPager.findViewById(R.id.trends_coverflow));
		// The pager opened from favourites shows the star already on for a stored picture.
		assertEquals(R.drawable.favstar_on, shadowOf(favStar.getDrawable()).getCreatedFromResId());
		favStar.performClick();
		// A second click deletes the row and turns the star off.
		assertEquals(0, favourites());
		assertEquals(R.drawable.favstar_off, shadowOf(favStar.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void designersSortByNameAndDateAndFilterByName() throws Exception {
		Screen_trends_1 list = designers("m");
		ListView lv = (ListView) list.findViewById(R.id.label_list);
		List<String> names = column(lv.getAdapter(), "name");
		List<String> sorted = new ArrayList<>(names);
		// sort(null) uses String's natural order, which the list must match when it opens.
		sorted.sort(null);
		assertEquals("name ascending at first", sorted, names);

		SortButton byName = (SortButton) list.findViewById(R.id.screen_items_sort1st);
		SortButton byDate = (SortButton) list.findViewById(R.id.screen_items_sort3rd);
		// Clicking the already active name sort flips it to descending.
		byName.performClick();
		List<String> reversed = new ArrayList<>(sorted);
		java.util.Collections.reverse(reversed);
		assertEquals(reversed, column(((ListView) list.findViewById(R.id.label_list)).getAdapter(), "name"));

		byDate.performClick();
		// Choosing the date sort switches the name sort off.
		assertEquals("off", byName.getState());
		List<String> dates = column(((ListView) list.findViewById(R.id.label_list)).getAdapter(), "date");
		List<String> newestFirst = new ArrayList<>(dates);
		newestFirst.sort(java.util.Collections.reverseOrder());
		assertEquals(newestFirst, dates);
		// The strict comparison ensures the served dates are not all equal, so the descending
		// check has something to test.
		assertTrue(dates.get(0).compareTo(dates.get(dates.size() - 1)) > 0);
		// A second click on the date sort flips it to oldest first.
		byDate.performClick();
		dates = column(((ListView) list.findViewById(R.id.label_list)).getAdapter(), "date");
		java.util.Collections.reverse(newestFirst);
		assertEquals(newestFirst, dates);

		// the filter keeps the names starting with the typed text
		EditText filter = (EditText) list.findViewById(R.id.label_list_filter);
		// Types the first three letters of the second name in ascending order; the wait then
		// expects exactly one row, so that prefix must be unique among the served names.
		filter.setText(sorted.get(1).substring(0, 3));
		ListView shown = (ListView) list.findViewById(R.id.label_list);
		Harness.await(() -> shown.getAdapter().getCount() == 1, 10000);
		assertEquals(sorted.get(1), column(shown.getAdapter(), "name").get(0));
	}

	@Test
	public void failedLoadsShowTheirError() throws Exception {
		// no designer id: the reply is empty
		Screen_trends_1 season = Robolectric.buildActivity(Screen_trends_1.class,
				new Intent(RuntimeEnvironment.getApplication(), Screen_trends_1.class).putExtra("category", "season")).setup().get();
		Harness.await(() -> season.findViewById(R.id.error_text).isShown(), 30000);
		// An empty reply counts as a failed load and shows the load-failed string.
		assertEquals(season.getString(R.string.trends_load_failed), ((TextView) season.findViewById(R.id.error_text)).getText().toString());

		// offline
		for (NetworkInfo n : ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
			shadowOf(n).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		// With every network marked disconnected, the gallery screen finds no connection before it
		// loads.
		Screen_trends_1 offline = Robolectric.buildActivity(Screen_trends_1.class, new Intent(RuntimeEnvironment.getApplication(),
				Screen_trends_1.class).putExtra("category", "gallery").putExtra("sex", "w")).setup().get();
		Harness.await(() -> offline.findViewById(R.id.error_text).isShown(), 30000);
		assertEquals(offline.getString(R.string.no_internet_connection), ((TextView) offline.findViewById(R.id.error_text)).getText().toString());
		// Offline, the list view is never made; only the error text is shown.
		assertNull(offline.findViewById(R.id.label_list));
	}
}
