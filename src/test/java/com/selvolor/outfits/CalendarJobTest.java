/*
 * Exercises scheduling on the calendar: the add screen, given an item id or an outfit id, writes
 * one calendar row for the tapped day. The month screen marks that day and pages between months,
 * and the day screen lists, pages and deletes its entries. The two helpers find a day's cell in
 * the 42-cell grid by comparing each cell's date, then tap it through the fragment's grid view.
 * Later steps depend on earlier ones: the two entries made first are what the marking, the day
 * list and the final no-date screen count.
 */
package com.selvolor.outfits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvolor.R;
import com.selvolor.activities.Addcalendar_page;
import com.selvolor.activities.Addcalendar_real;
import com.selvolor.activities.Calendar;
import com.selvolor.fragment.CalendarFragment;
import com.selvolor.harness.Harness;
import com.selvolor.ui.Hbutton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** Job 26: Addcalendar_real puts an item and an outfit on a day; Addcalendar_page marks it; Calendar shows and removes entries. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest {

	/**
	 * The grid shows six weeks of seven days, so scanning cells 0 to 41 covers every date it can
	 * show; a day outside the shown weeks fails the test rather than tapping a wrong cell.
	 */
	private static int cellOf(CalendarFragment f, String day) {
		for (int i = 0; i < 42; i++)
			if (DateFormat.format("yyyy-MM-dd", f.getDate(i)).toString().equals(day))
				return i;
		throw new AssertionError(day + " not in the grid");
	}

	/**
	 * Works for any screen hosting the calendar fragment under R.id.calendar, which both the add
	 * screen and the month screen do.
	 */
	private static void tapDay(android.support.v4.app.FragmentActivity a, String day) {
		CalendarFragment f = (CalendarFragment) a.getSupportFragmentManager().findFragmentById(R.id.calendar);
		GridView grid = (GridView) f.getView().findViewById(R.id.gridview);
		grid.performItemClick(null, cellOf(f, day), 0);
	}

	@Test
	public void scheduleOnADayThenSeeAndRemoveIt() throws Exception {
		Wardrobe.demo();
		String today = DateFormat.format("yyyy-MM-dd", new Date()).toString();
		String jeans = Wardrobe.first("select _id from items where name = '501 jeans'");
		String weekend = Wardrobe.first("select _id from outfit where name = 'Weekend'");
		Addcalendar_real real = Robolectric.buildActivity(Addcalendar_real.class, new Intent().putExtra("item_id", jeans)).setup().get();
		tapDay(real, today);
		// Choosing a day closes the add screen, so a fresh one is built for the outfit below.
		assertTrue(real.isFinishing());
		assertEquals(1, Wardrobe.count("select count(*) from calendar where item_type = 'item' and item_id = ? and date = ?", jeans, today));
		real = Robolectric.buildActivity(Addcalendar_real.class, new Intent().putExtra("outfit_id", weekend)).setup().get();
		tapDay(real, today);
		assertEquals(1, Wardrobe.count("select count(*) from calendar where item_type = 'outfit' and item_id = ? and date = ?", weekend, today));
		// The toast is read after the second add, so it confirms the outfit entry.
		assertEquals(real.getString(R.string.item_added_to_calendar), ShadowToast.getTextOfLatestToast());

		// the month grid marks today; moving a month on and back
		Addcalendar_page page = Robolectric.buildActivity(Addcalendar_page.class).setup().get();
		CalendarFragment f = (CalendarFragment) page.getSupportFragmentManager().findFragmentById(R.id.calendar);
		GridView grid = (GridView) f.getView().findViewById(R.id.gridview);
		// getDrawable returns a new Drawable on each call, so backgrounds are compared by their
		// shared ConstantState rather than by identity.
		Drawable.ConstantState marked = page.getResources().getDrawable(R.drawable.buttonrow_bg).getConstantState();
		int cell = cellOf(f, today);
		assertEquals(marked, f.gridAdapter.getView(cell, null, grid).getBackground().getConstantState());
		// Cell 20, or cell 21 when today is cell 20, serves as a day that must not carry the
		// marked background.
		assertTrue(marked != f.gridAdapter.getView(cell == 20 ? 21 : 20, null, grid).getBackground().getConstantState());
		Harness.shot(page, "26_addcalendar_page");
		String month = ((TextView) page.findViewById(R.id.date_month)).getText().toString();
		// One step right must change the month label, and one step left must restore it exactly.
		page.monthRightClick(null);
		assertTrue(!month.equals(((TextView) page.findViewById(R.id.date_month)).getText().toString()));
		page.monthLeftClick(null);
		assertEquals(month, ((TextView) page.findViewById(R.id.date_month)).getText().toString());

		// a day: its item and outfit, the days either side, removing an entry
		grid.performItemClick(null, cellOf(f, today), 0);
		Calendar day = Harness.next(page);
		ListView list = (ListView) day.findViewById(R.id.calendar_list);
		// Today holds two entries, the item and the outfit added above.
		assertEquals(2, list.getAdapter().getCount());
		Harness.shot(day, "26_calendar_day");
		day.rightClick(null);
		// The next day has no entries, so the error block shows.
		assertEquals(View.VISIBLE, day.findViewById(R.id.error_blk).getVisibility());
		day.leftClick(null);
		// Stepping back to today brings both entries back into the same list.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 is the item entry: after deleting it, one calendar row for today remains and the
		// row left in the list is the outfit.
		day.delClick(row.findViewById(R.id.hbDel));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, Wardrobe.count("select count(*) from calendar where date = ?", today));
		assertEquals("outfit", ((Hbutton) list.getAdapter().getView(0, null, list).findViewById(R.id.hbDel)).getType());
		// started without a date, the day screen opens on today
		list = (ListView) Robolectric.buildActivity(Calendar.class).setup().get().findViewById(R.id.calendar_list);
		// Only the outfit entry remains for today, so the screen opened without a date lists one
		// row.
		assertEquals(1, list.getAdapter().getCount());
	}
}
