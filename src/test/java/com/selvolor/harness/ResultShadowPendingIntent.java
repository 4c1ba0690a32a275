/*
 * Sends a result PendingIntent made by forResult from any thread and has it reach its activity on
 * the main looper, where the activity is paused, given onActivityResult and resumed again.
 * forResult records each new PendingIntent with its activity and request code in a static map.
 * send looks up its own real object under the class lock and falls back to Robolectric's send for
 * any PendingIntent not found there.
 */
package com.selvolor.harness;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Host harness: a result PendingIntent (see ResultShadowActivity) sent from any thread reaches its activity on
 * the main looper the way ActivityThread delivers it: a resumed activity is paused, gets onActivityResult and is
 * resumed again. Other PendingIntents behave as Robolectric has them.
 */
@Implements(PendingIntent.class)
public class ResultShadowPendingIntent extends ShadowPendingIntent {

	/**
	 * Keyed by identity, not equals, so each PendingIntent from forResult finds its own {activity,
	 * requestCode} pair.
	 */
	private static final Map<PendingIntent, Object[]> results = new IdentityHashMap<>();
	/**
	 * Read and bumped only inside the static synchronized forResult, so every marker action is
	 * distinct, e.g. "...RESULT.1", then "...RESULT.2".
	 */
	private static int counter;

	@RealObject PendingIntent realPendingIntent;

	static synchronized PendingIntent forResult(Activity activity, int requestCode) {
		Intent marker = new Intent("com.selvolor.harness.RESULT." + (++counter));
		// The distinct action keeps two calls with the same request code from yielding the same
		// PendingIntent.
		PendingIntent pi = PendingIntent.getBroadcast(activity, requestCode, marker, PendingIntent.FLAG_IMMUTABLE);
		results.put(pi, new Object[] {activity, requestCode});
		return pi;
	}

	@Implementation
	protected void send(Context context, int code, Intent intent) throws PendingIntent.CanceledException {
		Object[] target;
		// Same lock as forResult, so a lookup from another thread sees the entry forResult stored.
		synchronized (ResultShadowPendingIntent.class) {
			target = results.get(realPendingIntent);
		}
		if (target == null) {
			super.send(context, code, intent);
			return;
		}
		final Activity activity = (Activity) target[0];
		final int requestCode = (Integer) target[1];
		// Copied before posting, so later changes by the sender do not reach the delivery.
		final Intent data = intent == null ? null : new Intent(intent);
		new Handler(Looper.getMainLooper()).post(() -> deliver(activity, requestCode, code, data));
	}

	static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
		// A destroyed activity gets no result.
		if (activity.isDestroyed())
			return;
		// Reads the private resumed flag by reflection; only a resumed activity is paused first
		// and resumed afterwards, so a paused or stopped one keeps its state.
		boolean resumed = ReflectionHelpers.getField(activity, "mResumed");
		if (resumed)
			ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
				ClassParameter.from(String.class, null), ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
				ClassParameter.from(String.class, "harness"));
		if (resumed)
			ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
					ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "harness"));
	}
}
