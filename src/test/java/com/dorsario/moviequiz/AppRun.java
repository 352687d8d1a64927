package com.dorsario.moviequiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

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
		Device.network(online);
		Device.battery(80, false);
		Init init = Robolectric.buildActivity(Init.class).setup().get();
		Device.settle(() -> app().getInitProgress() >= App.INIT_PROGRESS_MAX, 60000);
		Device.settle();
		AlertDialog tos = dialog();
		if (tos != null) {
			tos.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Device.settle();
		}
		return init;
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
