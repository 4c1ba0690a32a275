/*
 * Visits the outfit editor three times to check when its two-page tip opens. On the first visit it
 * opens and is closed, and resuming the same screen does not reopen it. A second fresh visit opens
 * it again and stores the ticked "do not show" box, and a third visit starts nothing.
 */
package com.selvolor.outfits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.CheckBox;

import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.activities.Addoutfit;
import com.selvolor.activities.TooltipAddoutfit;
import com.selvolor.harness.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 28: Addoutfit shows the two-page tip on each visit until "do not show" is ticked. */
@RunWith(RobolectricTestRunner.class)
public class TooltipAddoutfitTest {

	@Test
	public void tipShowsOnEachVisitUntilDoNotShowIsTicked() throws Exception {
		ActivityController<Addoutfit> visit = Robolectric.buildActivity(Addoutfit.class).setup();
		TooltipAddoutfit tip = Harness.next(visit.get());
		assertEquals(2, ((ViewPager) tip.findViewById(R.id.screen2pager)).getAdapter().getCount());
		Harness.shot(tip, "28_tooltip");
		tip.closeClick(null);
		assertTrue(tip.isFinishing());
		// back on the same screen (e.g. from a filter): not again
		visit.pause().resume();
		assertNull(shadowOf(visit.get()).getNextStartedActivity());
		visit.pause().stop().destroy();

		visit = Robolectric.buildActivity(Addoutfit.class).setup();
		tip = Harness.next(visit.get());
		((CheckBox) tip.findViewById(R.id.donotshow)).setChecked(true);
		// Leaving by back, and not only by the close button, stores the ticked box as the
		// preference "true".
		tip.onBackPressed();
		assertEquals("true", ((Clamotti) tip.getApplication()).getPreference("tt_addoutfit_donotshow"));
		visit.pause().stop().destroy();

		visit = Robolectric.buildActivity(Addoutfit.class).setup();
		assertNull(shadowOf(visit.get()).getNextStartedActivity());
	}
}
