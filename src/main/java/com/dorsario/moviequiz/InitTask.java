/*
 * Runs the app's start-up work on a background thread and reports its stages to App through
 * addInitProgress, with the first and last steps reported on the UI thread. doInBackground checks
 * for an app update and migrates stored data. It then records charge and battery state, measures
 * the screen, starts the one-time downloads and sends start-up statistics to the analytics
 * tracker. When online, it also starts the background network downloads. Migration code that needs
 * the user calls publishProgress with one of two codes, and onProgressUpdate turns each code into
 * a dialog handed to the Init screen.
 */
package com.dorsario.moviequiz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.dorsario.moviequiz.account.Achievements;
import com.dorsario.moviequiz.account.Identification;
import com.dorsario.moviequiz.billing.CoinsActivity;
import com.dorsario.moviequiz.database.MoviequizContentProvider;
import com.dorsario.moviequiz.level.LevelDownload;
import com.dorsario.moviequiz.movie.ImageLoader;
import com.dorsario.moviequiz.util.Adhelper;
import com.dorsario.moviequiz.util.BackCompatible;
import com.dorsario.moviequiz.util.Errorhandling;
import com.dorsario.moviequiz.util.Util;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class InitTask extends AsyncTask<Void, Integer, Void> {
	
	/**
	 * Loaded at the start of doInBackground, so it is null until then, and every helper below
	 * relies on that order.
	 */
	Settings settings;
	App app;
	/**
	 * The Init screen, used as the Context for settings, content resolver and receivers, and as
	 * the target for dialogs and the window manager.
	 */
	Init context;
	
	InitTask(App app, Init context) {
		this.app = app;
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		app.addInitProgress(Init.TASK_INIT_PRE);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		settings = Settings.getInstance(context);
		// Runs before the steps that read stored settings, since a migration can reset values that
		// those steps use.
		_checkAppversion();
		Util.onConnectivityChange(context);
		checkBatteryAndPowerState();
		_measureScreensize();
		_oneTimeDownloads();
		_startupStatistics();
		if(settings.hasNetworkConnection()) {
			// startup background network tasks
			Adhelper.getInstance().downloadValues();
			new LevelDownload(context, false).execute();
			// The popular-movie download starts only when Util.checkDatabaseMovies returns false
			// for the local movie table.
			if(!Util.checkDatabaseMovies(context)) {
				Log.i("Init", "Delayed start");
				new DownloadPopularMovies().execute(context);
			}
		} else {
			// Offline starts send one event of value 1 and start no downloads.
			app.getTracker().send(new HitBuilders.EventBuilder()
					.setCategory("Offline")
					.setAction("offline")
					.setLabel("offline")
					.setValue(1)
					.build());
		}			
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		app.addInitProgress(Init.TASK_INIT_POST);
	}
	
	/**
	 * Codes passed to publishProgress. onProgressUpdate compares values[0] with them using equals,
	 * as they are boxed Integers.
	 */
	private static final Integer PROGRESS_SHOW_REFERAL_DIALOG = 1;
	private static final Integer PROGRESS_SHOW_NEW_LEVELS_DIALOG = 2;
	
	/**
	 * Runs on the UI thread, so dialogs can be built here even though publishProgress is called
	 * from onNewAppversion on the background thread.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		if(values[0].equals(PROGRESS_SHOW_REFERAL_DIALOG)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.update_dialog_referal_title);
			builder.setMessage(R.string.update_dialog_referal_message);
			builder.setIcon(R.drawable.coin);
			builder.setNegativeButton(R.string.update_dialog_referal_no, null);
			// Accepting records an analytics event and opens CoinsActivity. Declining only closes
			// the dialog, since the negative button has no listener.
			builder.setPositiveButton(R.string.update_dialog_referal_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					app.getTracker().send(new HitBuilders.EventBuilder()
							.setCategory("Update-Dialog")
							.setAction("Referal Accepted")
							.setLabel("Init")
							.setValue(1)
							.build());
					context.startActivity(new Intent(context, CoinsActivity.class));
				}
			});
			// The builder is handed to the Init screen rather than shown here.
			context.setDialog(builder);
		} else if(values[0].equals(PROGRESS_SHOW_NEW_LEVELS_DIALOG)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.update_dialog_new_levels_title);
			builder.setMessage(R.string.update_dialog_new_levels_message);
			builder.setIcon(R.drawable.coin);
			builder.setNegativeButton(R.string.update_dialog_new_levels_ok, null);
			context.setDialog(builder);
		}
	}

	/**
	 * Reads the sticky ACTION_BATTERY_CHANGED broadcast. Registering a null receiver returns the
	 * last such intent without subscribing to later ones.
	 */
	private void checkBatteryAndPowerState() {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = context.registerReceiver(null, ifilter);
		int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
		boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
		// Only AC and USB count as powered. Any other plug value, including -1 when the extra is
		// missing, stores false.
		if(acCharge || usbCharge) {
			settings.setPowerState(true);
		} else {
			settings.setPowerState(false);
		}
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Less than a quarter charge counts as low. Level 20 of scale 100 gives 0.2 and stores
		// false, while 25 of 100 gives exactly 0.25 and stores true.
		if (level / (float)scale < 0.25) {
			settings.setBatteryState(false);
		} else {
			settings.setBatteryState(true);
		}
	}

	/**
	 * When the flag is already set, no download runs, so the same four download stages are
	 * reported here directly.
	 */
	private void _oneTimeDownloads() {
		if(!settings.getOneTimeDownloads()) {
			oneTimeDownloads();
		} else {
			app.addInitProgress(Init.TASK_LEVEL_DOWNLOAD_FIRSTSTART_PRE);
			app.addInitProgress(Init.TASK_LEVEL_DOWNLOAD_FIRSTSTART_POST);
			app.addInitProgress(Init.TASK_MOVIE_PICTURE_DOWNLOAD_PRE);
			app.addInitProgress(Init.TASK_MOVIE_PICTURE_DOWNLOAD_POST);
		}
	}

	private void _startupStatistics() {
		int coins = app.getCoins();
		int appstartCount = settings.getAppstartCount();
		int revenue = settings.getRevenue();
		int movies = Util.databaseMovies(context);
		int worlds = settings.getUnlockedWorlds();
		
		// The stored counter holds the number of earlier starts, so this start is one higher. For
		// example, a stored 2 gives the label "3. Appstart".
		appstartCount++;
		String startuplabel = String.valueOf(appstartCount) + ". Appstart";
		
		// Identification gets the exact coin count, because the rounding below happens only
		// afterwards.
		Identification.appStart(context, coins, appstartCount, revenue, movies, worlds, 
				Util.getUserStars(context), settings.getUsername(), settings.getMail());
		
		// round the coins down to a coarser value
		if(coins > 30) {
			// Keeps one leading digit: 57 becomes 50, 345 becomes 300 and 2480 becomes 2000, while
			// 30 or fewer coins are sent unchanged. The timing hits below multiply by 1000, so 50
			// coins is reported as a 50-second timing.
			if(coins < 100) {
				coins = coins/10*10;
			} else if (coins < 1000) {
				coins = coins/100*100;
			} else {
				coins = coins/1000*1000;
			}
		}
		
		// show initial status of the user
		app.getTracker().send(new HitBuilders.EventBuilder()
			.setCategory("Init-Coins")
			.setAction(revenue == 0 ? "No purchases" : "Purchases")
			.setLabel(startuplabel)
			.setValue(coins)
			.build());
		
		// timing
		
		app.getTracker().send(new HitBuilders.TimingBuilder()
			.setCategory("Coins 2")
			.setValue(coins*1000L)
			.setVariable("")
			.setLabel("")
			.build());
		
		// number of movies
			
		app.getTracker().send(new HitBuilders.EventBuilder()
			.setCategory("Init-Movies")
			.setAction(settings.getHintGameTypeAddmovies() ? "Addmovies locked" : "Addmovies unlocked")
			.setLabel(startuplabel)
			.setValue(movies)
			.build());
		
		// timing
		
		app.getTracker().send(new HitBuilders.TimingBuilder()
			.setCategory("Movies 2")
			.setValue(movies*1000)
			.setVariable("")
			.setLabel("")
			.build());
		
		// number of unlocked worlds
			
		app.getTracker().send(new HitBuilders.EventBuilder()
			.setCategory("Init-Worlds")
			.setAction(revenue != 0 ? "Purchases" : "No purchases")
			.setLabel(startuplabel)
			.setValue(worlds)
			.build());
		
		//timing
		
		app.getTracker().send(new HitBuilders.TimingBuilder()
			.setCategory("Unlocked Worlds 2")
			.setValue(worlds*1000)
			.setVariable("")
			.setLabel("")
			.build());
		
		// store app start counter, decrement read instructions counter
		SharedPreferences.Editor editor = settings.edit();
		// Stores the already incremented counter, so the next start numbers itself one higher.
		editor.putInt("appstartCount", appstartCount);
		// Lowered by one on every start. InstructionsActivity sets it back to 0 when opened, so
		// after that it goes below zero.
		editor.putInt("readInstructionsCountdown", settings.getReadInstructionsCountdown() - 1);
		editor.remove("currentAdNetwork");
		BackCompatible.applyEditor(editor);
	}
	
	private void _measureScreensize() {
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Stored in a static field on App and shared with the rest of the app.
		App.DISPLAY_DENSITY = metrics.density;
        // A device is small only when the short side is at most 330 dp and the long side at most
        // 500 dp. For example, 480x800 px at density 1.5 is 320x533 dp and counts as large because
        // of the long side, while 240x320 px at 0.75 is 320x426 dp and counts as small.
        int minpx = Math.min(metrics.heightPixels, metrics.widthPixels);
        int sizeInDp = (int) (minpx / metrics.density);
        int maxpx = Math.max(metrics.heightPixels, metrics.widthPixels);
        int maxsizeInDp = (int) (maxpx / metrics.density);
        if(maxsizeInDp > 500)
        	App.SMALL_DEVICE = false;
        else if(sizeInDp > 330)
        	App.SMALL_DEVICE = false;
        else
        	App.SMALL_DEVICE = true;
        // The density is sent times ten as a whole number, so 1.5 is reported as 15.
        app.getTracker().send(new HitBuilders.EventBuilder()
        		.setCategory("Init-Display")
        		.setAction(App.SMALL_DEVICE ? "small device" : "large device")
        		.setLabel("")
        		.setValue((long)(App.DISPLAY_DENSITY*10))
        		.build());
	}
	
	private void _checkAppversion() {
		// App.appVersionCode is parsed here as a decimal integer.
		int currentVersion = Integer.valueOf(App.appVersionCode);
		int lastVersion = settings.getLastAppversion();
		// Nothing happens when the version is unchanged or lower, so each upgrade triggers the
		// migration once.
		if(currentVersion > lastVersion) {
			// A stored version of 0 or less skips the migration, and only the current version is
			// stored.
			if(lastVersion > 0) {
				Log.d("InitTask", "onNewAppversion: "+lastVersion+" to "+currentVersion);
				onNewAppversion(lastVersion, currentVersion);
				if(currentVersion>31)
					Achievements.getInstance(context).unlock(context, Achievements.ACHIEVEMENT_APP_UPDATE);
			}
			SharedPreferences.Editor editor = settings.edit();
			// Written after onNewAppversion, so a later start with the same version finds the
			// versions equal and skips the migration.
			editor.putInt("lastAppversion", currentVersion);
			BackCompatible.applyEditor(editor);
		}
	}
	
	private void onNewAppversion(int lastVersion, int currentVersion) {
		ImageLoader il = new ImageLoader(context);
		il.clearCache();
		
		SharedPreferences.Editor editor = settings.edit();
		// Zeroed timestamps make every time-based refresh look overdue. For example,
		// MonitorReceiver compares the seconds since cacheLeveldownload with
		// App.LEVELDOWNLOAD_WAIT_TIME.
		editor.putLong("cacheLeveldownload", 0);
		editor.putLong("cachePopular", 0);
		editor.putLong("cacheLatest", 0);
		editor.putLong("cacheFeatured", 0);
		editor.putLong("cacheHot", 0);
		editor.remove("lastLevelDataUpdate");
		// Cleared so that _oneTimeDownloads, which runs after this in doInBackground, downloads
		// levels and pictures again.
		editor.putBoolean("oneTimeDownlaods", false);
		BackCompatible.applyEditor(editor);
		
		// Deletes every stored level data row, which the zeroed timestamps above then lead to
		// fetching again.
		context.getContentResolver().delete(MoviequizContentProvider.CONTENT_URI_LEVELDATA, null, null);
		
		// The blocks below add up: each one applies to every upgrade from its version or lower, so
		// an upgrade from 20 runs every block except the one for exactly 31 and the one for
		// exactly 40.
		if(lastVersion<=20) {
			// Finds the highest world whose level 15 has any stars. LIMIT 1 is appended to the
			// sort order because this query call has no separate limit argument.
			String selection = "number = 15 AND stars > 0";
			String columns[] = new String[] {"world"};
			String sortorder = "world DESC LIMIT 1";
			// Applied at once, so the blocks below read the new value of finishedWorlds.
			Cursor cursor = app.getContentResolver().query(MoviequizContentProvider.CONTENT_URI_LEVELSCORE, columns, selection, null, sortorder);
			if(cursor.moveToFirst()) {
				editor.remove("finishedWorlds");
				int world = cursor.getInt(cursor.getColumnIndexOrThrow("world"));
	    		editor.putInt("finishedWorlds", world);
			} else {
				editor.putInt("finishedWorlds", 0);
			}
			cursor.close();
			BackCompatible.applyEditor(editor);
		}
		// Upgrades from 27 or below queue the referral dialog, which appears when onProgressUpdate
		// runs on the UI thread.
		if(lastVersion<=27) {
			publishProgress(PROGRESS_SHOW_REFERAL_DIALOG);
		}
		
		// Totals over all level score rows, filled only by the block for version 30 and below.
		int addupStars = 0, twostars=0;
		// Grants achievements from stored progress by finishedWorlds thresholds. For example, 6
		// finished worlds unlocks stages A, B, E and F.
		if(lastVersion<=30) {
			int finishedWorlds = settings.getFinishedWorlds();
			Achievements achievements = Achievements.getInstance(context);
			if(finishedWorlds >= 1)
				achievements.unlock(context, Achievements.ACHIEVEMENT_STAGE_A);
			if(finishedWorlds >= 2)
				achievements.unlock(context, Achievements.ACHIEVEMENT_STAGE_B);
			if(finishedWorlds >= 5)
				achievements.unlock(context, Achievements.ACHIEVEMENT_STAGE_E);
			if(finishedWorlds >= 6)
				achievements.unlock(context, Achievements.ACHIEVEMENT_STAGE_F);
			if(finishedWorlds >= 13)
				achievements.unlock(context, Achievements.ACHIEVEMENT_STAGE_M);
			if(finishedWorlds >= 20)
				achievements.unlock(context, Achievements.ACHIEVEMENT_COMPLETE_300);
			// Only worlds beyond App.SETTINGS_DEFAULT_UNLOCKED_WORLDS count here.
			int worldsUnlocked = settings.getUnlockedWorlds() - App.SETTINGS_DEFAULT_UNLOCKED_WORLDS;
			Achievements.getInstance(context).increment(context, Achievements.ACHIEVEMENT_UNLOCK_STAGES, worldsUnlocked);
			if(settings.getExtraHintJoker())
				Achievements.getInstance(context).unlock(context, Achievements.ACHIEVEMENT_UNLOCK_HINT);
			// The first 5 movies are not counted. With 12 movies the achievement grows by 7, and
			// with 5 or fewer it is not touched.
			int moviesDownloaded = Util.databaseMovies(context) - 5;
			if(moviesDownloaded > 0)
				Achievements.getInstance(context).increment(context, Achievements.ACHIEVEMENT_ADD_20, moviesDownloaded);
			Cursor scoreCursor = app.getContentResolver().query(MoviequizContentProvider.CONTENT_URI_LEVELSCORE, new String[] {"stars"}, null, null, null);
	    	// Sums the stars over all rows and counts the rows with exactly two stars. The same
	    	// sum feeds both star achievements.
	    	while(scoreCursor.moveToNext()) {
	    		int stars = scoreCursor.getInt(scoreCursor.getColumnIndexOrThrow("stars"));
	    		addupStars += stars;
	    		if(stars == 2)
	    			twostars++;
	    	}
	    	scoreCursor.close();     	
	    	Achievements.getInstance(context).increment(context, Achievements.ACHIEVEMENT_STARS_100, addupStars);
	    	Achievements.getInstance(context).increment(context, Achievements.ACHIEVEMENT_STARS_300, addupStars);
	    	Achievements.getInstance(context).increment(context, Achievements.ACHIEVEMENT_2_STARS_20, twostars);
	    	
		}
		if(lastVersion<=31) {
			int finishedWorlds = settings.getFinishedWorlds();
			Achievements achievements = Achievements.getInstance(context);
			if(finishedWorlds >= 17)
				achievements.unlock(context, Achievements.ACHIEVEMENT_STAGE_Q);
			if(lastVersion==31) {
				// The block above did not run, so the rows with exactly two stars are counted here.
				Cursor twoStarCursor = app.getContentResolver().query(MoviequizContentProvider.CONTENT_URI_LEVELSCORE, new String[] {"stars"}, "stars = ?", new String[] {"2"}, null);
				twostars = twoStarCursor.getCount();
				twoStarCursor.close();
				Achievements.getInstance(context).increment(context, Achievements.ACHIEVEMENT_2_STARS_20, twostars);
			}
		}
		// Upgrades from 36 or below with revenue store purchaseCount as revenue times 279, so
		// revenue 2 gives 558. The value is written by the final apply.
		if (lastVersion<=36) {
			int revenue = settings.getRevenue();
			if(revenue > 0) {
				editor.putInt("purchaseCount", (revenue*279));
			}
		}
		if(lastVersion<=37) {
	    	final String username = settings.getUsername();
			// Any name other than the literal "Player" unlocks the achievement.
			if(!username.equals("Player"))
				Achievements.getInstance(context).unlock(context, Achievements.ACHIEVEMENT_HIGHSCORENAME);
		}
		if(lastVersion==40) {
			int revenue = settings.getRevenue();
			if (revenue > 4 && revenue < 279) {
				// Only an upgrade from exactly 40 with revenue from 5 to 278 sets purchaseCount to
				// revenue modulo 5, so 17 gives 2.
				editor.putInt("purchaseCount", revenue % 5);
			}
		}
		
		if(lastVersion<=41) {
			publishProgress(PROGRESS_SHOW_NEW_LEVELS_DIALOG);
		}
		
		// Commits the purchaseCount values, which were put on the shared editor after its earlier
		// apply calls.
		BackCompatible.applyEditor(editor);
	}
	
	/**
	 * Both downloads are AsyncTasks started from this background thread. They run on their own,
	 * and this method returns at once.
	 */
	private void oneTimeDownloads() {
		Log.d("InitTask", "oneTimeDownloads");
		new LevelDownload(context, true).execute();
		new MoviePicturesZipDownloader(context).execute();
	}

	/**
	 * Downloads a language-specific zip of movie pictures and unpacks each entry into the app's
	 * private file storage, using the entry's name as the file name.
	 */
	private class MoviePicturesZipDownloader extends AsyncTask<Void, Void, Void> {

		Context context;
		/**
		 * Set only when every entry was unpacked and the stream closed without an IOException.
		 * onPostExecute reads it.
		 */
		boolean downloaded = false;
			
		MoviePicturesZipDownloader(Context context) {
			this.context = context;
		}
		@Override
		protected Void doInBackground(Void... params) {
			InputStream in;
			try {
				URL url = new URL("https://quizserver.example/moviequiz-server/moviePictures-" + Settings.getInstance(context).getLanguage() + ".zip");
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				in = urlConnection.getInputStream();
			} catch (IOException e) {
				Errorhandling.handleNetworkException(context, e, "InitTask", "IOException Zip Download");
				return null;
			}
			try {
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(in));
				ZipEntry file = null;
				// Entries are copied 1024 bytes at a time. read returns -1 at the end of the
				// current entry, not at the end of the whole zip.
				byte[] buffer = new byte[1024];
				while((file = zis.getNextEntry()) != null) {
					String filename = file.getName();
					FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
					int size;
					while((size = zis.read(buffer)) != -1)
						fos.write(buffer, 0, size);
					fos.close();
					zis.closeEntry();
				}
				zis.close();
				downloaded = true;
			} catch (IOException e) {
				Errorhandling.handleNetworkException(context, e, "InitTask", "IOException Unzip");
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
				app.addInitProgress(Init.TASK_MOVIE_PICTURE_DOWNLOAD_PRE);
			}
			
			/**
			 * This runs after every return from doInBackground, including the error returns, so
			 * step 6 is reported either way. The flag is set only after a whole download, so a
			 * failed one is done again at the next start.
			 */
			@Override
			protected void onPostExecute(Void result) {
				app.addInitProgress(Init.TASK_MOVIE_PICTURE_DOWNLOAD_POST);
				if(!downloaded)
					return;
				Settings settings = Settings.getInstance(context);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("oneTimeDownlaods", true);
				BackCompatible.applyEditor(editor);
			}
		
	}
		
	/**
	 * Runs Util.downloadPopularMovies off the thread that starts it, taking the Context as the
	 * execute argument.
	 */
	private class DownloadPopularMovies extends AsyncTask<Context, Void, Void> {
		
		@Override
		protected Void doInBackground(Context... context) {
			Util.downloadPopularMovies(context[0]);
			return null;
		}
		
	}
	
}
