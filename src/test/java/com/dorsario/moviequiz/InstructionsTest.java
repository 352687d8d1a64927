/*
 * Follows the info icon from the main menu. Opening the instructions loads their HTML and lowers
 * the read-instructions countdown from 2 to 0. The checks then cover the credits filled with
 * version name, version code and app name, the feedback mail intent, and the up button of both
 * screens starting Init with CLEAR_TOP.
 */
package com.dorsario.moviequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstructionsTest {

	@Test
	public void infoIconShowsInstructionsCreditsFeedbackAndUp() {
		Init init = AppRun.start(true);
		assertEquals(2, Settings.getInstance(init).getReadInstructionsCountdown());
		init.findViewById(R.id.imgInfo).performClick();
		InstructionsActivity instructions = AppRun.<InstructionsActivity>next(init).get();
		WebView html = (WebView) instructions.findViewById(R.id.wbvInstructions);
		assertEquals(instructions.getString(R.string.instructions_html), shadowOf(html).getLastLoadDataWithBaseURL().data);
		assertEquals(0, Settings.getInstance(init).getReadInstructionsCountdown());

		instructions.findViewById(R.id.btnCredits).performClick();
		Credits credits = AppRun.<Credits>next(instructions).get();
		String appName = credits.getString(R.string.app_name);
		// The credits format takes version name, version code and app name, in that order.
		assertEquals(String.format(credits.getString(R.string.credits_html), "2.7.0", "48", appName),
				shadowOf((WebView) credits.findViewById(R.id.wbvCredits)).getLastLoadDataWithBaseURL().data);

		instructions.findViewById(R.id.btnFeedback).performClick();
		Intent mail = shadowOf(instructions).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// Exactly one recipient address is expected.
		assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
		assertEquals(appName + " 2.7.0 Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		for (Activity screen : new Activity[] {instructions, credits}) {
			assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
			Intent up = shadowOf(screen).getNextStartedActivity();
			assertEquals(Init.class.getName(), up.getComponent().getClassName());
			// A bit test, because the intent may carry other flags as well.
			assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		}
	}
}
