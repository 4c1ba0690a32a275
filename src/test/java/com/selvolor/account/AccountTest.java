/*
 * Exercises registration, login and the account menu through the real activities, with StubBackend
 * answering the requests and Harness running the services the app starts. Each form is filled
 * through its EditText views and submitted by calling doit directly. Results are read from the
 * newest dialog, the saved preferences and the intents the activities start. Addresses built from
 * System.nanoTime keep the accounts of one test from colliding with those of another.
 */
package com.selvolor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.activities.Account;
import com.selvolor.activities.Account_login;
import com.selvolor.activities.Account_profile;
import com.selvolor.activities.Account_subscribe;
import com.selvolor.harness.Harness;
import com.selvolor.harness.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 7 (register), 8 (log in), 9 (account screen) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The running application, read for the saved login and token after each flow.
	 */
	private Clamotti app;

	@Before
	public void start() throws Exception {
		// Called before every test, so the backend is up whichever test runs first.
		StubBackend.ensureStarted();
		app = (Clamotti) RuntimeEnvironment.getApplication();
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Gives the message of the newest dialog if it is still showing, else null; the 100 ms settle
	 * first lets pending service and main-looper work open it.
	 */
	private static String dialogText() throws Exception {
		Harness.settle(100);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Fills Account_subscribe and presses its button; waits for the reply when one is asked for. */
	private Account_subscribe register(String email, String pwd, String confirm) throws Exception {
		// setup takes the activity through create, start and resume, so its views exist before
		// typing.
		Account_subscribe s = Robolectric.buildActivity(Account_subscribe.class).setup().get();
		type(s, R.id.user_name, email);
		type(s, R.id.user_password, pwd);
		type(s, R.id.user_passwordconfirm, confirm);
		// Clearing the dialog record before submitting means a dialog found later belongs to this
		// submission and not to an earlier one.
		ShadowDialog.reset();
		s.doit(null);
		return s;
	}

	private Account_login login(String email, String pwd) throws Exception {
		Account_login l = Robolectric.buildActivity(Account_login.class).setup().get();
		type(l, R.id.user_name, email);
		type(l, R.id.user_password, pwd);
		ShadowDialog.reset();
		l.doit(null);
		return l;
	}

	@Test
	public void registerSavesTokenAndLogsIn() throws Exception {
		String email = "reg" + System.nanoTime() + "@mail.example";
		Account_subscribe s = register(email, "secret1", "secret1");
		// The form finishing is the sign that the server accepted the registration.
		Harness.await(() -> s.isFinishing(), 20000);
		assertTrue(app.isLoggedIn());
		assertEquals(email, app.getPreference("login"));
		assertTrue(app.getPreference("token").length() > 0);

		// the same address again: the server's error text is shown, nothing saved
		app.savePreference("token", "");
		Account_subscribe again = register(email, "other12", "other12");
		Harness.await(() -> ShadowDialog.getLatestDialog() != null, 20000);
		// The server's message must reach the dialog unchanged.
		assertEquals("This e-mail address is already registered. Please log in.", dialogText());
		assertFalse(again.isFinishing());
		assertFalse(app.isLoggedIn());
	}

	@Test
	public void registerChecksItsFieldsBeforeAsking() throws Exception {
		// Both submissions fail the form's own checks, an empty address and then passwords that
		// differ.
		register("", "secret1", "secret1");
		assertEquals(app.getString(R.string.email_pwd_required), dialogText());
		register("a@mail.example", "secret1", "secret2");
		assertEquals(app.getString(R.string.conf_pwd_notmatch), dialogText());
		Harness.settle(300);
		assertEquals("no request sent", null, shadowOf((Application) app).getNextStartedService());
	}

	@Test
	public void logInSavesTokenAndRememberOpensItsPage() throws Exception {
		String email = "log" + System.nanoTime() + "@mail.example";
		Account_subscribe s = register(email, "pass99", "pass99");
		Harness.await(() -> s.isFinishing(), 20000);
		app.savePreference("token", "");

		// The spaces around the address must still log in to the same account, and the saved login
		// checked below is the address without them.
		Account_login l = login(" " + email + " ", "pass99");
		Harness.await(() -> l.isFinishing(), 20000);
		assertTrue(app.isLoggedIn());
		assertEquals(email, app.getPreference("login"));

		Account_login r = Robolectric.buildActivity(Account_login.class).setup().get();
		// remember opens the password-reminder page in a browser, and its address includes the
		// app's language.
		r.remember(null);
		Intent browse = shadowOf(r).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://wardrobe.example/" + app.getLanguage() + "/account/remember.html", browse.getDataString());
	}

	/** The login error paths: own check, server errors shown verbatim, a failed request shown by its string name. */
	@Test
	public void logInErrorsAreShownAndNothingIsSaved() throws Exception {
		// An empty address is refused with the same message the registration form uses.
		login("", "x");
		assertEquals(app.getString(R.string.email_pwd_required), dialogText());

		String email = "err" + System.nanoTime() + "@mail.example";
		Account_subscribe s = register(email, "right1", "right1");
		Harness.await(() -> s.isFinishing(), 20000);
		// Registering and then clearing the token gives an existing account while the app is
		// logged out.
		app.savePreference("token", "");

		// A wrong password leaves the form open so the user can try again.
		Account_login wrong = login(email, "wrong1");
		Harness.await(() -> ShadowDialog.getLatestDialog() != null, 20000);
		assertEquals("Wrong password.", dialogText());
		assertFalse(wrong.isFinishing());

		// Prefixing nobody and adding nanoTime gives an address that no test has registered.
		login("nobody" + System.nanoTime() + "@mail.example", "any");
		Harness.await(() -> ShadowDialog.getLatestDialog() != null, 20000);
		assertEquals("There is no account for this e-mail address.", dialogText());
		assertFalse(app.isLoggedIn());

		// offline: both forms say so and come back
		for (NetworkInfo n : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
			shadowOf(n).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		// With every network set to DISCONNECTED, both forms must report no connection and hide
		// their preloader again.
		Account_login off = login(email, "right1");
		Harness.await(() -> ShadowDialog.getLatestDialog() != null, 20000);
		assertEquals(app.getString(R.string.no_internet_connection), dialogText());
		assertEquals(View.GONE, off.findViewById(R.id.preloader).getVisibility());
		Account_subscribe offReg = register(email, "right1", "right1");
		Harness.await(() -> ShadowDialog.getLatestDialog() != null, 20000);
		assertEquals(app.getString(R.string.no_internet_connection), dialogText());
		assertEquals(View.GONE, offReg.findViewById(R.id.preloader).getVisibility());
	}

	@Test
	public void accountScreenOffersGuestAndMemberEntries() throws Exception {
		Account guest = Robolectric.buildActivity(Account.class).setup().get();
		ListView list = (ListView) guest.findViewById(R.id.screen_items_ist);
		// A guest sees five entries, in order: login, register, two web pages and a store page.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("login", list.getAdapter().getItem(0));
		// Each position is clicked in turn and the started intent checked; the first two open
		// activities, the rest open addresses.
		guest.onItemClick(list, null, 0, 0);
		assertEquals(Account_login.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		guest.onItemClick(list, null, 1, 0);
		assertEquals(Account_subscribe.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		guest.onItemClick(list, null, 2, 0);
		assertEquals("http://wardrobe.example/", shadowOf(guest).getNextStartedActivity().getDataString());
		guest.onItemClick(list, null, 3, 0);
		assertEquals("http://wardrobe-network.example/", shadowOf(guest).getNextStartedActivity().getDataString());
		guest.onItemClick(list, null, 4, 0);
		assertEquals("market://details?id=com.selvolor.oo", shadowOf(guest).getNextStartedActivity().getDataString());

		// With login, pwd and token saved, the same screen lists profile and synchronize first,
		// and its first entry opens Account_profile.
		app.savePreference("login", "m@mail.example");
		app.savePreference("pwd", "pw");
		app.savePreference("token", "t");
		Account member = Robolectric.buildActivity(Account.class).setup().get();
		list = (ListView) member.findViewById(R.id.screen_items_ist);
		assertEquals("profile", list.getAdapter().getItem(0));
		assertEquals("synchronize", list.getAdapter().getItem(1));
		member.onItemClick(list, null, 0, 0);
		assertEquals(Account_profile.class.getName(), shadowOf(member).getNextStartedActivity().getComponent().getClassName());
	}
}
