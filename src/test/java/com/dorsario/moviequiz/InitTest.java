package com.dorsario.moviequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

	@Test
	public void firstStartShowsMainMenuWithTwentyCoins() {
		Init init = AppRun.start(true);
		assertNull(AppRun.dialog());
		assertTrue(Settings.getInstance(init).isTosAccepted());
		Button play = (Button) init.findViewById(R.id.btnStartGame);
		assertEquals(View.VISIBLE, play.getVisibility());
		assertTrue(play.isEnabled());
		assertFalse(init.findViewById(R.id.btnAddMovie).isEnabled());
		assertEquals("20", ((TextView) init.findViewById(R.id.txtCoins)).getText().toString());
	}
}
