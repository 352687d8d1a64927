package com.dorsario.moviequiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.Device;

/** Starts the app as a user does and follows the screens it opens. */
public final class AppRun {

	private AppRun() {
	}

	public static App app() {
		return (App) RuntimeEnvironment.getApplication();
	}

	/** Launches Init, lets init finish and accepts the terms dialog. */
	public static Init start(boolean online) {
		Init init = launch(online, 80);
		AlertDialog tos = dialog();
		if (tos != null) {
			tos.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Device.settle();
		}
		return init;
	}

	/**
	 * Launches Init with the given network and battery and lets init finish, running anew as in a
	 * new process; any dialog stays on screen.
	 */
	public static Init launch(boolean online, int battery) {
		app().setInitProgress(-1);
		Device.network(online);
		Device.battery(battery, false);
		Init init = Robolectric.buildActivity(Init.class).setup().get();
		Device.settle(() -> app().getInitProgress() >= App.INIT_PROGRESS_MAX, 60000);
		Device.settle();
		return init;
	}

	public static int count(Uri uri, String selection, String... selectionArgs) {
		Cursor c = app().getContentResolver().query(uri, null, selection, selectionArgs, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Inserts one row: column names and values in turn. */
	public static void insert(Uri uri, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		}
		app().getContentResolver().insert(uri, values);
	}

	/** Requests the server stand-in has answered, all ("") or those of one path. */
	public static long requests(String path) {
		return Long.getLong("standin.requests" + (path.isEmpty() ? "" : "." + path), 0);
	}

	/** The alert dialog on screen, or null. */
	public static AlertDialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	/** Creates and shows the activity that from has started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity started");
		}
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			Device.settle();
			return controller;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
