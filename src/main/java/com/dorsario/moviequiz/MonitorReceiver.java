/*
 * Reacts to system broadcasts. Battery low and okay, and power connected and disconnected, update
 * the matching Settings flags. A connectivity change that takes the device from offline to online
 * schedules network refresh work, limited by a stored timestamp and App.NETWORK_SKIP_TIME, delayed
 * by five seconds and run by NetworkChangeTask on a background thread.
 */
package com.dorsario.moviequiz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.dorsario.moviequiz.level.LevelDownload;
import com.dorsario.moviequiz.util.BackCompatible;
import com.dorsario.moviequiz.util.Util;

public class MonitorReceiver extends BroadcastReceiver {

	/**
	 * Bound to the looper of the thread that creates the receiver, so the delayed runnable runs on
	 * that thread.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// Read before Util.onConnectivityChange so it can be compared with the value read
			// after that call in the check below.
			boolean networkConnection = Settings.getInstance(context).hasNetworkConnection();
			Util.onConnectivityChange(context);
			// Seconds since the last scheduled refresh. A stored 0 makes this the whole time since
			// the epoch.
			long passed = (System.currentTimeMillis() - Settings.getInstance(context).getSkipNetworkChangeTask()) / 1000;
			Log.d("MonitorReceiver", "skip expires in " + passed + " seconds");
			// Requires the skip time to have passed and the connection to have changed from absent
			// to present. Staying online or going offline schedules nothing.
			if(passed > App.NETWORK_SKIP_TIME && !networkConnection && Settings.getInstance(context).hasNetworkConnection()) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// Checked again after the five-second delay, so a connection that drops in
						// the meantime starts no task.
						if(Settings.getInstance(context).hasNetworkConnection() && context != null) {
							new NetworkChangeTask().execute(context);
						}
					}
				};
				mHandler.postDelayed(runnable, 5000);
				Settings settings = Settings.getInstance(context);
				SharedPreferences.Editor editor = settings.edit();
				// Stored when the task is scheduled, not when it runs.
				editor.putLong("skipNetworkchangetask", System.currentTimeMillis());
				BackCompatible.applyEditor(editor);
			}
		} else if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
			Settings.getInstance(context).setBatteryState(false);
		} else if (intent.getAction().equals(Intent.ACTION_BATTERY_OKAY)) {
			Settings.getInstance(context).setBatteryState(true);
		} else if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
			Settings.getInstance(context).setPowerState(true);
		} else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
			Settings.getInstance(context).setPowerState(false);
		}
	}
	
	private class NetworkChangeTask extends AsyncTask<Context, Void, Void> {
		@Override
		protected Void doInBackground(Context... context) {
			Context c = context[0];
			if(!Settings.getInstance(c).hasNetworkConnection())
				return null;
			// InitTask's migration zeroes cacheLeveldownload, which makes this exceed the wait
			// time on the first refresh after an upgrade.
			long passed = (System.currentTimeMillis() - Settings.getInstance(c).getCacheLeveldownload()) / 1000;
			// refresh the level download after two weeks
			if(passed > App.LEVELDOWNLOAD_WAIT_TIME) {
				new LevelDownload(c, false).execute();
			}
			// Popular movies are fetched directly here, as this already runs in the background.
			if(!Util.checkDatabaseMovies(c)) {
				Util.downloadPopularMovies(c);
			}
			return null;
		}
	}

}
