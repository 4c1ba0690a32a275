package com.selvolor.outfits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.selvolor.R;
import com.selvolor.activities.Addcalendar_page;
import com.selvolor.activities.Addoutfit;
import com.selvolor.db.ItemCatalog;
import com.selvolor.fragment.CalendarFragment;
import com.selvolor.ui.CalendarAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

/** The rules the outfit and calendar jobs rest on: slot filters, and the month grid's maths. */
@RunWith(RobolectricTestRunner.class)
public class OutfitRulesTest {

	/**
	 * The date of a grid cell, as yyyy-MM-dd.
	 */
	private static String day(CalendarAdapter a, int cell) {
		return DateFormat.format("yyyy-MM-dd", a.getDate(cell)).toString();
	}

	/**
	 * Cells outside the shown month are drawn in light grey.
	 */
	private static boolean inMonth(CalendarAdapter a, int cell) {
		return ((TextView) a.getView(cell, null, null).findViewById(R.id.date)).getCurrentTextColor() != Color.LTGRAY;
	}

	@Test
	public void slotFiltersMergeHardAndSoftAndMatchTypeByAllOthersByAny() throws Exception {
		Wardrobe.demo();
		Addoutfit add = Robolectric.buildActivity(Addoutfit.class).setup().get();
		// slot 1 has no filter: every item
		assertEquals(12, new ItemCatalog(add).applyJsonFilter(add.mergeFilters("1")).size());
		// slot 2 is tops (hard); a soft purpose adds to it: any of casual (201) or sports (205)
		add.saveSoftFilter("2", "{\"2\":[\"205\"]}");
		assertEquals(1, new ItemCatalog(add).applyJsonFilter(add.mergeFilters("2")).size());
		add.saveSoftFilter("2", "{\"2\":[\"205\",\"202\"]}");
		// Purpose values join with "any", so sports or 202 gives 3 tops.
		assertEquals(3, new ItemCatalog(add).applyJsonFilter(add.mergeFilters("2")).size());
		// type (taxonomy 1) needs all: a top that is also a shirt (102); a top that is trousers (111) is none
		add.saveSoftFilter("2", "{\"1\":[\"102\"]}");
		List shirts = new ItemCatalog(add).applyJsonFilter(add.mergeFilters("2"));
		assertEquals(1, shirts.size());
		add.saveSoftFilter("2", "{\"1\":[\"111\"]}");
		// Type values join with "all", so a top cannot also be trousers.
		assertEquals(0, new ItemCatalog(add).applyJsonFilter(add.mergeFilters("2")).size());
		// a soft filter that does not parse leaves the hard one
		add.saveSoftFilter("5", "not json");
		// Only slot 5's hard filter applies, which gives its 2 bottoms.
		assertEquals(2, new ItemCatalog(add).applyJsonFilter(add.mergeFilters("5")).size());
	}

	@Test
	public void monthGridStartsOnMondayWithSixWeeksAndArrowsCrossYears() throws Exception {
		Calendar c = Calendar.getInstance();
		// February 2026 starts on a Sunday: the grid opens on Monday 26 January
		c.set(2026, Calendar.FEBRUARY, 10);
		CalendarAdapter feb = new CalendarAdapter(RuntimeEnvironment.getApplication(), c);
		assertEquals(42, feb.getCount());
		// 1 February 2026 is a Sunday, so 6 cells come before it and cell 0 is Monday 26 January.
		assertEquals("2026-01-26", day(feb, 0));
		assertEquals("2026-02-01", day(feb, 6));
		// February 2026 has 28 days, so it fills cells 6 to 33 (6 + 28 - 1).
		assertTrue(!inMonth(feb, 5) && inMonth(feb, 6) && inMonth(feb, 33) && !inMonth(feb, 34));
		// Cell 41 is 35 days after 1 February, which is 8 March.
		assertEquals("2026-03-08", day(feb, 41));
		// June 2026 starts on a Monday: first cell
		c.set(2026, Calendar.JUNE, 30);
		// Setting the month from the 30th still starts the grid on the 1st, and it leaves c in
		// June.
		feb.setMonth(c);
		assertEquals("2026-06-01", day(feb, 0));
		assertEquals(Calendar.JUNE, c.get(Calendar.MONTH));

		Addcalendar_page page = Robolectric.buildActivity(Addcalendar_page.class).setup().get();
		TextView year = (TextView) page.findViewById(R.id.date_year);
		TextView month = (TextView) page.findViewById(R.id.date_month);
		String y = year.getText().toString(), m = month.getText().toString();
		// Twelve steps right cross into the next year and end on the same month name.
		for (int i = 0; i < 12; i++)
			page.monthRightClick(null);
		assertEquals(Integer.parseInt(y) + 1 + "", year.getText().toString());
		assertEquals(m, month.getText().toString());
		page.yearLeftClick(null);
		assertEquals(y, year.getText().toString());
		CalendarFragment f = (CalendarFragment) page.getSupportFragmentManager().findFragmentById(R.id.calendar);
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. (d + 5) % 7 maps Monday to 0 and
		// Sunday to (1 + 5) % 7 = 6.
		assertEquals(DateFormat.format("yyyy-MM-dd", first), day(f.gridAdapter, (first.get(Calendar.DAY_OF_WEEK) + 5) % 7));
	}
}
