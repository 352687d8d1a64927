package com.dorsario.moviequiz.account;

import static com.dorsario.moviequiz.AppRun.count;
import static com.dorsario.moviequiz.AppRun.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorsario.moviequiz.AppRun;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.database.MoviequizContentProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

	private static final String APPSTART = "/quiz-server/appstart3.php";

	@After
	public void answerOk() {
		System.clearProperty("standin.appstart");
	}

	@Test
	public void appstartIsStoredPostedAndMarkedSent() {
		long calls = requests(APPSTART);
		AppRun.start(true);
		assertEquals(calls + 1, requests(APPSTART));
		assertEquals(1, count(MoviequizContentProvider.CONTENT_URI_EVENTS, "type=2 AND account=2"));
	}

	@Test
	public void referralAnswerCreditsCoinsWithToastAndAMalformedOneIsReported() {
		System.setProperty("standin.appstart", "OK25");
		AppRun.start(true);
		assertEquals(45, AppRun.app().getCoins());
		assertTrue(ShadowToast.showedToast(AppRun.app().getString(R.string.coins_referal_earn, 25)));

		System.setProperty("standin.appstart", "OK\n");
		AppRun.launch(true, 80);
		assertEquals(45, AppRun.app().getCoins());
		assertEquals(2, count(MoviequizContentProvider.CONTENT_URI_EVENTS, "type=2 AND account=2"));
		assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("description=Event NumberFormatException")));
	}

	@Test
	public void errorAnswerOrLowBatteryLeavesRowsForLater() {
		System.setProperty("standin.appstart", "Error");
		AppRun.start(true);
		long calls = requests(APPSTART);
		AppRun.launch(true, 80);
		assertEquals(calls + 1, requests(APPSTART));
		assertEquals(2, count(MoviequizContentProvider.CONTENT_URI_EVENTS, "type=2 AND account=1"));

		System.clearProperty("standin.appstart");
		AppRun.launch(true, 20);
		assertEquals(calls + 1, requests(APPSTART));
		AppRun.launch(true, 80);
		assertEquals(4, count(MoviequizContentProvider.CONTENT_URI_EVENTS, "type=2 AND account=2"));
	}
}
