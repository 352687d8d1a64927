package com.dorsario.moviequiz.level;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorsario.moviequiz.AppRun;
import com.dorsario.moviequiz.Init;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.database.MoviequizContentProvider;
import com.dorsario.moviequiz.world.LevelItemView;
import com.dorsario.moviequiz.world.WorldsActivity;

import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.Device;

/** Test steps of a player on the worlds and level screens. */
public final class Play {

	private Play() {
	}

	/** Lets ms of device time pass, then lets all settle. */
	public static void pass(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Device.settle();
	}

	/** Stores stars for a level as a finished round does, before the worlds are loaded. */
	public static void stars(int world, int number, int stars) {
		ContentValues cv = new ContentValues();
		cv.put("world", world);
		cv.put("number", number);
		cv.put("stars", stars);
		cv.put("highscore", stars * 300);
		AppRun.app().getContentResolver().insert(MoviequizContentProvider.CONTENT_URI_LEVELSCORE, cv);
	}

	/** Taps the start button of the main menu and returns the worlds screen. */
	public static ActivityController<WorldsActivity> worlds(Init init) {
		init.findViewById(R.id.btnStartGame).performClick();
		return AppRun.next(init);
	}

	/** The tile of a level on the worlds screen. */
	public static LevelItemView tile(View root, int world, int number) {
		if (root instanceof LevelItemView && ((LevelItemView) root).getWorldNum() == world
				&& ((LevelItemView) root).getLevelNumber() == number)
			return (LevelItemView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				LevelItemView found = tile(((ViewGroup) root).getChildAt(i), world, number);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps a level tile, confirms a mode hint and returns the started screen; the worlds pause. */
	public static <T extends Activity> ActivityController<T> open(ActivityController<WorldsActivity> worlds, int world, int number) {
		tile(worlds.get().getWindow().getDecorView(), world, number).performClick();
		Device.settle(() -> AppRun.dialog() != null || shadowOf(worlds.get()).peekNextStartedActivity() != null, 10000);
		if (AppRun.dialog() != null) {
			AppRun.dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
			Device.settle();
		}
		worlds.pause();
		return AppRun.next(worlds.get());
	}

	/** Hands the result of a closed screen back to the worlds screen and resumes it. */
	public static void back(ActivityController<WorldsActivity> worlds, Activity closed, Intent request) {
		shadowOf(worlds.get()).receiveResult(request, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
		worlds.resume();
		pass(3000);
	}

	/** Answers the current round right or wrong and waits for the solution view. */
	public static void answer(LevelActivity level, boolean right) {
		GuessDataobject guess = level.currentGuess;
		int button = right ? guess.getCorrectButton() : (guess.getCorrectButton() + 1) % 4;
		guess.getBtnArray()[button].performClick();
		pass(1200);
	}

	/** Waits for the next button of the solution view, as a player does, and taps it. */
	public static void next(LevelActivity level) {
		Device.settle(level.btnNext::isEnabled, 10000);
		level.btnNext.performClick();
		Device.settle();
	}

	/** Starts the first round from the description view. */
	public static void begin(LevelActivity level) {
		level.viewChanger.performClick();
		Device.settle();
	}

	public static GuessDataobject guess(LevelActivity level) {
		return level.currentGuess;
	}

	/** The title that answers the current round. */
	public static String movie(LevelActivity level) {
		return level.currentGuess.getMovie().name;
	}

	public static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	/** The button showing a text on a screen. */
	public static Button button(Activity activity, int text) {
		return button(activity.getWindow().getDecorView(), activity.getString(text));
	}

	private static Button button(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(text))
			return (Button) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = button(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Taps the share button of a level and returns the text it shares. */
	public static String share(LevelActivity level) {
		button(level, R.string.level_share).performClick();
		Intent chooser = shadowOf(level).getNextStartedActivity();
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	public static Button button(GuessDataobject guess, int index) {
		return guess.getBtnArray()[index];
	}
}
