/*
 * Keeps a progress value for each achievement in a private SharedPreferences file, keyed by the
 * decimal ID string. The value is either a step count or STATE_UNLOCKED. Callers get the one
 * shared instance through getInstance. They then call unlock for single-step achievements or
 * increment for counted ones. Both return early once the stored value is STATE_UNLOCKED. On first
 * reaching the goal they send an analytics event, save STATE_UNLOCKED and, if the context is an
 * Activity, show a custom toast with the achievement's name.
 */
package com.dorsario.moviequiz.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.util.BackCompatible;
import com.dorsario.moviequiz.util.Errorhandling;

public class Achievements {
	/**
	 * Each ID is at once an index into AchievementSteps, an index into the AchievementsName string
	 * array and the preference key, so the IDs must run contiguously from 0 to ACHIEVEMENTS_COUNT
	 * - 1.
	 */
	public static final int ACHIEVEMENT_STARS_100 = 0;
	public static final int ACHIEVEMENT_STARS_300 = 1;
	public static final int ACHIEVEMENT_LORD_OF_THE_RINGS = 2;
	public static final int ACHIEVEMENT_ZERO_SCORE = 3;
	public static final int ACHIEVEMENT_REFERAL = 4;
	public static final int ACHIEVEMENT_TIMEGAME = 5;
	public static final int ACHIEVEMENT_JAMES_BOND = 6;
	public static final int ACHIEVEMENT_STAGE_A = 7;
	public static final int ACHIEVEMENT_STAGE_B = 8;
	public static final int ACHIEVEMENT_STAGE_E = 9;
	public static final int ACHIEVEMENT_STAGE_F = 10;
	public static final int ACHIEVEMENT_STAGE_M = 11;
	public static final int ACHIEVEMENT_STAGE_Q = 12;
	public static final int ACHIEVEMENT_1975 = 13;
	public static final int ACHIEVEMENT_JOKER_30 = 14;
	public static final int ACHIEVEMENT_CREDIT_150 = 15;
	public static final int ACHIEVEMENT_4_STARS = 16;
	public static final int ACHIEVEMENT_ADD_20 = 17;
	public static final int ACHIEVEMENT_UNLOCK_HINT = 18;
	public static final int ACHIEVEMENT_UNLOCK_STAGES = 19;
	public static final int ACHIEVEMENT_2_STARS_20 = 20;
	public static final int ACHIEVEMENT_HARDCORE = 21;
	public static final int ACHIEVEMENT_APP_UPDATE = 22;
	public static final int ACHIEVEMENT_COMPLETE_300 = 23;
	public static final int ACHIEVEMENT_HIGHSCORENAME = 24;
	public static final int ACHIEVEMENT_ALPHABET = 25;
	public static final int ACHIEVEMENT_PRESTIGE = 26;
	
	/**
	 * Must match the number of IDs above and the length of AchievementSteps, both 27.
	 */
	public static final int ACHIEVEMENTS_COUNT = 27;
	
	/**
	 * Saved in place of a step count once an achievement is reached; it can't be mistaken for the
	 * default 0 that getProgress returns for an ID never written.
	 */
	public static final int STATE_UNLOCKED = -1;
	
	private static final String ACHIEVEMENTS_FILE = "achievements";
	/**
	 * Goal per ID, indexed by the constants above; 1 marks a single-step achievement, while for
	 * example index 0 needs 100 and index 14 needs 30.
	 */
	private static final int[] AchievementSteps = {100,300,1,1,1,1,7,1,1,1,1,1,1,1,30,1,1,20,1,18,20,1,1,1,1,1,1};
	
	private SharedPreferences achievements;
	private App app;
	/**
	 * Created lazily on the first getInstance call; contexts passed to later calls are ignored.
	 */
	private static Achievements instance = null;
	
	
	private Achievements(Context context) {
		achievements = context.getSharedPreferences(ACHIEVEMENTS_FILE, Context.MODE_PRIVATE);
		app = (App) context.getApplicationContext();
	}
	
	/**
	 * Synchronized so that two threads calling for the first time still end up sharing one
	 * instance.
	 */
	public static synchronized Achievements getInstance(Context context) {
		if(instance == null) {
			instance = new Achievements(context);
		}
		
		return instance;
	}
	
	/**
	 * The editor writes to the same file getProgress reads; the caller must commit or apply it.
	 */
	public SharedPreferences.Editor edit() {
		return achievements.edit();
	}
	
	/**
	 * Returns 0 for an ID never saved, otherwise the stored count or STATE_UNLOCKED.
	 */
	public int getProgress(int key) {
			return achievements.getInt(String.valueOf(key), 0);
	}
	
	/**
	 * An ID outside 0..26 throws ArrayIndexOutOfBoundsException.
	 */
	public int getAchievementsSteps(int ID) {
		return AchievementSteps[ID];
	}
	
	public void unlock(Context context, int ID) { unlock(context, ID, true); }
	private void unlock(Context context, int ID, boolean notification)
	{
		// Returning here keeps the analytics event and the toast to a single time per achievement.
		if(getProgress(ID) == STATE_UNLOCKED)
			return;
		
		app.getTracker().send(new HitBuilders.EventBuilder().setCategory("Achievement").setAction("Unlock 1-Step").setLabel("Ach "+ID).setValue(1).build());
		
		saveProgress(context, ID, STATE_UNLOCKED);
		
		// A toast needs an Activity; with any other context the unlock is saved without a notice.
		if(notification == true) 
			if(context instanceof Activity)
				showNotification((Activity)context, ID);
	}
	
	/**
	 * Example: JOKER_30 stored at 25, increment by 7 gives 32, which is at least 30, so
	 * STATE_UNLOCKED is stored instead of 32.
	 */
	public void increment(Context context, int ID, int stepsAdded) { increment(context, ID, stepsAdded, true); }
	@SuppressWarnings("deprecation")
	private void increment(Context context, int ID, int stepsAdded, boolean notification)
	{
		int currentProgress = getProgress(ID);
		if(currentProgress == STATE_UNLOCKED)
			return;
		
		currentProgress += stepsAdded;
		// Replacing the count with STATE_UNLOCKED makes every later increment and unlock return
		// early at the check above.
		if(currentProgress >= AchievementSteps[ID]) {
			currentProgress = STATE_UNLOCKED;
			app.getTracker().send(new HitBuilders.EventBuilder().setCategory("Achievement").setAction("Unlock Incremental").setLabel("Ach "+ID).setValue(1).build());
		}
		
		saveProgress(context, ID, currentProgress);
		
		// Notifies only on the call that crossed the goal, not on plain progress.
		if(notification == true)
			if(currentProgress == STATE_UNLOCKED)
				if(context instanceof Activity)
					showNotification((Activity)context, ID);
	}
	
	private void saveProgress(Context context, int ID, int progress)
	{
		// Goes through the singleton's editor, the same preferences as the achievements field, and
		// hands it to BackCompatible.applyEditor to be saved.
		SharedPreferences.Editor editor = Achievements.getInstance(context).edit();
		editor.putInt(String.valueOf(ID), progress);
		BackCompatible.applyEditor(editor);
	}
	
	private void showNotification(Activity activity, int ID)
	{
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The root passed is whatever findViewById finds for lytToastRoot in the current
		// activity's layout.
		View layout = inflater.inflate(R.layout.achievement_toast,
				(ViewGroup) activity.findViewById(R.id.lytToastRoot));

		TextView text = (TextView) layout.findViewById(R.id.txtTitle);
		// The AchievementsName array needs an entry for every ID.
		text.setText(activity.getResources().getStringArray(R.array.AchievementsName)[ID]);

		// By this point the unlock is already saved; runtime failures while building or showing
		// the toast are swallowed and change nothing stored.
		try {
			Toast toast = new Toast(activity);
			// Offsets the toast 20 dp down from the top, converted to pixels with
			// App.DISPLAY_DENSITY.
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) (20 * App.DISPLAY_DENSITY));
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();
		} catch (RuntimeException e) {
			// ignored
		} catch(Exception e) {
			Errorhandling.handleException(app, e, "Achievement", "showNotification");
		}
	}
}
