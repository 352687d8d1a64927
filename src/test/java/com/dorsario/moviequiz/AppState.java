package com.dorsario.moviequiz;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import standin.Device;

/** Test helper: launches Init and reads or arranges the app's stored state. */
final class AppState {

	private AppState() {
	}

	/** Launches Init as a user does and lets init finish, leaving any dialog on screen. */
	static Init launch(boolean online) {
		Device.network(online);
		Device.battery(80, false);
		Init init = Robolectric.buildActivity(Init.class).setup().get();
		Device.settle(() -> AppRun.app().getInitProgress() >= App.INIT_PROGRESS_MAX, 60000);
		Device.settle();
		return init;
	}

	static int count(Uri uri, String selection) {
		Cursor c = AppRun.app().getContentResolver().query(uri, null, selection, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Inserts one row: column names and values in turn. */
	static void insert(Uri uri, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		}
		AppRun.app().getContentResolver().insert(uri, values);
	}

	/** Requests the server stand-in has answered on path so far. */
	static long requests(String path) {
		return Long.getLong("standin.requests." + path, 0);
	}
}
