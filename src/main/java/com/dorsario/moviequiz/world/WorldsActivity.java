/*
 * Shows the unlocked quiz worlds as swipeable pages, each a fragment of level tiles, followed by
 * one promotion page after the last unlocked world. Swiping drives onPageScrolled, which slides a
 * large world letter sideways and swaps it at the halfway point of the swipe. Tapping an activated
 * tile zooms it while its parent fades out. When the animation ends, the level's mode flags pick
 * the target screen, a hint dialog may be shown once per mode, and the screen is started for a
 * result. That result updates the App's active round and the ad helper's tag, and unlocking worlds
 * from the coins screen restarts this activity.
 */
package com.dorsario.moviequiz.world;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.billing.CoinsActivity;
import com.dorsario.moviequiz.level.LevelActivity;
import com.dorsario.moviequiz.level.LevelDataobject;
import com.dorsario.moviequiz.movie.MovieActivity;
import com.dorsario.moviequiz.util.Adhelper;
import com.dorsario.moviequiz.util.BackCompatible;
import com.dorsario.moviequiz.util.Errorhandling;
import com.dorsario.moviequiz.util.DorsarioFragmentActivity;
import com.viewpagerindicator.CirclePageIndicator;

public class WorldsActivity extends DorsarioFragmentActivity implements ViewPager.OnPageChangeListener {
	
	App app;

	public static final String EXTRA_WORLD_NAME = "worldName";
	public static final String EXTRA_LEVEL_NUM = "levelNum";
	public static final int REQUESTCODE_STARS = 1;
	public static final int REQUESTCODE_UNLOCK_LEVELS = 2;
	public static final int WORLDS_MAX_COUNT = 52;
	
	ViewPagerCustomDuration mPager;
	MyAdapter mAdapter;

	CirclePageIndicator vpiWorlds;
	TextView txtCoins;
	TextView txtWorldLetter;
	/**
	 * Zero means the letter's resting x has not been read yet; it is captured on the first scroll
	 * callback and restored whenever the pager comes to rest.
	 */
	private float txtWorldLetterDefaultX = 0;
	/**
	 * positionOffset from the previous scroll callback, compared with the current one to tell the
	 * swipe direction.
	 */
	private float mPagerLastScrollOffset = 0;
	/**
	 * Non-null once a tile zoom has started, which blocks further zooms; this class clears it only
	 * through setAnimatedView.
	 */
	private LevelItemView animatedView;
	/**
	 * Read by the animation-end listener, so it holds the level from the most recent click.
	 */
	private LevelDataobject clickedLevel;
	
	protected AlertDialog dialog;
	private Handler mHandler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	app = (App) getApplication();
    	// Leaves before setContentView when App initialization is incomplete, so none of the views
    	// below are set up in that case.
    	if(app.getInitProgress() < App.INIT_PROGRESS_MAX){
    		this.finish();
    		return;
    	}
    	
    	//Setup(!)        
        setContentView(R.layout.worlds);
        
        //get views
        txtCoins = (TextView) findViewById(R.id.txtCoins);
        txtWorldLetter = (TextView) findViewById(R.id.txtWorldLetter);
        txtWorldLetter.setText("A");
        
        //setup view pager
        mAdapter = new MyAdapter(getSupportFragmentManager());
        mPager = (ViewPagerCustomDuration) findViewById(R.id.pgrWorlds);
        mPager.setScrollDurationFactor(2);
        mPager.setAdapter(mAdapter);
        
        //setup circle view pager indicator
        vpiWorlds = (CirclePageIndicator) findViewById(R.id.vpiWorlds);
        vpiWorlds.setViewPager(mPager);
        // The indicator takes the pager's listener slot, so page change events reach this activity
        // through the indicator.
        vpiWorlds.setOnPageChangeListener(this);
        
        // Jumps to the first unfinished world after 1.5 s instead of right away.
        mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				setViewPagerUnfinishedWorld();		
			}        	
        }, 1500);

        //init ad helper
        Adhelper.getInstance().initActivity(this);
	}

	@Override
    protected void onDestroy() {
    	BackCompatible.cancelDialog(dialog);
    	Adhelper.getInstance().destroyActivity(this);
		super.onDestroy();
	}
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// The shared App updates this view when the coin balance changes; it is detached while the
    	// window lacks focus and reattached when focus returns.
    	app.setCoinsTextView(txtCoins);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	if(hasFocus){
    		app.setCoinsTextView(txtCoins);
        }	
    	else{
        	app.setCoinsTextView(null);
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Keeps only the low 16 bits, because FragmentActivity puts a fragment index in the upper
    	// bits of codes started from fragments; those codes still match here.
    	int requestKind = requestCode & 0xffff;
    	if(requestKind == REQUESTCODE_STARS){
    		if (resultCode == RESULT_OK) {
				app.activeRoundWorld = data.getExtras().getInt("worldName");
				app.activeRoundLevel = data.getExtras().getInt("levelNum");
				
				// World numbers are 1-based, so adding 64 gives the letter: world 2, level 5 gives
				// "Level B5".
				String tag = "Level " + (char)(app.activeRoundWorld + 64) + String.valueOf(app.activeRoundLevel);
				setCurrentLevel(tag);
			}
    	}
    	else if(requestKind == REQUESTCODE_UNLOCK_LEVELS){
    		// Only RESULT_WORLD_UNLOCKED from the coins screen restarts this activity, so the pager
    		// is rebuilt with the newly unlocked worlds.
    		if (resultCode == CoinsActivity.RESULT_WORLD_UNLOCKED) {
    			// Only RESULT_WORLD_UNLOCKED reaches this point; the activity then starts a fresh
    			// copy of itself and finishes.
    			mAdapter.notifyDataSetChanged();
    			Intent intent = new Intent(this, WorldsActivity.class);
    			startActivity(intent);
    			finish();
			}
    	}
    }
    
    public void setCurrentLevel(String tag){
    	Adhelper.getInstance().setTag(tag);
    }
    
    private void setViewPagerUnfinishedWorld()
    {
	   	// Pages are 0-based and worlds 1-based, so the finished count used as a page index lands
	   	// on the first unfinished world; with 2 worlds finished, page 2 shows world 3 ("C").
	   	int unfinishedWorld = Settings.getInstance(this).getFinishedWorlds();
	   	if(unfinishedWorld > 0)
	   	{
	   		vpiWorlds.setCurrentItem(unfinishedWorld);
	   		// Called by hand with offset 0 so the letter is set at once, without waiting for a
	   		// scroll callback.
	   		onPageScrolled(unfinishedWorld, 0, 0);
	   	}
    }
   
    public class MyAdapter extends FragmentPagerAdapter {
    	/**
    	 * Page count seen on the previous getCount call: unlocked worlds plus the promotion page.
    	 */
    	int prevCount = Settings.getInstance(WorldsActivity.this).getUnlockedWorlds() + 1;
    	
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        	// if last item, return promotion fragment else return normal world fragment
        	if(position == Settings.getInstance(WorldsActivity.this).getUnlockedWorlds())
        		return LevelsPromotionFragment.newInstance(position+1);
        	else
        		return LevelsFragment.newInstance(position+1);
        }

        @Override
        public int getCount() {
        	int count = Settings.getInstance(WorldsActivity.this).getUnlockedWorlds() + 1;
        	//notify change of dataset
        	if(count > prevCount){
        		prevCount = count;
        		notifyDataSetChanged();
        	}
        	else
        		prevCount = count;
            return count;
        }
    }
    
    public void onCoinsClick(View view){
    	Intent intent = new Intent(this, CoinsActivity.class);
		startActivityForResult(intent, REQUESTCODE_UNLOCK_LEVELS);
    }
    
    public void onBuyCoinsButtonClick(View view){
    	onCoinsClick(view);
    }

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
        // The letter's largest sideways shift is 100 density-independent pixels, reached as the
        // offset nears 0.5.
        int pixels = (int)(100 * App.DISPLAY_DENSITY);
		
		//load default x-offset once
		if(txtWorldLetterDefaultX == 0)
			txtWorldLetterDefaultX = ViewHelper.getX(txtWorldLetter);
				
		//set world character as long as possible
		if(positionOffset == 0){
			//reset offset and set letter to current one
			ViewHelper.setX(txtWorldLetter, txtWorldLetterDefaultX);
			txtWorldLetter.setText(String.valueOf(LevelDataobject.getWorldName(position + 1)));
		}
		else if (positionOffset <= 0.5){
			//first half: move letter to the right
			ViewHelper.setX(txtWorldLetter, txtWorldLetterDefaultX + pixels * positionOffset);
			
			//set world character to last one
			if(mPagerLastScrollOffset > positionOffset)
				txtWorldLetter.setText(String.valueOf(LevelDataobject.getWorldName(position + 1)));
		}
		else{
			//second half: move letter back
			ViewHelper.setX(txtWorldLetter, txtWorldLetterDefaultX + pixels * (1-positionOffset));
			
			//set world character now to next one
			if(mPagerLastScrollOffset < positionOffset){
				// position + 2 is the number of the next world, shown once the swipe passes
				// halfway and keeps moving forward.
				txtWorldLetter.setText(String.valueOf(LevelDataobject.getWorldName(position + 2)));
			}
		}
		
		mPagerLastScrollOffset = positionOffset;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	public void onLevelItemClick(View v) {
		//get number and world
		int levelNum = ((LevelItemView)v).getLevelNumber();
		int worldNum = ((LevelItemView)v).getWorldNum();
		
		//look up the clicked level
		LevelDataobject level = app.getWorld(worldNum).getLevel(levelNum - 1);
		clickedLevel = level;
		
		// Levels not yet activated only get a short back-and-forth shake and never open.
		if (level.activated != 1) {
			ObjectAnimator rotation = ObjectAnimator.ofFloat(v, "rotation", 20, 0, -20, 0, 20, 0, -20, 0, 20, 0, -20, 0);
			rotation.setDuration(500);
			rotation.start();
		}
		else{					
			// Ignores the click while another tile's zoom is still registered.
			if(animatedView != null)
				return;
			else
				((LevelItemView)v).stopAnimation();
			
			animatedView = (LevelItemView)v;
			v.bringToFront();
			float actX = ViewHelper.getX(v), actY = ViewHelper.getY(v);
			Object p = v.getParent();
			
			//bring to center, zoom and fade out
			ObjectAnimator animX = ObjectAnimator.ofFloat(v, "scaleX", 20);
			ObjectAnimator animY = ObjectAnimator.ofFloat(v, "scaleY", 20);
			// Moves the tile to the screen's horizontal center and its top to the parent's top
			// edge while it grows 20 times and the parent fades out.
			ObjectAnimator moveX = ObjectAnimator.ofFloat(v, "translationX", (getResources().getDisplayMetrics().widthPixels - v.getWidth()) / 2 - actX);
			ObjectAnimator moveY = ObjectAnimator.ofFloat(v, "translationY", -actY);
			ObjectAnimator fade = ObjectAnimator.ofFloat(p, "alpha", 0);
			AnimatorSet set = new AnimatorSet();
			
			set.play(animX).with(animY).with(moveX).with(moveY).with(fade);
			set.setDuration(500);
			set.start();
			set.addListener(new Animator.AnimatorListener() {
				@Override public void onAnimationStart(Animator animation) {}
				@Override public void onAnimationRepeat(Animator animation) {}
				@Override public void onAnimationCancel(Animator animation) {}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					
					
					// Skips the reset and navigation if the activity is already closing.
					if(isFinishing())
						return;
					
					// Resets the tile's scale and translation so it sits in its grid cell when the
					// user returns.
					ViewHelper.setScaleX(v, 1);
					ViewHelper.setScaleY(v, 1);
					ViewHelper.setTranslationX(v, 0);
					ViewHelper.setTranslationY(v, 0);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(WorldsActivity.this);
					builder.setTitle(R.string.hint_title);
					
					//create intent
					Intent intent;
					// Zero means no hint is due; a resource id means the dialog must be shown
					// first.
					int hintMessage=0;
					// Mode flags are checked in order: add-movies, then time, then hardcore. The
					// hint flag is saved before the dialog appears, so each hint shows only once.
					if(clickedLevel.modeAddmovies == 1){
						if(!Settings.getInstance(WorldsActivity.this).getHintGameTypeAddmovies()){
							hintMessage = R.string.hint_message_gametype_addmovies;
							SharedPreferences.Editor editor = Settings.getInstance(WorldsActivity.this).edit();
							editor.putBoolean("hintGametypeAddmovies", true);
							BackCompatible.applyEditor(editor);
						}
						intent = new Intent(WorldsActivity.this, MovieActivity.class);
						intent.putExtra("levelmode", true);
					}
					else if(clickedLevel.modeTime == 1){
						if(!Settings.getInstance(WorldsActivity.this).getHintGameTypeTime()){
							hintMessage = R.string.hint_message_gametype_time;
							SharedPreferences.Editor editor = Settings.getInstance(WorldsActivity.this).edit();
							editor.putBoolean("hintGametypeTime", true);
							BackCompatible.applyEditor(editor);
						}
						intent = new Intent(WorldsActivity.this, LevelActivity.class);
					}
					else if(clickedLevel.modeHardcore == 1){
						if(!Settings.getInstance(WorldsActivity.this).getHintGameTypeHardcore()){
							hintMessage = R.string.hint_message_gametype_hardcore;
							SharedPreferences.Editor editor = Settings.getInstance(WorldsActivity.this).edit();
							editor.putBoolean("hintGametypeHardcore", true);
							BackCompatible.applyEditor(editor);
						}
						intent = new Intent(WorldsActivity.this, LevelActivity.class);
					}
					else{
						intent = new Intent(WorldsActivity.this, LevelActivity.class);
					}
					
					intent.putExtra(EXTRA_WORLD_NAME, clickedLevel.world);
					// Levels are 1-based on the tile and 0-based in the extra, matching
					// getLevel(levelNum - 1) above.
					intent.putExtra(EXTRA_LEVEL_NUM, clickedLevel.number - 1);
					
					final Intent intentfinal = intent;
					setCurrentLevel(clickedLevel.getUniqueName());
					if(hintMessage ==  0){
						startActivityForResult(intentfinal, REQUESTCODE_STARS);
					}
					else{
						builder.setMessage(hintMessage);
						builder.setPositiveButton(R.string.hint_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivityForResult(intentfinal, REQUESTCODE_STARS);
							}
						});
						// Not cancelable, so the OK button is the only way out of the dialog, and
						// it starts the level.
						builder.setCancelable(false);
						// If the window token is no longer valid, the error is reported and the
						// level does not start.
						try {
							dialog = builder.show();
						} catch (WindowManager.BadTokenException e) {
							Errorhandling.handleException(app, e , "WorldsActivity", "BadTokenException");
						}
					}
	
					Log.v("WorldsActivity", "Handled click on " + clickedLevel.getUniqueName());
				}
			});
		}
	}
	
	/**
	 * Lets other classes set or clear the zoom guard checked in onLevelItemClick.
	 */
	public void setAnimatedView(LevelItemView v){
		animatedView = v;
	}

	public void onTellafriendButtonClick(View view) {
		// report to analytics
		Tracker tracker = app.getTracker();
		// Sends an analytics event before opening the share chooser.
		tracker.send(new HitBuilders.EventBuilder()
	      .setCategory("Share")
	      .setAction("TellAFriend Promotionscreen")
	      .setLabel("Clicked")
	      .setValue(1)
	      .build());
		
		// share
		String text = getResources().getString(R.string.levels_promotionscreen_tellafriend_text);
    	Intent sendIntent = new Intent();
    	sendIntent.setAction(Intent.ACTION_SEND);
    	sendIntent.setType("text/plain");
    	sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_appchooser_title)));
	}
	
	public void showInterstitial(){
		Adhelper.getInstance().showInterstitial(this);
	}
	
	@Override
	public void onBackPressed() {
		//go back unless the ad helper handled the back press
		if(!Adhelper.getInstance().handleBackButton(this))
			super.onBackPressed();
	}
}
