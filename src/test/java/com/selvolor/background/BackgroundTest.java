/*
 * Checks the app's background entry points: home-screen widgets, the repeating alarm set at
 * launch, and the account authenticator service. Widgets are created through Robolectric's widget
 * manager and their buttons clicked. The alarm's pending intent is fired by hand after the
 * database is seeded, and the service is resolved by its action and bound.
 */
package com.selvolor.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.view.View;

import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.activities.Addcalendar_page;
import com.selvolor.activities.MainActivity;
import com.selvolor.activities.Screen3;
import com.selvolor.activities.Screen_trends;
import com.selvolor.activities.Suitcase;
import com.selvolor.auth.AuthService;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.widget.Clam1x1;
import com.selvolor.widget.Clam4x1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Date;

/** Jobs 13 (widgets), 14 (alarm receiver), 15 (AuthService). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	/**
	 * Runs a query on the app's shared database and returns the first column of the first row as
	 * text, or null when nothing matches.
	 */
	private static String one(String sql, String... args) {
		Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getSharedDb().rawQuery(sql, args);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	private static Intent press(View widget, int button) {
		Application app = RuntimeEnvironment.getApplication();
		widget.findViewById(button).performClick();
		// Idling the main looper runs the work the click posted, so the started activity is
		// recorded before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void widgetButtonsOpenTheirScreens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int small = widgets.createWidget(Clam1x1.class, R.layout.widget1x1);
		Intent add = press(widgets.getViewFor(small), R.id.widget_button_1);
		assertEquals(Screen3.class.getName(), add.getComponent().getClassName());
		// The small widget passes its own id to Screen3; with -1 as the default, a missing extra
		// fails the check.
		assertEquals(small, add.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		int wide = widgets.createWidget(Clam4x1.class, R.layout.widget4x1);
		View v = widgets.getViewFor(wide);
		// targets and buttons are parallel arrays: button i of the wide widget must open
		// targets[i].
		Class<?>[] targets = {Screen3.class, Addcalendar_page.class, Suitcase.class, Screen_trends.class};
		int[] buttons = {R.id.widget_button_1, R.id.widget_button_2, R.id.widget_button_3, R.id.widget_button_4};
		for (int i = 0; i < 4; i++) {
			Intent opened = press(v, buttons[i]);
			assertEquals(targets[i].getName(), opened.getComponent().getClassName());
			// Each opened screen must also build from the widget's intent.
			assertNotNull(Robolectric.buildActivity(targets[i].asSubclass(android.app.Activity.class), opened).setup().get());
		}
	}

	@Test
	public void alarmArmedAtLaunchMarksTodaysCalendarAsWorn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// 36000 seconds, so the alarm repeats every ten hours.
		assertEquals(36000 * 1000L, alarm.getIntervalMs());

		SQLiteDatabase db = new DatabaseHelper(main).getSharedDb();
		String today = (String) DateFormat.format("yyyy-MM-dd", new Date());
		// Item 1 is on today's calendar itself, item 2 only through outfit 1, and item 3 on
		// another day; all start with the same old date, so any change shows.
		db.execSQL("insert into items (_id, name, date) values (1, 'shirt', '01.01.2020 10:00:00'), (2, 'jeans', '01.01.2020 10:00:00'), (3, 'hat', '01.01.2020 10:00:00')");
		db.execSQL("insert into outfit (_id, name, date) values (1, 'look', '01.01.2020 10:00:00')");
		db.execSQL("insert into outfit_items (item_id, outfit_id, slot) values (2, 1, '5')");
		db.execSQL("insert into calendar (item_id, item_type, date) values (1, 'item', ?), (1, 'outfit', ?), (3, 'item', '2020-01-02')",
				new Object[]{today, today});

		// Sending the scheduled intent directly and then idling the main looper runs the receiver
		// without waiting for the alarm.
		alarm.operation.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		String now = ((Clamotti) main.getApplication()).getDateFormat().format(new Date());
		// The first ten characters of the stored date are compared with getDateFormat for today,
		// so the worn item, the outfit and its member item must be stamped today while item 3
		// keeps its old value.
		assertEquals(now, one("select substr(date, 1, 10) from items where _id = 1"));
		assertEquals(now, one("select substr(date, 1, 10) from items where _id = 2"));
		assertEquals(now, one("select substr(date, 1, 10) from outfit where _id = 1"));
		assertEquals("01.01.2020 10:00:00", one("select date from items where _id = 3"));
	}

	@Test
	public void authServiceBindsItsAuthenticator() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The manifest must route the authenticator action for this package to AuthService.
		Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
		ResolveInfo found = app.getPackageManager().resolveService(bind, 0);
		assertEquals(AuthService.class.getName(), found.serviceInfo.name);

		// create and then onBind return the binder the account system would receive, and its
		// descriptor must name the authenticator interface.
		IBinder binder = Robolectric.buildService(AuthService.class, bind).create().get().onBind(bind);
		assertEquals("android.accounts.IAccountAuthenticator", binder.getInterfaceDescriptor());
		shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
		// The response callback stores the Bundle in a one-element array so the anonymous class
		// can hand it back; only a call to onResult fills it.
		final Bundle[] answer = new Bundle[1];
		IAccountAuthenticator.Stub.asInterface(binder).getAuthTokenLabel(new IAccountAuthenticatorResponse.Stub() {
			public void onResult(Bundle value) { answer[0] = value; }
			public void onRequestContinued() { }
			public void onError(int code, String message) { }
		}, "com.selvolor");
		assertNotNull("the authenticator answered", answer[0]);
	}
}
