/*
 * Shows every achievement in a grid with its title, description and a locked, in-progress or
 * unlocked icon, plus a count, a percentage and a bar for how many are unlocked. onCreate copies
 * each achievement's stored value into the progress and lockedState arrays. The inner adapter
 * draws rows from those arrays and from the goals in Achievements, so the screen shows progress as
 * it was when created. The activity also handles Up navigation and the coins button. It gives App
 * the coins TextView only while its window has focus.
 */
package com.dorsario.moviequiz.account;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.Init;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.billing.CoinsActivity;
import com.dorsario.moviequiz.util.DorsarioActivity;

public class AchievementsActivity extends DorsarioActivity {
	GridView grdAchievements;
	App app;
	TextView txtCoins;
	
	/**
	 * Indexed by achievement ID; true means not yet unlocked.
	 */
	private boolean[] lockedState = new boolean[Achievements.ACHIEVEMENTS_COUNT];
	/**
	 * Stored value per ID as read in onCreate: a step count, or STATE_UNLOCKED for reached ones.
	 */
	private int[] progress = new int[Achievements.ACHIEVEMENTS_COUNT];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (App) getApplication();
		// Closes at once if App has not finished initialising; none of the setup below runs in
		// that case.
		if(app.getInitProgress() < App.INIT_PROGRESS_MAX) {
			finish();
			return;
		}
		
		setContentView(R.layout.achievements_activity);

		txtCoins = (TextView) findViewById(R.id.txtCoins);
		
		grdAchievements = (GridView) findViewById(R.id.grdAchievements);
		// The adapter is set before the arrays are filled below; this works because the grid asks
		// for row views during layout, after onCreate returns.
		grdAchievements.setAdapter(new AchievementsAdapter(this));
		
		// getActionBar only exists from API 11, so setupActionBar is called only on newer devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setupActionBar();
		}
		
		Achievements achievements = Achievements.getInstance(this);
		int unlockedCount = 0;
		// Example: with 10 stored values equal to STATE_UNLOCKED, unlockedCount ends at 10 and
		// those 10 entries are false in lockedState.
		for(int i = 0; i < Achievements.ACHIEVEMENTS_COUNT; i++) {
			progress[i] = achievements.getProgress(i);
			if(progress[i] == Achievements.STATE_UNLOCKED)
				lockedState[i] = false;
			else
				lockedState[i] = true;
				
			if(lockedState[i] == false)
				unlockedCount++;
		}
		
		TextView txtUnlocked = (TextView) findViewById(R.id.txtUnlockedCount);
		// The format string receives the unlocked count and the total of 27.
		txtUnlocked.setText(String.format(getResources().getString(R.string.achievements_unlocked_count), unlockedCount, Achievements.ACHIEVEMENTS_COUNT));
		
		// Example: 10 unlocked gives 10 * 100.0 / 27 = 37.03, truncated to 37.
		int unlockedPercent = (int) (unlockedCount * 100.0 / Achievements.ACHIEVEMENTS_COUNT);
		TextView txtUnlockedPercent = (TextView) findViewById(R.id.txtUnlockedPercent);
		txtUnlockedPercent.setText(unlockedPercent + "%");
		
		View viwUnlockedPercent = findViewById(R.id.viwUnlockedPercent);
		
		FrameLayout.LayoutParams lytParams = (FrameLayout.LayoutParams) viwUnlockedPercent.getLayoutParams();
		// Width in pixels equals the percentage in dp, so all 27 unlocked gives a 100 dp bar.
		lytParams.width = (int) (unlockedPercent * App.DISPLAY_DENSITY);
		viwUnlockedPercent.setLayoutParams(lytParams);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This uses the Up button. When the user presses "Up"
			// from AchievementsActivity, this takes the user back to Init if its not on
			// the back stack.
			Intent intent = new Intent(this, Init.class);
			// CLEAR_TOP finishes the activities above an existing Init in the task instead of
			// stacking a second Init.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// App only holds the coins view of a focused screen, and it is cleared on focus loss.
		if(hasFocus)
			app.setCoinsTextView(txtCoins);
		else
			app.setCoinsTextView(null);
	}
	
	public void onCoinsClick(View v) {
		Intent coin = new Intent(this, CoinsActivity.class);
		startActivity(coin);
	}
	
	private class AchievementsAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private final Achievements ach;
		private final Bitmap  imgUnlocked;
		private final Bitmap  imgProgress;
		private final Bitmap imgLocked;
		private final String[] titles;
		private final String[] descriptions;

		public AchievementsAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ach = Achievements.getInstance(context);
			
			Resources res = context.getResources();
			// Bitmaps are decoded once per adapter rather than once per row; the casts require
			// these drawables to be plain bitmaps.
			imgLocked = ((BitmapDrawable) res.getDrawable(R.drawable.achievement_locked)).getBitmap();
			imgUnlocked = ((BitmapDrawable) res.getDrawable(R.drawable.achievement_normal)).getBitmap();
			imgProgress = ((BitmapDrawable) res.getDrawable(R.drawable.achievement_progress)).getBitmap();
			titles = res.getStringArray(R.array.AchievementsName);
			descriptions = res.getStringArray(R.array.AchievementsDescription);
		}

		/**
		 * GridView passes a recycled row as convertView, so each branch below sets both the icon
		 * and the progress text to clear what another achievement left there.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.achievement_list_item, parent, false);
			}
			
			ImageView imgLockStatus = (ImageView) convertView.findViewById(R.id.imgLockStatus);
			TextView txtProgress = (TextView) convertView.findViewById(R.id.txtProgress);
			
			TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			TextView txtDescription = (TextView) convertView.findViewById(R.id.txtDescription);
			
			txtTitle.setText(titles[position]);
			txtDescription.setText(descriptions[position]);
			
			// Unlocked rows show no percentage.
			if(lockedState[position] == false) {
				imgLockStatus.setImageBitmap(imgUnlocked);
				txtProgress.setText("");
			}
			else
			{
				int steps = ach.getAchievementsSteps(position);
				// A goal of 1 has no partial progress, so a plain locked icon is shown without a
				// percentage.
				if(steps == 1) {
					imgLockStatus.setImageBitmap(imgLocked);
					txtProgress.setText("");
				}
				else {
					imgLockStatus.setImageBitmap(imgProgress);
					// Example: STARS_300 with 75 stored gives 75 * 100.0 / 300 = 25, shown as 25%.
					int percentage = (int) (progress[position] * 100.0 / steps);
					txtProgress.setText(String.valueOf(percentage) + "%");
				}
			}
			
		    return convertView;
		 }

		public int getCount() {
			// Fixed at 27 rows; the titles and descriptions arrays must have at least that many
			// entries.
			return Achievements.ACHIEVEMENTS_COUNT;
		}
		
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}
	}
}
