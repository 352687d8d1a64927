/*
 * Shows the game instructions as HTML in a WebView, with buttons for the credits and for sending
 * feedback by e-mail. Opening it resets the readInstructionsCountdown setting to 0, and the up
 * button returns to the Init screen.
 */
package com.dorsario.moviequiz;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.dorsario.moviequiz.util.BackCompatible;
import com.dorsario.moviequiz.util.DorsarioActivity;

public class InstructionsActivity extends DorsarioActivity {
	
	App app;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        app = (App)getApplication();
	        // Leaves at once unless App's init progress has reached INIT_PROGRESS_MAX, so the
	        // screen does not show before start-up has finished.
	        if(app.getInitProgress() < App.INIT_PROGRESS_MAX) {
	        	finish();
	        	return;
	        }
	        setContentView(R.layout.instructions);
	        String instructionsHTML = getResources().getString(R.string.instructions_html);
		    WebView webView = (WebView) findViewById(R.id.wbvInstructions);
		    // The asset base URL lets relative references in the HTML load files from the app's
		    // assets.
		    webView.loadDataWithBaseURL("file:///android_asset/", instructionsHTML, "text/html", "UTF-8", null);
		    webView.setBackgroundColor(Color.TRANSPARENT);
		    setLayerTypeToSoftware(webView);
		    
		    SharedPreferences.Editor editor = Settings.getInstance(this).edit();
			// Marks the instructions as read. InitTask lowers this value by one on every start.
			editor.putInt("readInstructionsCountdown", 0);
			BackCompatible.applyEditor(editor);
			
			// The action bar up button is set up only on Ice Cream Sandwich and later.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				setupActionBar();
			}	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	        	Intent intent = new Intent(this, Init.class);
	            // CLEAR_TOP brings back an existing Init below this screen and finishes the
	            // screens above it, instead of stacking a new one.
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setLayerTypeToSoftware(WebView webView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void onButtonClick(final View v) {
		switch (v.getId()) {
		case R.id.btnCredits:
			startActivity(new Intent(this, Credits.class));
			break;
		case R.id.btnFeedback:
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { "feedback@quizapp.example" });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources()
								.getString(R.string.app_name) + " " + App.appVersionName + " Feedback");
			try {
				startActivity(emailIntent);
			} catch (ActivityNotFoundException e) {
				// When no app can send the mail, the feedback button is hidden instead of the
				// click failing.
				v.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
}
