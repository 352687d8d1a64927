/*
 * Checks the referral part of the coins screen. It covers the own code shown and shared through a
 * chooser, and a friend's code entered on ReferaluseActivity that pays once and hides the entry
 * button. It also covers wrong codes refused with a dialog, and the showads code that undoes a
 * paid ad removal. One test sets Billing.paid and tearDown clears it.
 */
package com.dorsario.moviequiz.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsario.moviequiz.AppRun;
import com.dorsario.moviequiz.Init;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.level.Play;
import com.dorsario.moviequiz.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class ReferralTest {

	/** A code the server stand-in knows (its first player's). */
	private static final String FRIENDS_CODE = "nfakczeh";

	@After
	public void tearDown() {
		Billing.paid = false;
	}

	/** Taps the coins of the main menu. */
	private static ActivityController<CoinsActivity> coins(Init init) {
		init.findViewById(R.id.lytJokerhint).performClick();
		return AppRun.next(init);
	}

	/** Opens the use-a-code screen from the coins screen. */
	private static ReferaluseActivity referaluse(CoinsActivity coins) {
		coins.findViewById(R.id.btnUseReferal).performClick();
		return AppRun.<ReferaluseActivity>next(coins).get();
	}

	/** Types the code and taps Go. */
	private static void enter(ReferaluseActivity activity, String code) {
		((EditText) activity.findViewById(R.id.txtReferal)).setText(code);
		Play.button(activity, R.string.referaluse_go).performClick();
		Device.settle();
	}

	@Test
	public void ownCodeIsSharedAndAFriendsCodeGivesFiftyCoinsOnce() {
		ActivityController<CoinsActivity> controller = coins(AppRun.start(true));
		CoinsActivity coins = controller.get();
		String own = ((TextView) coins.findViewById(R.id.txtReferalCode)).getText().toString();
		// The own code must be eight letters from the set in the pattern.
		assertTrue(own, own.matches("[a-hknr-tx-z]{8}"));
		Play.button(coins, R.string.coins_referal_share).performClick();
		Intent chooser = shadowOf(coins).getNextStartedActivity();
		// The chooser carries the send intent in EXTRA_INTENT, and its text must contain the own
		// code.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(own));

		ReferaluseActivity referaluse = referaluse(coins);
		((EditText) referaluse.findViewById(R.id.txtReferal)).setText(FRIENDS_CODE);
		((EditText) referaluse.findViewById(R.id.txtReferal)).onEditorAction(EditorInfo.IME_ACTION_GO);
		// The code was submitted with the keyboard's Go action instead of the button, which must
		// work the same way.
		Device.settle();
		assertEquals(referaluse.getString(R.string.referaluse_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(referaluse.isFinishing());
		// 20 starting coins plus 50 for the friend's code give 70, and the code is stored as used.
		assertEquals(70, AppRun.app().getCoins());
		assertEquals(FRIENDS_CODE, Settings.getInstance(coins).getUsedReferalCode());

		// Pausing and resuming reads the stored code again, which hides the use button.
		controller.pause().resume();
		assertEquals(View.GONE, coins.findViewById(R.id.btnUseReferal).getVisibility());
	}

	@Test
	public void wrongCodesAreRefusedWithTheDialog() {
		CoinsActivity coins = coins(AppRun.start(true)).get();
		ReferaluseActivity referaluse = referaluse(coins);
		// The own code, a too-short code, a code with its last letter changed, the friend's code
		// in upper case, and a well-formed unknown code must each be refused.
		String[] codes = { ((TextView) coins.findViewById(R.id.txtReferalCode)).getText().toString(), "nfakc", "nfakczei",
				"NFAKCZEH", "hhhhhhhh" };
		for (String code : codes) {
			enter(referaluse, code);
			AlertDialog dialog = AppRun.dialog();
			assertNotNull(code, dialog);
			dialog.dismiss();
		}
		assertFalse(referaluse.isFinishing());
		// The refusals leave the coins at 20 and no code stored.
		assertEquals(20, AppRun.app().getCoins());
		assertEquals("", Settings.getInstance(coins).getUsedReferalCode());
	}

	@Test
	public void showadsTurnsAdsBackOnForOneHundredCoins() {
		CoinsActivity coins = coins(AppRun.start(true)).get();
		ReferaluseActivity referaluse = referaluse(coins);
		// Without a paid ad removal, showads only shows a dialog and pays nothing.
		enter(referaluse, "showads");
		assertNotNull(AppRun.dialog());
		AppRun.dialog().dismiss();
		assertEquals(20, AppRun.app().getCoins());

		Billing.paid = true;
		coins.findViewById(R.id.btnNoAd).performClick();
		assertTrue(Settings.getInstance(coins).getExtraNoAd());
		// With ads removed, showads turns NoAd off and pays 100 coins: 20 + 100 = 120.
		enter(referaluse, "showads");
		assertFalse(Settings.getInstance(coins).getExtraNoAd());
		assertEquals(120, AppRun.app().getCoins());
	}
}
