/*
 * Checks the coins screen reached from the worlds screen. Extras bought with coins change Settings
 * and the worlds pager, and the ad removal bought through Billing turns off both banner and
 * interstitial. Billing.paid decides whether that purchase succeeds; the tests set it and tearDown
 * clears it, so every test starts unpaid.
 */
package com.dorsario.moviequiz.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.dorsario.moviequiz.AppRun;
import com.dorsario.moviequiz.Init;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.level.Play;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.util.AdsTest;
import com.dorsario.moviequiz.world.WorldsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

	@After
	public void tearDown() {
		Billing.paid = false;
	}

	/** Taps the coins of the worlds screen. */
	private static CoinsActivity coins(WorldsActivity worlds) {
		worlds.findViewById(R.id.txtCoins).performClick();
		return AppRun.<CoinsActivity>next(worlds).get();
	}

	private static int pages(WorldsActivity worlds) {
		// The page count of the worlds pager, which grows with the unlocked worlds.
		return ((ViewPager) worlds.findViewById(R.id.pgrWorlds)).getAdapter().getCount();
	}

	@Test
	public void extrasAreBoughtForCoinsAndTheWorldsScreenGetsAPage() {
		ActivityController<WorldsActivity> before = Play.worlds(AppRun.start(true));
		WorldsActivity worlds = before.get();
		// Two unlocked worlds give three pages; after the purchase three give four.
		assertEquals(3, pages(worlds));
		CoinsActivity coins = coins(worlds);
		Settings settings = Settings.getInstance(coins);

		// With the 20 starting coins the world unlock is refused with a toast, and nothing is
		// spent.
		coins.findViewById(R.id.btnUnlockWorld).performClick();
		assertEquals(coins.getString(R.string.coins_not_enough), ShadowToast.getTextOfLatestToast());
		assertEquals(2, settings.getUnlockedWorlds());
		assertEquals(20, AppRun.app().getCoins());

		// 20 + 100 = 120 coins buy exactly the world, the hint joker and the guess time, leaving
		// 0.
		AppRun.app().addCoins(100);
		coins.findViewById(R.id.btnUnlockWorld).performClick();
		coins.findViewById(R.id.btnHintJoker).performClick();
		coins.findViewById(R.id.btnGuessTime).performClick();
		assertEquals(0, AppRun.app().getCoins());
		assertEquals(3, settings.getUnlockedWorlds());
		assertTrue(settings.getExtraHintJoker());
		assertEquals(CoinsActivity.EXTRA_GUESS_TIME, settings.getGuessTime());
		// A bought hint joker can't be bought again, so its button is disabled.
		assertFalse(coins.findViewById(R.id.btnHintJoker).isEnabled());

		// the billing stand-in answers unpaid: ads stay
		coins.findViewById(R.id.btnNoAd).performClick();
		assertEquals(coins.getString(R.string.coins_not_paid), ShadowToast.getTextOfLatestToast());
		assertFalse(settings.getExtraNoAd());

		coins.finish();
		// Returning the coins result makes the worlds screen finish and start anew, so the pager
		// is built with the new world.
		shadowOf(worlds).receiveResult(new Intent(worlds, CoinsActivity.class), shadowOf(coins).getResultCode(), null);
		assertTrue(worlds.isFinishing());
		ActivityController<WorldsActivity> after = AppRun.next(worlds);
		// The old screen is destroyed so that only the new one can count the levels.
		before.pause().stop().destroy();
		assertEquals(4, pages(after.get()));
		// the new screen still counts levels to its interstitial
		AdsTest.playLevelA1(after);
		AdsTest.playLevelA1(after);
		// Two levels played on the new screen bring up the interstitial dialog.
		assertNotNull(AppRun.dialog());
	}

	@Test
	public void paidAdRemovalSetsNoAdAndNoBannerNorInterstitialShows() {
		Init init = AppRun.start(true);
		WorldsActivity worlds = Play.worlds(init).get();
		CoinsActivity coins = coins(worlds);
		// With Billing.paid set, the ad removal goes through, shows the bought toast and disables
		// its button.
		Billing.paid = true;
		coins.findViewById(R.id.btnNoAd).performClick();
		assertEquals(coins.getString(R.string.coins_bought), ShadowToast.getTextOfLatestToast());
		assertTrue(Settings.getInstance(coins).getExtraNoAd());
		assertFalse(coins.findViewById(R.id.btnNoAd).isEnabled());
		coins.finish();
		worlds.finish();

		ActivityController<WorldsActivity> controller = Play.worlds(init);
		// The worlds screen opened after the purchase shows no banner.
		assertFalse(AdsTest.banner(controller.get()));
		AdsTest.playLevelA1(controller);
		AdsTest.playLevelA1(controller);
		assertNull(AppRun.dialog());
		// No dialog after two levels, and nextInterstitial is still 1.
		assertEquals(1, AppRun.app().nextInterstitial);
	}
}
