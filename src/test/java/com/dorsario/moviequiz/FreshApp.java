package com.dorsario.moviequiz;

import com.nineoldandroids.animation.ValueAnimator;

import java.lang.reflect.Field;

/**
 * Test application: each test starts as a new install. The app keeps singletons in static fields,
 * which live on between the tests of one JVM; they are cleared before the app is created, and so
 * are animations left over.
 */
public class FreshApp extends App {

	@Override
	public void onCreate() {
		reset();
		super.onCreate();
	}

	/** Clears the singletons, so that the next app creates them anew. */
	public static void reset() {
		String[][] fields = { { "com.dorsario.moviequiz.Settings", "instance" },
				{ "com.dorsario.moviequiz.account.Achievements", "instance" },
				{ "com.dorsario.moviequiz.util.Adhelper", "instance" },
				{ "com.dorsario.moviequiz.account.Identification", "sID" } };
		try {
			for (String[] name : fields) {
				Field field = Class.forName(name[0]).getDeclaredField(name[1]);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// nineoldandroids keeps running animations in static lists, but Robolectric drops their next
		// frame between tests: while any is left over, no new animation gets a frame.
		ValueAnimator.clearAllAnimations();
	}
}
