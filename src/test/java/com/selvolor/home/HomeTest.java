/*
 * Checks MainActivity's start paths: the guest home, the pager home, the side drawer and options
 * menu, the vote prompt, the re-import and demo-load service requests, and the registration offer.
 * launch writes the preferences a start reads and then builds the activity. started, assertOpens
 * and service each take the next queued intent, so each check consumes what the previous step
 * queued. assertCompanion also registers a launcher activity for the companion package. After
 * that, the next settings tap opens that package instead of the market page.
 */
package com.selvolor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.activities.*;
import com.selvolor.activities.tt.LoadTestScreen;
import com.selvolor.activities.tt.WantReg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Jobs 2, 3, 5 and 6 (guest home, pager home, side menu and options menu, vote prompt) and their rules. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Ordered as the pager buttons and the first ten side-menu entries; index 4 is Screen3 again,
	 * opened with iswish set.
	 */
	static final Class<?>[] SCREENS = {Screen3.class, Screen5v3.class, Addoutfit.class, Outfits.class, Screen3.class,
			Wish.class, Addcalendar_page.class, Suitcase.class, Screen_trends.class, Screen_news.class};

	static Clamotti app() {
		return Clamotti.getInstance();
	}

	/**
	 * Stamps in the ddMMyyyykkmmss form the app stores; the L literal makes the product long, so
	 * e.g. 61 days are 5,270,400,000 ms without int overflow.
	 */
	static String daysAgo(int days) {
		return new SimpleDateFormat("ddMMyyyykkmmss").format(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	/** A launch after the first run (data imported, vote stamped now) with the given start flags. */
	static MainActivity launch(String testLoaded, String wantRegTT, boolean logged) {
		// Stamping the import as done today keeps the launch from starting a re-import.
		app().savePreference("last_update", daysAgo(0));
		// Set only when empty, so a stamp a test saved before calling launch, such as 9 or 11 days
		// ago, is kept.
		if (app().getPreference("firstrun_vote").isEmpty())
			app().savePreference("firstrun_vote", daysAgo(0));
		app().savePreference("testLoaded", testLoaded);
		app().savePreference("wantRegTT", wantRegTT);
		// Filling login, pwd and token makes the launch count as logged in.
		if (logged) {
			app().savePreference("login", "ann@example.org");
			app().savePreference("pwd", "secret");
			app().savePreference("token", "t1");
		}
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Removes the intent it returns from the queue; null when nothing more was started.
	 */
	static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static void assertOpens(Activity a, Class<?> cls) {
		Intent i = started(a);
		assertNotNull("opens " + cls.getSimpleName(), i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
	}

	/**
	 * The first settings tap opens the companion's market page, since its package is not yet known
	 * to the package manager.
	 */
	static void assertCompanion(Activity a) {
		assertEquals("market://details?id=com.selvolor.oo", started(a).getDataString());
		// Registering a MAIN/LAUNCHER activity for the companion package makes it look installed
		// to later taps.
		ComponentName oo = new ComponentName("com.selvolor.oo", "com.selvolor.oo.Main");
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(oo);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(oo, f);
	}

	@Test
	public void guestHomeButtonsOpenPagerHomeOrRegistration() throws Exception {
		MainActivity main = launch("", "", false);
		// The guest home shows no pager until a button is pressed.
		assertNull(main.findViewById(R.id.screen2pager));
		main.doRegister(main.findViewById(R.id.screen1_btn2));
		assertOpens(main, Account_subscribe.class);
		// freeClick switches to the pager home and, with testLoaded empty, opens LoadTestScreen.
		main.freeClick(null);
		assertNotNull(main.findViewById(R.id.screen2pager));
		assertOpens(main, LoadTestScreen.class);

		// The same button press on another activity also sets the ready flag back to true.
		app().setReady(false);
		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		other.findViewById(R.id.screen1_btn2).performClick();
		assertNotNull(other.findViewById(R.id.screen2pager));
		assertTrue(app().getReady());
	}

	@Test
	public void pagerHomeButtonsOpenTheirScreens() throws Exception {
		MainActivity main = launch("yes", "", true);
		assertNotNull(main.findViewById(R.id.titles));
		// A logged-in start queues no offer.
		assertNull("logged in: no offer", started(main));
		int[] ids = {R.id.screen2_btn_add, R.id.screen2_btn_closet, R.id.screen2_btn_add3, R.id.screen2_btn_outfits,
				R.id.screen2_btn_addwish, R.id.screen2_btn_wish, R.id.screen2_btn_calendar, R.id.screen2_btn_suitcase,
				R.id.screen2_btn_trends, R.id.screen2_btn_news};
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			Intent opened = started(main);
			assertEquals(SCREENS[i].getName(), opened.getComponent().getClassName());
			// Only the wish button, at index 4, passes iswish true.
			assertEquals(i == 4, opened.getBooleanExtra("iswish", false));
		}
		main.findViewById(R.id.screen2_btn_account).performClick();
		assertOpens(main, Account.class);
		main.findViewById(R.id.screen2_btn_settings).performClick();
		assertCompanion(main);
		// The second tap finds the companion registered above and opens its package.
		main.findViewById(R.id.screen2_btn_settings).performClick();
		assertEquals("com.selvolor.oo", started(main).getComponent().getPackageName());
	}

	/** Draws a second of frames, as the screen would while the drawer slides. */
	static void frames(Activity a) {
		// Twenty 50 ms steps make one second, each followed by a draw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			a.getWindow().getDecorView().draw(canvas);
		}
	}

	@Test
	public void drawerAndOptionsMenu() throws Exception {
		app().setReady(true);
		// wantRegTT "yes" keeps the offer out of the intent queue, so the queue holds only what
		// the menus open.
		MainActivity main = launch("yes", "yes", false);
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		View side = main.findViewById(R.id.sidemenu);
		// The home item toggles the drawer; frames lets the slide finish before its state is read.
		shadowOf(main).clickMenuItem(android.R.id.home);
		frames(main);
		assertTrue(drawer.isDrawerOpen(side));
		shadowOf(main).clickMenuItem(android.R.id.home);
		frames(main);
		assertFalse(drawer.isDrawerOpen(side));

		ListView list = (ListView) main.findViewById(R.id.sidemenu_list);
		// Eleven entries: ten matching SCREENS and a last one that leads to the companion.
		assertEquals(11, list.getAdapter().getCount());
		for (int i = 0; i < 11; i++) {
			list.performItemClick(null, i, i);
			if (i < 10) {
				Intent opened = started(main);
				assertEquals(SCREENS[i].getName(), opened.getComponent().getClassName());
				assertEquals(i == 4, opened.getBooleanExtra("iswish", false));
			} else
				assertCompanion(main);
		}

		// The options menu is created and prepared by hand, in the order the framework calls them.
		RoboMenu menu = new RoboMenu(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		// The sync item is shown only when logged in.
		assertNull("guest: no sync", menu.findItem(R.id.menu_sync));
		assertNotNull(menu.findItem(R.id.menu_about));
		int[] items = {R.id.menu_settings, R.id.menu_account, R.id.menu_about};
		Class<?>[] screens = {Settings.class, Account.class, About.class};
		for (int i = 0; i < items.length; i++) {
			shadowOf(main).clickMenuItem(items[i]);
			assertOpens(main, screens[i]);
		}

		app().savePreference("login", "ann@example.org");
		app().savePreference("pwd", "secret");
		app().savePreference("token", "t1");
		// Preparing the same menu again after saving credentials adds the sync item.
		main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertNotNull("logged in: sync", menu.findItem(R.id.menu_sync));
		shadowOf(main).clickMenuItem(R.id.menu_sync);
		// Runs the main looper so the dialog fragment is added before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("SyncDialog"));
	}

	@Test
	public void votePromptOpensTenDaysAfterFirstRun() throws Exception {
		// Nine days stay under the prompt's limit; eleven pass it.
		app().savePreference("firstrun_vote", daysAgo(9));
		assertNull("9 days: no prompt", started(launch("yes", "yes", false)));
		app().savePreference("firstrun_vote", daysAgo(11));
		MainActivity main = launch("yes", "yes", false);
		Intent vote = started(main);
		assertEquals(NeedVote.class.getName(), vote.getComponent().getClassName());
		NeedVote prompt = Robolectric.buildActivity(NeedVote.class, vote).setup().get();
		// Opening the prompt restamps firstrun_vote to now; only ddMMyyyy, the first eight
		// characters, is compared, since the time part may differ.
		assertEquals(daysAgo(0).substring(0, 8), app().getPreference("firstrun_vote").substring(0, 8));
		prompt.voteClick(null);
		assertEquals("market://details?id=com.selvolor", started(prompt).getDataString());
		assertTrue(prompt.isFinishing());
		// The same intent opens a second prompt to check the close button.
		NeedVote again = Robolectric.buildActivity(NeedVote.class, vote).setup().get();
		again.closeClick(null);
		assertTrue(again.isFinishing());
	}

	static Intent service(Activity a) {
		return shadowOf(a.getApplication()).getNextStartedService();
	}

	@Test
	public void rawDataIsImportedAgainAfterSixtyDaysOrWhenItsStampIsUnreadable() throws Exception {
		// A 59-day-old stamp starts no service and shows the guest home.
		app().savePreference("last_update", daysAgo(59));
		MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(service(fresh));
		assertNotNull(fresh.findViewById(R.id.screen1_btn2));
		// Both a 61-day-old stamp and an unparsable one start the service with code 112 and show
		// the loading screen.
		for (String stamp : new String[] {daysAgo(61), "yesterday"}) {
			app().savePreference("last_update", stamp);
			MainActivity old = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertEquals(stamp, 112, service(old).getIntExtra("code", 0));
			assertNotNull(old.findViewById(R.id.preloader));
		}
	}

	@Test
	public void demoLoadAsksForMenUnlessWomenAreChosen() throws Exception {
		app().savePreference("last_update", daysAgo(0));
		// Pairs of sex given and sex requested: "w" is kept, while "m", "x" and null all become
		// "m".
		String[][] cases = {{"w", "w"}, {"m", "m"}, {"x", "m"}, {null, "m"}};
		for (String[] c : cases) {
			Intent intent = new Intent(app(), MainActivity.class).putExtra("action", "load_test").putExtra("sex", c[0]);
			MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
			Intent request = service(main);
			assertEquals(114, request.getIntExtra("code", 0));
			assertEquals(c[1], request.getStringExtra("sex"));
			assertNotNull(main.findViewById(R.id.preloader));
		}
	}

	@Test
	public void registrationIsOfferedOnlyToGuestsWhoHaveNotAnsweredIt() throws Exception {
		// Offer cases: an unanswered guest gets WantReg, an answered one gets nothing, a guest
		// without demo data gets LoadTestScreen and a logged-in user gets nothing.
		app().setReady(true);
		assertOpens(launch("yes", "", false), WantReg.class);
		assertNull("answered", started(launch("yes", "yes", false)));
		assertOpens(launch("", "", false), LoadTestScreen.class);
		assertNull("logged in", started(launch("yes", "", true)));
	}
}
