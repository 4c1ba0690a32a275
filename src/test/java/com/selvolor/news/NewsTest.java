/*
 * Checks the news screens end to end against the stub backend, which the setup step starts before
 * every test. Both tests reach a feed list through the list helper, which opens the section
 * screen, taps a row and waits for the list screen that the tap starts. The first test follows one
 * article from the list into the page view and out to the browser, checking the title, date and
 * link against the tapped row's map. The second switches the language preference to German and
 * reads the rows and last-load stamp the load stored. It then reopens the list screen directly to
 * see the stored rows come back.
 */
package com.selvolor.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.activities.Screen_news;
import com.selvolor.activities.Screen_news_1;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.harness.Harness;
import com.selvolor.harness.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/** Job 30: news for women/men, read from the feed list and each RSS feed (DataService 116), list, pages, read full. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void server() throws Exception {
		// Runs before each test, so every screen that loads feeds finds the stub server up.
		StubBackend.ensureStarted();
	}

	/**
	 * Row is the position tapped in the section list; the tests use 0 for the women's feeds and 1
	 * for the men's, which matches the counts and the sex column they check afterwards.
	 */
	private static Screen_news_1 list(int row) throws Exception {
		Screen_news news = Robolectric.buildActivity(Screen_news.class).setup().get();
		((ListView) news.findViewById(R.id.list)).performItemClick(null, row, row);
		Screen_news_1 list = Harness.next(news);
		// The helper polls for up to 30 seconds for the list view instead of reading it at once,
		// since the screen builds it only after loading.
		Harness.await(() -> list.findViewById(android.R.id.list) != null, 30000);
		return list;
	}

	@Test
	public void newsListPagesAndReadFull() throws Exception {
		Screen_news_1 list = list(0);
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		// The women's list merges both English feeds into seven rows, and row 0 is the article
		// checked by name below.
		assertEquals("both English feeds for women", 7, lv.getAdapter().getCount());
		Map<?, ?> first = (Map<?, ?>) lv.getAdapter().getItem(0);
		assertEquals("The trench coat is back for spring", first.get("name"));

		// the list pictures come through the application's image cache and stay in it
		Clamotti app = (Clamotti) RuntimeEnvironment.getApplication();
		// Waits up to 20 seconds until the application's cache holds a bitmap under row 0's image
		// URL.
		Harness.await(() -> app.getCache().getBitmap(first.get("image").toString()) != null, 20000);

		lv.performItemClick(null, 2, 2);
		Activity pages = Harness.next(list);
		ViewPager pager = (ViewPager) pages.findViewById(R.id.news_coverflow);
		assertEquals(2, pager.getCurrentItem());
		Map<?, ?> third = (Map<?, ?>) lv.getAdapter().getItem(2);
		// Child positions only mean something after layout, so the test waits until the pager has
		// children and a width.
		Harness.await(() -> pager.getChildCount() > 0 && pager.getWidth() > 0, 10000);
		TextView title = null;
		// The pager also keeps the pages beside the current one as children; the page on screen is
		// the child whose left edge equals the scroll offset, so with item 2 current and pages one
		// width w apart, that is the child at left 2w.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				title = (TextView) pager.getChildAt(i).findViewById(R.id.title);
		assertEquals(third.get("name"), title.getText().toString());
		TextView date = (TextView) ((android.view.View) title.getParent()).findViewById(R.id.tvDate);
		// The row's date is a 14-digit yyyyMMddHHmmss string; it is parsed and reformatted with
		// the application's date format, and the result must be exactly the text the page shows.
		assertEquals(app.getDateFormat().format(new SimpleDateFormat("yyyyMMddHHmmss").parse(third.get("date").toString())),
				date.getText().toString());

		// read full: the browser gets the article's link
		((android.view.View) title.getParent()).findViewById(R.id.bttn_detail).performClick();
		Intent browse = shadowOf(pages).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		// The row's uid is the article link, so the browser intent's data string must equal it.
		assertEquals(third.get("uid"), browse.getDataString());
	}

	@Test
	public void feedItemsAreStoredAndReloadedHourly() throws Exception {
		// commit writes the preference at once, so the list screen opened next already reads the
		// German setting.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("lang", "de").commit();
		list(1);
		Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getSharedDb()
				.rawQuery("select uid, name, description, image, date from news where sex = ? order by date desc", new String[] { "m" });
		// Only rows with sex "m" are counted, giving the three items of the German men's feed.
		assertEquals("the German feed for men", 3, c.getCount());
		long now = System.currentTimeMillis();
		while (c.moveToNext()) {
			assertTrue(c.getString(0), c.getString(0).matches("https://wardrobe\\.example/news/m-de-stil/\\d\\.html"));
			assertFalse(c.getString(1).isEmpty());
			// description: the text of its HTML, no tags
			assertFalse(c.getString(2), c.getString(2).isEmpty() || c.getString(2).contains("<"));
			// image: the enclosure
			assertTrue(c.getString(3), c.getString(3).startsWith("https://images.example/fashion/i/news/m-de-stil/"));
			// pubDate (RFC 822, GMT) stored as yyyyMMddHHmmss in local time
			Date d = new SimpleDateFormat("yyyyMMddHHmmss").parse(c.getString(4));
			// The window is 7 × 24 × 3,600,000 = 604,800,000 ms, so a converted date may be
			// neither in the future nor more than a week old.
			assertTrue(c.getString(4), d.getTime() <= now && d.getTime() > now - 7 * 24 * 3600_000L);
		}
		c.close();
		// The load leaves a last-load stamp under a key ending in the sex code, here "m", which
		// shows the load finished.
		assertNotNull(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("rssLastLoadedm", null));

		// within the hour the stored list is shown without a new load
		Screen_news_1 again = Robolectric.buildActivity(Screen_news_1.class,
				new Intent(RuntimeEnvironment.getApplication(), Screen_news_1.class).putExtra("sex", "m")).setup().get();
		// Opened directly with the sex extra, the screen shows the three stored rows at once.
		assertEquals(3, ((ListView) again.findViewById(android.R.id.list)).getAdapter().getCount());
		// No service start was recorded, so the rows came from the database and not from a new
		// fetch.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
