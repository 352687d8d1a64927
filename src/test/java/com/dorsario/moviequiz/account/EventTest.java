/*
 * Checks how app-start events are stored as rows and posted to the server. requests counts calls
 * to the appstart endpoint, and count reads event rows by type and account. In these checks a type
 * 2 row has account 1 while it waits and account 2 once sent. A launch at battery 20 leaves its
 * row waiting, and the next launch at 80 sends it along with its own.
 */
package com.dorsario.moviequiz.account;

import static com.dorsario.moviequiz.AppRun.count;
import static com.dorsario.moviequiz.AppRun.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorsario.moviequiz.AppRun;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.database.MoviequizContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

	private static final String APPSTART = "/quiz-server/appstart3.php";

	@Test
	public void appstartIsStoredPostedAndMarkedSent() {
		long calls = requests(APPSTART);
		AppRun.start(true);
		assertEquals(calls + 1, requests(APPSTART));
		// One start makes one call and leaves one sent appstart row.
		assertEquals(1, count(MoviequizContentProvider.CONTENT_URI_EVENTS, "type=2 AND account=2"));
	}

	@Test
	public void aFriendUsingTheReferralCodeGivesCoinsWithToastAtTheNextStart() throws IOException {
		AppRun.start(true);
		// a start on low battery leaves its row, which the next start sends first
		AppRun.launch(true, 20);
		// another device uses this install's code
		String code = Identification.getReferal(AppRun.app());
		// Calls the referral check as another device whose id contains this code; the server must
		// answer true.
		URL use = new URL("https://dorsario.com/moviequiz-server/check_referal2.php?deviceId=friend-of-" + code + "&referal=" + code);
		try (InputStream in = use.openStream()) {
			assertEquals("true", new String(in.readAllBytes()).trim());
		}
		AppRun.launch(true, 80);
		// 20 starting coins plus the 25-coin referral reward give 45, announced by the toast.
		assertEquals(45, AppRun.app().getCoins());
		assertTrue(ShadowToast.showedToast(AppRun.app().getString(R.string.coins_referal_earn, 25)));
		// All three starts end with a sent row, including the low-battery one.
		assertEquals(3, count(MoviequizContentProvider.CONTENT_URI_EVENTS, "type=2 AND account=2"));
	}

	@Test
	public void lowBatteryLeavesRowsForLater() {
		AppRun.start(true);
		long calls = requests(APPSTART);
		AppRun.launch(true, 20);
		// The low-battery launch makes no call and its row waits with account 1.
		assertEquals(calls, requests(APPSTART));
		assertEquals(1, count(MoviequizContentProvider.CONTENT_URI_EVENTS, "type=2 AND account=1"));
		AppRun.launch(true, 80);
		// The launch at 80 makes two calls, one for the waiting row and one for its own start, so
		// all three rows end up sent.
		assertEquals(calls + 2, requests(APPSTART));
		assertEquals(3, count(MoviequizContentProvider.CONTENT_URI_EVENTS, "type=2 AND account=2"));
	}
}
