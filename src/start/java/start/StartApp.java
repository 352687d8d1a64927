/*
 * Runs the app once under Robolectric and prints what the screen shows instead of asserting
 * anything. It sets the network from the start.network property and a battery of 80, builds Init
 * through setup, and passes Device.settle the condition that init progress has reached
 * INIT_PROGRESS_MAX. An alert dialog that is still showing is printed and its positive button
 * pressed. Then the main menu's visible views are printed.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.Init;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Device;

/**
 * The start command (see README): launches Init inside App as the launcher does, plays the
 * device's part until init has finished, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class StartApp {

	@Test
	public void start() {
		App app = (App) RuntimeEnvironment.getApplication();
		// Only the value "offline" turns the network off; an unset property or any other value
		// keeps it on.
		Device.network(!"offline".equals(System.getProperty("start.network")));
		Device.battery(80, false);
		Init init = Robolectric.buildActivity(Init.class).setup().get();
		Device.settle(() -> app.getInitProgress() >= App.INIT_PROGRESS_MAX, 60000);
		Device.settle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a showing AlertDialog is handled; other dialogs and dismissed ones are ignored.
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			System.out.println("== Dialog: " + shadowOf((AlertDialog) dialog).getTitle());
			System.out.println(shadowOf((AlertDialog) dialog).getMessage());
			Button accept = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
			System.out.println("[" + accept.getText() + "] (pressed)");
			accept.performClick();
			Device.settle();
		}
		System.out.println("== Main menu");
		print(init.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth-first. A view that is not shown is skipped together with all its
	 * children.
	 */
	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		// Button extends TextView, so it must be tested first, or its label would print as plain
		// text without brackets or the locked mark.
		if (view instanceof Button) {
			System.out.println("[" + ((Button) view).getText() + "]" + (view.isEnabled() ? "" : " (locked)"));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// A view with no id (NO_ID is -1) prints its text without a name.
			String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
			System.out.println(name + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
