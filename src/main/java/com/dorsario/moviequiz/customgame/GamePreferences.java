/*
 * Sets up a custom game: the number of rounds plus a time option and a hardcore option, with a
 * live count of the reachable stars. onCreate loads the saved choices into a seek bar and two
 * check boxes, and every change to either flows into updateMaxStars, which recomputes the star
 * label. onButtonClick saves the choices to Settings, starts LevelActivity for the custom game and
 * closes this screen.
 */
package com.dorsario.moviequiz.customgame;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.Init;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.level.LevelActivity;
import com.dorsario.moviequiz.level.LevelDataobject;
import com.dorsario.moviequiz.util.BackCompatible;
import com.dorsario.moviequiz.util.DorsarioActivity;
import com.dorsario.moviequiz.util.Util;

public class GamePreferences extends DorsarioActivity implements SeekBar.OnSeekBarChangeListener {
	SeekBar skbGamerounds;
	TextView txtGamerounds;
	TextView txtMaxStars;
	CheckBox chkTime;
	CheckBox chkHardcore;
	App app;
	
	/**
	 * The seek bar starts at zero, so its progress is offset by this minimum: progress 0 means 5
	 * rounds, and a saved value of 12 rounds becomes progress 7.
	 */
	private final static int MIN_GAMEROUNDS = 5;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) this.getApplication();
		// Until start-up progress is complete, the screen closes before its layout is inflated.
		if(app.getInitProgress()<App.INIT_PROGRESS_MAX){
			finish();
			return;
		}
		setContentView(R.layout.customgame_preferences);
		skbGamerounds = (SeekBar) findViewById(R.id.skbGamerounds);
		txtGamerounds = (TextView) findViewById(R.id.txtGamerounds);
		txtMaxStars = (TextView) findViewById(R.id.txtMaxStars);
		chkTime = (CheckBox) findViewById(R.id.chkTime);
		chkHardcore = (CheckBox) findViewById(R.id.chkHardcore);
		// The listener is attached before setProgress, so a changed progress already runs
		// onProgressChanged while the check boxes still hold their layout defaults.
		skbGamerounds.setOnSeekBarChangeListener(this);
		int progress = Settings.getInstance(this).getCustomGameRounds()-MIN_GAMEROUNDS;
		skbGamerounds.setProgress(progress);
		chkTime.setChecked(Settings.getInstance(this).getCustomGameTime());
		chkHardcore.setChecked(Settings.getInstance(this).getCustomGameHardcore());
		// The label and star count are set again here because SeekBar sends no callback for an
		// unchanged progress, and any earlier callback saw check boxes that were not loaded yet.
		txtGamerounds.setText(String.valueOf(skbGamerounds.getProgress()+MIN_GAMEROUNDS));
		updateMaxStars();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Show the "Up" action in the action bar.
			setupActionBar();
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restored check-box states do not pass through onCheckboxClick, so the star label is
		// recomputed after restoration.
		updateMaxStars();
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// fromUser is ignored, so changes made by code update the label as well as drags by the
		// user.
		txtGamerounds.setText(String.valueOf(progress+MIN_GAMEROUNDS));
		updateMaxStars();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            Intent intentStart = new Intent(this, Init.class);
            intentStart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentStart);
            return true;
        }
        return super.onOptionsItemSelected(item);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	public void onButtonClick(View view){
		// Same offset as in onCreate: progress 10 starts a game of 15 rounds.
		int gamerounds = skbGamerounds.getProgress()+MIN_GAMEROUNDS;
		SharedPreferences.Editor e = Settings.getInstance(this).edit();
		// The choices are saved before the level starts, so the next visit to this screen shows
		// them again.
		e.putInt("CustomgameRounds", gamerounds);
		e.putBoolean("CustomgameTime", chkTime.isChecked());
		e.putBoolean("CustomgameHardcore", chkHardcore.isChecked());
		BackCompatible.applyEditor(e);
		// The event value carries the round count.
		app.getTracker().send(new HitBuilders.EventBuilder().setCategory("Level").setAction("Level Start").setLabel("Custom Game").setValue(gamerounds).build());
		Intent iLevel = new Intent(this, LevelActivity.class);
		// The level is started with the custom-game world name and level number -1 instead of a
		// numbered level.
		iLevel.putExtra("worldName", LevelDataobject.CUSTOM_GAME);
		iLevel.putExtra("levelNum", -1);
		this.startActivity(iLevel);
		// Finishing here means Back from the level does not return to this screen.
		this.finish();
		
	}
	public void onCheckboxClick(View view){
		updateMaxStars();
	}
	public void updateMaxStars(){
		int gamerounds = skbGamerounds.getProgress()+MIN_GAMEROUNDS;
		boolean time = chkTime.isChecked();
		boolean hardcore = chkHardcore.isChecked();
		int maxStars = Util.getCustomgameMaxStars(gamerounds,time,hardcore);
		// The reachable-star count from Util is inserted into the format string resource.
		txtMaxStars.setText(String.format(getResources().getString(R.string.customgame_preferences_reachablestars), maxStars));
	}
}
