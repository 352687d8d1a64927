/*
 * Shows a credits page built by filling a string resource with the version name, version code and
 * app name, displayed in a WebView. It closes at once if app startup has not finished, and its Up
 * button returns to the Init screen.
 */
package com.dorsario.moviequiz;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.dorsario.moviequiz.util.DorsarioActivity;

public class Credits extends DorsarioActivity {

	App app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (App)getApplication();

		// If startup is incomplete, for example after the process was restarted on this screen, it
		// finishes instead of showing stale data.
		if (app.getInitProgress() < App.INIT_PROGRESS_MAX) {
			finish();
			return;
		}

		setContentView(R.layout.credits);

		// generate html page...
		String html = String.format(getResources().getString(R.string.credits_html), App.appVersionName, App.appVersionCode, getResources().getString(R.string.app_name));

		// show html
		WebView wbvCredits = (WebView) findViewById(R.id.wbvCredits);
		// The asset folder base URL lets the page refer to files bundled with the app by relative
		// paths.
		wbvCredits.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
		wbvCredits.setBackgroundColor(Color.TRANSPARENT);
		setLayerTypeToSoftware(wbvCredits); //avoid problems on some devices with HW acceleration...

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        setupActionBar();
	    }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:

	    	// CLEAR_TOP returns to an existing Init screen, closing the screens above it rather
	    	// than stacking a new one.
	    	Intent intent = new Intent(this, Init.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
	        
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setupActionBar() {
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	}

    private void setLayerTypeToSoftware(WebView wbv) {
        // setLayerType is only available from Honeycomb, so older devices are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            wbv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
