/*
 * Sells extras for in-app coins and the no-ad item through Billing, and shows the player's
 * referral code so it can be shared or a friend's code entered. onCreate closes the screen at once
 * until App has finished init; otherwise it binds the buttons and writes the prices into their
 * labels. onResume and every purchase call updateViews, which disables what Settings shows is
 * already owned. A coin purchase checks ownership first, then pay, then writes a Settings editor
 * that bought applies before refreshing the buttons. App receives the coin TextView while this
 * window has focus and null when it loses focus.
 */
package com.dorsario.moviequiz.billing;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.Init;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.account.Achievements;
import com.dorsario.moviequiz.account.Identification;
import com.dorsario.moviequiz.util.BackCompatible;
import com.dorsario.moviequiz.util.DorsarioActivity;
import com.dorsario.moviequiz.world.WorldsActivity;

/**
 * The coins screen: extras bought for coins (next world, hint joker, longer guess time), removing
 * ads through the billing service, and the player's referral code.
 */
public class CoinsActivity extends DorsarioActivity {

	/**
	 * Prices in coins, also filled into the button labels in onCreate. With the 20 coins of a
	 * first start, none is affordable yet, because the cheapest costs 30.
	 */
	public static final int PRICE_UNLOCK_WORLD = 30;
	public static final int PRICE_HINT_JOKER = 50;
	public static final int PRICE_GUESS_TIME = 40;
	/**
	 * Seconds per guess once the longer guess time is bought; the default is
	 * App.SETTINGS_DEFAULT_GUESS_TIME.
	 */
	public static final int EXTRA_GUESS_TIME = 12;
	/**
	 * WorldsActivity rebuilds its pager on this result.
	 */
	public static final int RESULT_WORLD_UNLOCKED = 1;

	/**
	 * Set in onCreate. It holds the coin balance that pay reads and changes, and it receives the
	 * coin TextView.
	 */
	App app;
	TextView txtCoins;
	Button btnUnlockWorld;
	Button btnHintJoker;
	Button btnGuessTime;
	Button btnNoAd;
	Button btnUseReferal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getApplication();
		// Before init is complete, the screen finishes without a layout, so none of the views
		// below get bound.
		if(app.getInitProgress() < App.INIT_PROGRESS_MAX){
			finish();
			return;
		}
		setContentView(R.layout.coins);
		txtCoins = (TextView) findViewById(R.id.txtCoins);
		btnUnlockWorld = (Button) findViewById(R.id.btnUnlockWorld);
		btnHintJoker = (Button) findViewById(R.id.btnHintJoker);
		btnGuessTime = (Button) findViewById(R.id.btnGuessTime);
		btnNoAd = (Button) findViewById(R.id.btnNoAd);
		btnUseReferal = (Button) findViewById(R.id.btnUseReferal);

		btnUnlockWorld.setText(String.format(getString(R.string.coins_unlock_world), PRICE_UNLOCK_WORLD));
		btnHintJoker.setText(String.format(getString(R.string.coins_hint_joker), PRICE_HINT_JOKER));
		// This format takes the seconds first and the price second, e.g. 12 and 40.
		btnGuessTime.setText(String.format(getString(R.string.coins_guess_time), EXTRA_GUESS_TIME, PRICE_GUESS_TIME));
		((TextView) findViewById(R.id.txtReferalCode)).setText(Identification.getReferal(this));

		// Matches the TargetApi on setupActionBar, so older versions never call getActionBar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setupActionBar();
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up starts Init with CLEAR_TOP, which closes the activities above a running Init instead
		// of stacking a new main menu.
		case android.R.id.home:
			Intent intentStart = new Intent(this, Init.class);
			intentStart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentStart);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Lets App show its coin count in this screen's txtCoins; onWindowFocusChanged later hands
		// it over again or withdraws it.
		app.setCoinsTextView(txtCoins);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also after ReferaluseActivity, which may have used a code.
		updateViews();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Only a focused window gets the coin view. Losing focus, e.g. to a toast-free dialog or
		// ReferaluseActivity, passes null to App.
		if(hasFocus){
			app.setCoinsTextView(txtCoins);
		}else{
			app.setCoinsTextView(null);
		}
	}

	/**
	 * Extras already owned can't be bought again, and a friend's code can be entered only once.
	 */
	private void updateViews() {
		Settings settings = Settings.getInstance(this);
		btnUnlockWorld.setEnabled(settings.getUnlockedWorlds() < WorldsActivity.WORLDS_MAX_COUNT);
		btnHintJoker.setEnabled(!settings.getExtraHintJoker());
		// Guess time counts as bought only once it exceeds the default, so at or below the default
		// the button stays enabled.
		btnGuessTime.setEnabled(settings.getGuessTime() <= App.SETTINGS_DEFAULT_GUESS_TIME);
		btnNoAd.setEnabled(!settings.getExtraNoAd());
		// An empty used code means no friend's code has been entered. The button then shows;
		// otherwise it is removed from the layout.
		btnUseReferal.setVisibility(settings.getUsedReferalCode().equals("") ? View.VISIBLE : View.GONE);
	}

	/**
	 * Takes the price from the coins. With too few coins nothing changes and false is returned.
	 */
	private boolean pay(int price) {
		// With 35 coins and a price of 40, this toasts and returns false with the balance
		// unchanged. With 50 coins, 10 remain.
		if(app.getCoins() < price){
			Toast.makeText(this, R.string.coins_not_enough, Toast.LENGTH_SHORT).show();
			return false;
		}
		app.addCoins(-price);
		return true;
	}

	private void bought(SharedPreferences.Editor editor) {
		// The editor is applied before updateViews reads Settings again, so the just-bought extra
		// is disabled.
		BackCompatible.applyEditor(editor);
		Toast.makeText(this, R.string.coins_bought, Toast.LENGTH_SHORT).show();
		updateViews();
	}

	public void onUnlockWorldClick(View view) {
		// Read before paying, so the ownership test and the new count (old plus one, e.g. 2
		// becomes 3) use the same value. At WORLDS_MAX_COUNT nothing is charged.
		int worlds = Settings.getInstance(this).getUnlockedWorlds();
		if(worlds >= WorldsActivity.WORLDS_MAX_COUNT || !pay(PRICE_UNLOCK_WORLD)){
			return;
		}
		SharedPreferences.Editor editor = Settings.getInstance(this).edit();
		editor.putInt(Settings.SETTINGS_UNLOCKED_WORLDS, worlds + 1);
		bought(editor);
		// The achievement counts one step per world unlocked here.
		Achievements.getInstance(this).increment(this, Achievements.ACHIEVEMENT_UNLOCK_STAGES, 1);
		// Tells the activity that started this screen that a world was added.
		setResult(RESULT_WORLD_UNLOCKED);
	}

	public void onHintJokerClick(View view) {
		// The ownership test comes first, so pay is never reached and nothing is charged for an
		// owned joker.
		if(Settings.getInstance(this).getExtraHintJoker() || !pay(PRICE_HINT_JOKER)){
			return;
		}
		SharedPreferences.Editor editor = Settings.getInstance(this).edit();
		editor.putBoolean(Settings.SETTINGS_EXTRA_HINT_JOKER, true);
		bought(editor);
		Achievements.getInstance(this).unlock(this, Achievements.ACHIEVEMENT_UNLOCK_HINT);
	}

	public void onGuessTimeClick(View view) {
		if(Settings.getInstance(this).getGuessTime() > App.SETTINGS_DEFAULT_GUESS_TIME || !pay(PRICE_GUESS_TIME)){
			return;
		}
		SharedPreferences.Editor editor = Settings.getInstance(this).edit();
		// Storing 12 seconds makes the check above and in updateViews treat the extra as owned
		// from now on.
		editor.putInt(Settings.SETTINGS_GUESS_TIME, EXTRA_GUESS_TIME);
		bought(editor);
	}

	public void onNoAdClick(View view) {
		// No-ad is bought through Billing rather than with coins.
		if(Settings.getInstance(this).getExtraNoAd()){
			return;
		}
		// If the purchase fails, a toast shows and Settings stays unchanged, so the button remains
		// enabled.
		if(!Billing.buy(Billing.ITEM_NO_AD)){
			Toast.makeText(this, R.string.coins_not_paid, Toast.LENGTH_SHORT).show();
			return;
		}
		SharedPreferences.Editor editor = Settings.getInstance(this).edit();
		editor.putBoolean(Settings.SETTINGS_EXTRA_NO_AD, true);
		bought(editor);
	}

	public void onShareReferalClick(View view) {
		// The player's own referral code is put into the share text. The chooser lets the user
		// pick any app that accepts plain text.
		String text = String.format(getString(R.string.coins_referal_share_text), Identification.getReferal(this));
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_appchooser_title)));
	}

	public void onUseReferalClick(View view) {
		// When this returns, onResume runs updateViews, which hides the button if a code was used.
		startActivity(new Intent(this, ReferaluseActivity.class));
	}
}
