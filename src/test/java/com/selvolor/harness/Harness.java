package com.selvolor.harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host harness: what Android does and Robolectric doesn't. Services the app starts are started for real
 * (one running instance per class, as Android keeps it); results of other apps are handed back.
 */
public final class Harness {

	/**
	 * One controller per service class, reused for as long as the same Application lives.
	 */
	private static final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
	/**
	 * Rises across all starts, like the start ids Android hands out.
	 */
	private static int startId;

	private Harness() {
	}

	/** Starts for real each service the app asked for since the last call. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// a device names its networks (Clamotti.checkNetwork reads getTypeName); Robolectric's have no name
		for (NetworkInfo n : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
			ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// a device names its networks ("MOBILE", "WIFI"); Robolectric's have no name
			for (NetworkInfo n : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
				ReflectionHelpers.setField(n, "mTypeName", ConnectivityManager.getNetworkTypeName(n.getType()));
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			ServiceController<?> controller = services.get(cls);
			// Robolectric gives each test a new Application, so a controller left from an earlier
			// test is replaced, not reused.
			if (controller == null || controller.get().getApplication() != app) {
				controller = Robolectric.buildService(cls, intent).create();
				services.put(cls, controller);
			}
			// A repeat start of a running service gets onStartCommand again but not another
			// onCreate.
			controller.withIntent(intent).startCommand(0, ++startId);
		}
	}

	/** Runs services and the main looper until the condition holds (background tasks run on their own threads). */
	public static void await(BooleanSupplier condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Services run on every pass, since work done on the looper may start new ones.
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idle();
			// Checked after idling, so results posted to the main thread are counted.
			if (condition.getAsBoolean())
				return;
			// The condition is always checked at least once. Past the timeout, an AssertionError
			// is thrown.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Lets background work settle: runs services and the main looper for the given time. */
	public static void settle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The activity the given one started last, built and shown as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		// Each call uses up one started intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError("no activity started");
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Another app (camera, picker, scanner) answers the activity's last startActivityForResult. */
	public static void answer(Activity activity, int resultCode, Intent result) {
		// Uses up the last for-result request and delivers the result against it.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, resultCode, result);
	}

	/** The device reports its position from the given provider, as a fix taken now. */
	public static void locate(String provider, double latitude, double longitude, float accuracy) {
		Location here = new Location(provider);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setAccuracy(accuracy);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
	}

	/**
	 * Lays the activity's window out at 480x800 (twice, so pages added while measuring show) and, in native
	 * graphics mode (-Drobolectric.graphicsMode=NATIVE), saves what it shows as target/screenshots/<name>.png.
	 */
	public static void shot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		for (int i = 0; i < 2; i++) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			settle(300);
			// Advances the clock one second so that delayed posts run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode")))
			return; // legacy graphics draws nothing worth a picture
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		// An existing shot with the same name is overwritten.
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
