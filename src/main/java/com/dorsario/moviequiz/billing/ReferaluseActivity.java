/*
 * Lets the player redeem a friend's referral code once for coins. The screen closes at once if app
 * start-up is unfinished or a code was already used. Otherwise a typed code goes through
 * onBtnGoClick, which rejects the player's own code, handles one keyword locally and sends
 * well-formed codes to ReferalCheckTask. That task asks the server off the UI thread and stores an
 * accepted code; onPostExecute then pays out, sets RESULT_REFERAL_USED and finishes, or falls back
 * to errorWrongCode. progressDialog and alertDialog are shared between these steps and closed in
 * onDestroy.
 */
package com.dorsario.moviequiz.billing;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.Init;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.account.Identification;
import com.dorsario.moviequiz.util.BackCompatible;
import com.dorsario.moviequiz.util.Errorhandling;
import com.dorsario.moviequiz.util.DorsarioActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ReferaluseActivity extends DorsarioActivity {
	
	TextView txtCoins;
	EditText txtReferal;
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	
	App app;
	
	/**
	 * Result code set on success, so the calling activity can tell that a code was redeemed.
	 */
	public static final int RESULT_REFERAL_USED = 1;
	

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) this.getApplication();
		// Until start-up progress reaches its maximum, the screen closes without inflating its
		// layout; the return keeps the findViewById calls below from running.
		if(app.getInitProgress()<App.INIT_PROGRESS_MAX){
			finish();
			return;
		}
		// Any stored used code other than the empty string means a referral was already redeemed,
		// so the screen cannot be used a second time.
		if(!Settings.getInstance(this).getUsedReferalCode().equals("")){
			finish();
			return;
		}
		setContentView(R.layout.referaluse);
		txtCoins = (TextView) findViewById(R.id.txtCoins);
		txtReferal = (EditText) findViewById(R.id.txtReferal);
		txtReferal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Only the keyboard's Go action submits; returning false for other actions leaves
		        // them to the default handling.
		        if (actionId == EditorInfo.IME_ACTION_GO) {
		            onBtnGoClick(v);
		            return true;
		        }
		        return false;
		    }
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Show the "Up" action in the action bar.
			setupActionBar();
		}
	}
	@Override
	protected void onDestroy(){
		// Both dialogs are closed here so neither outlives the activity's window.
		BackCompatible.cancelDialog(alertDialog);
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	   @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	        case android.R.id.home:
	            Intent intentStart = new Intent(this, Init.class);
	            // CLEAR_TOP closes the activities stacked above an existing Init instead of adding
	            // a second Init on top.
	            intentStart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intentStart);
	            return true;
	        }
	        return super.onOptionsItemSelected(item);
		}
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The app holds this screen's coin label only while the window has focus and gets null on
		// focus loss, so coin changes reach the screen in front.
		if(hasFocus){
			app.setCoinsTextView(txtCoins);
		}else{
			app.setCoinsTextView(null);
		}
	}
	public void onCoinsClick(View view){
	}
	public void onBtnGoClick(View view){
		// Surrounding spaces are trimmed before any of the comparisons below.
		String referal = txtReferal.getText().toString().trim();
		// The own-code check comes first, so entering one's own code is reported as "Own Code"
		// even when it also fits the code pattern.
		if(referal.equals(Identification.getReferal(this))){
			errorWrongCode("Own Code");
		} else if(referal.equals("showads") && Settings.getInstance(this).getExtraNoAd()){
			// re-enable ads and grant coins in return
			SharedPreferences.Editor e = Settings.getInstance(this).edit();
			// The keyword branch stores no used code and leaves the screen open; it runs only
			// while Settings reports the extra no-ad option.
			e.putBoolean("noAd", false);
			app.addCoins(100);
			BackCompatible.applyEditor(e);
		} else if(referal.matches("[abcdefghknrstxyz]{8}")){
			// The progress dialog is indeterminate and cancelable; it stays up until onPostExecute
			// dismisses it.
			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.referaluse_loading), true, true);
			new ReferalCheckTask().execute(referal);
		} else {
			errorWrongCode("Regex mismatch");
		}
	}
	private void errorWrongCode(String message){
		// Each rejection is tracked with its reason in the event action, for example "Wrong: Code
		// mismatch".
		app.getTracker().send(new HitBuilders.EventBuilder().setCategory("Referal").setAction("Wrong: "+message).setLabel("").setValue(1).build());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.referaluse_wrong_code_title);
	    builder.setMessage(R.string.referaluse_wrong_code_message);
	    builder.setIcon(android.R.drawable.stat_sys_warning);
	    builder.setPositiveButton(android.R.string.ok, null);
	    try {
            // The dialog is kept so onDestroy can cancel it; a BadTokenException, thrown when the
            // activity's window is no longer valid, is handed to Errorhandling instead of crashing
            // the app.
            alertDialog = builder.show();
        } catch (WindowManager.BadTokenException e) {
        	Errorhandling.handleException(app, e, "Referaluse", "BadTokenException");
        }
	}
	/**
	 * Inner non-static task, so it reads the activity's app field and progressDialog directly.
	 */
	class ReferalCheckTask extends AsyncTask<String, Void, Boolean>{
		@Override
		protected Boolean doInBackground(String... referal) {
			Boolean success = false;
			try {
				// The server is asked with this device's id and the entered code as query
				// parameters.
				URL url = new URL("https://dorsario.com/moviequiz-server/check_referal2.php?deviceId="+Identification.getId(ReferaluseActivity.this)+"&referal="+referal[0]);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();

				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				// Only the first response line counts, and only the exact text "true" is an
				// acceptance; a null line, any other text or an IOException leaves success false.
				String result = in.readLine();
				if(result!=null && result.equals("true")){
					success = true;
					// The code is saved while still in the background, so a later onCreate finds
					// it and closes the screen.
					SharedPreferences.Editor e = Settings.getInstance(ReferaluseActivity.this).edit();
					e.putString("usedReferalCode", referal[0]);
					BackCompatible.applyEditor(e);
				}
			} catch (IOException e) {
				Errorhandling.handleNetworkException(app, e, "ReferalCheckTask", "IOException");
			}
			return success;
		}
		@Override
		protected void onPostExecute(Boolean result){
			progressDialog.dismiss();
			// On acceptance the player gets 50 coins and the caller gets RESULT_REFERAL_USED
			// before the screen closes.
			if(result){
				Toast.makeText(ReferaluseActivity.this, R.string.referaluse_ok, Toast.LENGTH_LONG).show();
				app.getTracker().send(new HitBuilders.EventBuilder().setCategory("Referal").setAction("Use").setLabel("").setValue(1).build());
				app.addCoins(50);
				ReferaluseActivity.this.setResult(RESULT_REFERAL_USED);
				ReferaluseActivity.this.finish();
			} else {
				// No error dialog is shown while the activity is finishing, since its window may
				// already be gone.
				if(!ReferaluseActivity.this.isFinishing()){
					errorWrongCode("Code mismatch");
				}
			}
		}
	}
}
