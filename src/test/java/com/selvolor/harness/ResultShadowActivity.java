package com.selvolor.harness;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host harness: Robolectric's createPendingResult returns null (its ActivityManager is a null proxy).
 * This one returns a PendingIntent whose send() delivers onActivityResult to the activity, as Android does.
 */
@Implements(Activity.class)
public class ResultShadowActivity extends ShadowActivity {

	@RealObject Activity realActivity;

	@Implementation
	protected PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
		// data and flags are ignored. The result is keyed only by activity and requestCode, and
		// the Intent delivered is the one later passed to send().
		return ResultShadowPendingIntent.forResult(realActivity, requestCode);
	}
}
