package com.selvolor.harness;

import android.os.Environment;

import com.selvolor.Clamotti;
import com.selvolor.db.DatabaseHelper;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/**
 * Host harness: the app as each test starts it, a fresh process on a device with its storage mounted. Robolectric
 * runs every test in one JVM, so the database connection DatabaseHelper keeps in a static field would outlive the
 * test's application: it is dropped before each test.
 */
public class TestClamotti extends Clamotti implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
		// Cleared so that this test's application opens its own connection instead of the previous
		// test's.
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "sharedDb", null);
		// Storage counts as mounted in every test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
	}
}
