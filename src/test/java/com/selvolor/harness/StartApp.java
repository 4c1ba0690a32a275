package com.selvolor.harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selvolor.R;
import com.selvolor.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * The start: boots Clamotti and MainActivity through the harness with the stand-in server running, lets the
 * first run import its data, then (with -Dstart.activity=Name and -Dstart.extras=key=value,...) opens that
 * activity instead; saves target/screenshots/<activity>.png and prints the visible texts. Not a test: run it as
 *   mvn -B -q test -Dtest=StartApp [-Dstart.activity=Screen5v3] [-Dstart.extras=action=load_test,sex=w]
 *       [-Dstart.click=freeClick,menClick] [-Dstart.settle=ms]
 * start.click: steps done in turn on the screen shown, each: a view id (clicked), an onClick method name, a menu
 * item id or "home" (selected), listId:position (a list entry clicked) or "back" (the screen is closed; a closed
 * screen gives way to the one below). An app screen started meanwhile is
 * opened (after its loading screen) and shown first (also after the last step); each screen shown gets its PNG
 * (-2, -3 when repeated).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubBackend.ensureStarted();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits up to 60 s for the first run's import, which is done when MainActivity no longer
		// has its preloader view.
		Harness.await(() -> main.findViewById(R.id.preloader) == null, 60000);
		Activity shown = main;
		String name = System.getProperty("start.activity", "");
		String extras = System.getProperty("start.extras", "");
		if (!name.isEmpty() || !extras.isEmpty()) {
			// A bare name is resolved under com.selvolor.activities. A dotted name is a full class
			// name, except one starting with "tt.", which is resolved under that package too.
			String cls = name.isEmpty() ? MainActivity.class.getName()
					: name.contains(".") && !name.startsWith("tt.") ? name : "com.selvolor.activities." + name;
			Intent intent = new Intent(main, Class.forName(cls));
			// An empty start.extras splits into one empty entry, and eq > 0 skips it, along with
			// any entry that starts with '='.
			for (String kv : extras.split(",")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					String value = kv.substring(eq + 1);
					// "int:12" becomes the int extra 12. Every other value is a String extra.
					if (value.startsWith("int:"))
						intent.putExtra(kv.substring(0, eq), Integer.parseInt(value.substring(4)));
					else
						intent.putExtra(kv.substring(0, eq), value);
				}
			}
			shown = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).setup().get();
		}
		// Defaults to 3000 ms, and the same pause follows each step and each screen opened.
		long settle = Long.getLong("start.settle", 3000);
		Harness.settle(settle);
		Activity top = show(shown, settle);
		// With no start.click the split gives one empty step, which is skipped.
		for (String step : System.getProperty("start.click", "").split(",")) {
			if (step.isEmpty())
				continue;
			System.out.println("step: " + step);
			// "back" finishes the top screen, and the loop below then pops to the screen it
			// covered.
			if (step.equals("back"))
				top.finish();
			else
				click(top, step);
			Harness.settle(settle);
			// Pops past every screen that has finished. If none is left below, the finishing
			// screen stays on top and is shown as it is.
			while (top.isFinishing() && !below.isEmpty())
				top = below.pop();
			top = show(top, settle);
		}
	}

	/**
	 * Screenshots taken per simple class name: the first is Name.png, the second Name-2.png, and
	 * so on.
	 */
	private final Map<String, Integer> shots = new HashMap<>();
	/**
	 * Screens covered by ones opened in show, with the most recent on top.
	 */
	private final Deque<Activity> below = new ArrayDeque<>();

	/** Opens each app screen the activity started meanwhile (other apps' intents are printed), shows the last. */
	private Activity show(Activity top, long settle) throws Exception {
		Intent opened;
		while ((opened = shadowOf(top).peekNextStartedActivity()) != null) {
			// A finishing screen is not captured, since it only leads to the one it started.
			if (!top.isFinishing())
				screenshot(top);
			System.out.println("started: " + opened);
			// Only intents for this package are opened. Others are taken off the queue and only
			// printed.
			if (opened.getComponent() == null || !opened.getComponent().getPackageName().equals(top.getPackageName())) {
				shadowOf(top).getNextStartedActivity();
				continue;
			}
			// The covered screen is kept so that "back" can return to it.
			below.push(top);
			Activity next = Harness.next(top);
			// An opened screen gets up to 120 s for its preloader to go.
			Harness.await(() -> next.findViewById(R.id.preloader) == null, 120000);
			Harness.settle(settle);
			top = next;
		}
		screenshot(top);
		return top;
	}

	private static void click(Activity top, String step) throws Exception {
		String[] p = step.split(":");
		// "home" maps to android.R.id.home. Otherwise the part before ':' is looked up as a view
		// id, giving 0 when there is none.
		int id = step.equals("home") ? android.R.id.home : top.getResources().getIdentifier(p[0], "id", top.getPackageName());
		View v = id == 0 || step.equals("home") ? null : top.findViewById(id);
		// Tried in this order: a list entry (its view is built from the adapter, with the position
		// also used as id), then a view with that id, then a menu item with that id, and last a
		// public method taking a View, called with the decor view.
		if (p.length > 1) {
			AdapterView<?> list = (AdapterView<?>) v;
			int pos = Integer.parseInt(p[1]);
			list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		} else if (v != null)
			v.performClick();
		else if (id != 0)
			shadowOf(top).clickMenuItem(id);
		else
			top.getClass().getMethod(step, View.class).invoke(top, top.getWindow().getDecorView());
	}

	private void screenshot(Activity top) throws Exception {
		View root = top.getWindow().getDecorView();
		// Every frame is 480×800, whatever the device configuration.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 20; i++) { // a second of frames: slides and animations come to rest
			// 20 rounds of 50 ms make 1000 ms. Each round then measures, lays out and draws
			// afresh.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			// Cleared to transparent so nothing is left over from the previous frame.
			bitmap.eraseColor(0);
			root.draw(new Canvas(bitmap));
		}
		File dir = new File("target/screenshots");
		dir.mkdirs();
		String name = top.getClass().getSimpleName();
		int n = shots.merge(name, 1, Integer::sum);
		File png = new File(dir, name + (n > 1 ? "-" + n : "") + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + top.getClass().getName() + " (" + top.getTitle() + ")");
		System.out.println("screenshot: " + png.getAbsolutePath());
		printTexts(root);
	}

	private static void printTexts(View v) {
		// Only TextViews that are shown and not empty are printed, depth first in child order.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			System.out.println("  text: " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
