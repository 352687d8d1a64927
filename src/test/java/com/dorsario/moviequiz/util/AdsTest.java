package com.dorsario.moviequiz.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorsario.moviequiz.AppRun;
import com.dorsario.moviequiz.level.Play;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.world.WorldsActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/** The view of the pager page at position, after swiping there. */
	private static View page(WorldsActivity worlds, int position) {
		ViewPager pager = (ViewPager) worlds.findViewById(R.id.pgrWorlds);
		pager.setCurrentItem(position);
		Device.settle();
		Fragment page = worlds.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pgrWorlds + ":" + position);
		return page.getView();
	}

	/** Whether the promotion page (after the two unlocked worlds) shows a banner. */
	public static boolean banner(WorldsActivity worlds) {
		ViewGroup placeholder = (ViewGroup) page(worlds, 2).findViewById(R.id.lytAdPlaceholder);
		return placeholder.getChildCount() == 1 && placeholder.getChildAt(0) instanceof AdView;
	}

	/** Plays level A1 without new stars: taps it, and the level returns its result. */
	public static void playLevelA1(ActivityController<WorldsActivity> controller) {
		WorldsActivity worlds = controller.get();
		Play.tile(page(worlds, 0), 1, 1).performClick();
		Play.pass(1000);
		Intent level = shadowOf(worlds).getNextStartedActivity();
		controller.pause();
		shadowOf(worlds).receiveResult(level, Activity.RESULT_OK, new Intent().putExtra("worldName", 1).putExtra("levelNum", 1));
		controller.resume();
		Play.pass(3000);
	}

	@Test
	public void bannerOnThePromotionPageAndAnInterstitialAfterTheCountedLevels() {
		ActivityController<WorldsActivity> controller = Play.worlds(AppRun.start(true));
		assertTrue(banner(controller.get()));

		playLevelA1(controller);
		assertNull(AppRun.dialog());
		playLevelA1(controller);
		AlertDialog ad = AppRun.dialog();
		// the closed delay from adProvider (3) less the level just counted
		assertEquals(2, AppRun.app().nextInterstitial);
		ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.settle();
		// a click sets the clicked delay from adProvider
		assertEquals(12, AppRun.app().nextInterstitial);
	}
}
