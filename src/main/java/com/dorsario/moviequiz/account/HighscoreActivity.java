package com.dorsario.moviequiz.account;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.Init;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.billing.CoinsActivity;
import com.dorsario.moviequiz.util.BackCompatible;
import com.dorsario.moviequiz.util.Errorhandling;
import com.dorsario.moviequiz.util.DorsarioFragmentActivity;
import com.dorsario.moviequiz.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the highscore list fragment and the change-name dialog. This activity is the dialog's
 * click listener, so onClick handles the name dialog's positive button.
 */
public class HighscoreActivity extends DorsarioFragmentActivity implements DialogInterface.OnClickListener {
	
	HighscoreFragment fragment;
	App app;
		
	protected EditText txtName;
	protected AlertDialog dialog;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (App) getApplication();
		// Closes at once while the app's init progress is below 6, before any fragment or dialog
		// is created.
		if (app.getInitProgress() < App.INIT_PROGRESS_MAX) {
			finish();
			return;
		}
		
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager already holds the fragment, so it is looked up
		// instead of added again. Adding it again would stack a second list in the same container.
		if (fm.findFragmentById(android.R.id.content) == null) {
		    fragment = new HighscoreFragment();
		    fm.beginTransaction().add(android.R.id.content, fragment).commit();
		} else {
			fragment = (HighscoreFragment) fm.findFragmentById(android.R.id.content);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			setupActionBar();
		
		// "Player" is the unset default name, so the name dialog opens on every visit until
		// another name is saved.
		if (Settings.getInstance(this).getUsername().equals("Player")) {
			onBtnChangeNameClick(null);
		}
	}
	
	protected void onDestroy() {
		// Dismisses the name dialog, if one exists, so it does not outlive the activity.
		BackCompatible.cancelDialog(dialog);
		super.onDestroy();
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    final int id = item.getItemId();
	    if (id == android.R.id.home) {
            // CLEAR_TOP returns to an existing Init and drops the activities above it, rather than
            // stacking a new Init.
            Intent i = new Intent(this, Init.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
    
	public void onWindowFocusChanged (boolean hasFocus) {
		// Gives the fragment's coin view to the app while this window has focus and takes it back
		// when focus is lost, so only the focused screen's counter is registered.
		if (hasFocus) {
			app.setCoinsTextView(fragment.txtCoins);
		} else {
			app.setCoinsTextView(null);
		}
	}
	
	public void onCoinsClick(View view) {
		startActivity(new Intent(this, CoinsActivity.class));
	}
	
	public void onBtnChangeNameClick(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(R.string.highscore_change_name_positive, this);
		builder.setTitle(R.string.highscore_change_name_title);
		
		txtName = new EditText(this);
		String username = Settings.getInstance(this).getUsername();
		// The default name is not put in the field, so the field starts empty. An existing name is
		// shown with the cursor at its end.
		if (!username.equals("Player")) {
			txtName.setText(username);
			txtName.setSelection(username.length());
		}
		InputFilter[] filters = new InputFilter[1];
		// Together with the 4-character minimum in onClick, a saved name is 4 to 15 characters
		// after trimming.
		filters[0] = new InputFilter.LengthFilter(15);
		txtName.setFilters(filters);
		builder.setView(txtName);
		
		dialog = builder.create();
		// show() can throw BadTokenException when the activity window is gone. The error is
		// reported and no dialog appears.
		try {
			dialog = builder.show();
		} catch (WindowManager.BadTokenException ex) {
			Errorhandling.handleException(this, ex, "HighscoreActivity", "BadTokenException1");
		}
	}
	
	public void onClick(DialogInterface dialog, int id) {
		// Trimmed before the checks, so "  ab  " counts as 2 characters and is rejected.
		String username = txtName.getText().toString().trim();
		// A too-short name only shows a warning. The stored name stays unchanged, and the name
		// dialog has already closed.
		if (username.length() < 4) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.stat_sys_warning);
			builder.setTitle(R.string.highscore_name_too_short_title);
			builder.setMessage(R.string.highscore_name_too_short_message);
			builder.setNegativeButton(R.string.highscore_name_too_short_positive, null);
			builder.create();
			
			try {
				builder.show();
			} catch (WindowManager.BadTokenException ex) {
				Errorhandling.handleException(this, ex, "HighscoreActivity", "BadTokenException2");
			}
			
		} else if (!username.equals("Player")) {
			// A valid new name unlocks achievement 24 and is stored under "Username". The header
			// is then refreshed and event 11 is sent with the name.
			Achievements achievements = Achievements.getInstance(this);
			achievements.unlock(this, Achievements.ACHIEVEMENT_HIGHSCORENAME);
			
			SharedPreferences.Editor editor = Settings.getInstance(this).edit();
			editor.putString("Username", username);
			BackCompatible.applyEditor(editor);
			fragment.updateTxtUsername();
			
			String[][] data = new String[1][2];
			data[0][0] = "name"; data[0][1] = username;
			Event event = new Event();
			event.insert(this, Event.TYPE_SET_USERNAME, data, Event.ACCOUNT_YES);
		}
	}
	
	/**
	 * Fetches the highscore list off the main thread. The last result is kept in mScores so a
	 * restart redelivers it without a new request.
	 */
	public static class ScoreListLoader extends AsyncTaskLoader<List<ScoreEntry>> {

		private Context context;
		
		public ScoreListLoader(Context context) {
			super(context);
			this.context = context;
		}
		
		List<ScoreEntry> mScores;
		
		@Override
		public List<ScoreEntry> loadInBackground() {
			InputStream inputStream;
			// The user's star count goes into the request. The first response line is read back as
			// the user's rank.
			int stars = Util.getUserStars(context);
			URL url;
			try {
				url = new URL("https://quizserver.example/moviequiz-server/get_highscore2.php?&stars=" + stars);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				inputStream = con.getInputStream();
			} catch (IOException e) {
				Errorhandling.handleNetworkException(context, e, "HighscoreActivity", "Network exception");
				// A connection failure gives an empty list. onLoadFinished ignores it, so the
				// progress indicator stays up.
				return new ArrayList<>(0);
			}
			
			LineNumberReader lineNumberReader;
			int userRank = 0;
			List<ScoreEntry> list = new ArrayList<>();
			try {
				lineNumberReader = new LineNumberReader(new InputStreamReader(inputStream, "UTF-8"));
				// The first line holds the user's rank, and every later line is "<stars>-<name>".
				// An empty body gives an empty list.
				String line = lineNumberReader.readLine();
				if (line == null)
					return new ArrayList<>(0);
				try {
					// A non-numeric first line leaves userRank at 0 instead of failing the load.
					userRank = Integer.valueOf(line);
				} catch (NumberFormatException e) {}
				line = lineNumberReader.readLine();
				// Ranks come from line order starting at 1, not from the server.
				int rank = 1;
				while (line != null) {
					// Splits at the first dash, so "120-Movie-Fan" gives stars "120" and name
					// "Movie-Fan". A line without a dash, such as a blank one, is no entry.
					int posOfDash = line.indexOf("-");
					if (posOfDash < 0) {
						line = lineNumberReader.readLine();
						continue;
					}
					ScoreEntry entry = new ScoreEntry();
					entry.setRank(rank);
					entry.setName(line.substring(posOfDash + 1));
					entry.setStars(line.substring(0, posOfDash));
					// Every entry carries the same user rank, so the fragment only needs the first
					// one.
					entry.setUserRank(userRank);
					list.add(entry);
					line = lineNumberReader.readLine();
					rank++;
				}
			} catch (IOException e) {
				// A read error partway through keeps the entries read so far.
				Errorhandling.handleException(context, e, "Util loadHighscore", "IOException");
			}

			return list;
		}
		
		@Override public void deliverResult(List<ScoreEntry> scores) {
			if (isReset()) {
				// An async query came in while the loader is stopped.  We
				// don't need the result.
				if (scores != null) {
					onReleaseResources(scores);
				}
			}
			List<ScoreEntry> oldScores = mScores;
			mScores = scores;
			
			if (isStarted()) {
				// If the Loader is currently started, we can immediately
				// deliver its results.
				super.deliverResult(scores);
			}
			
			// Release the resources associated with the previous
			// result if needed.
			if (oldScores != null && oldScores != scores) {
				onReleaseResources(oldScores);
			}
		}
		
		/**
		 * Handles a request to start the Loader.
		 */
		@Override protected void onStartLoading() {
			// A cached result is redelivered, and a network load starts only when nothing is
			// cached.
			if (mScores != null) {
				// If we currently have a result available, deliver it
				// immediately.
				deliverResult(mScores);
			} else {
				forceLoad();
			}
		}
		
		/**
		 * Handles a request to stop the Loader.
		 */
		@Override protected void onStopLoading() {
			// Attempt to cancel the current load task if possible.
			cancelLoad();
		}
		
		/**
		 * Handles a request to cancel a load.
		 */
		@Override public void onCanceled(List<ScoreEntry> scores) {
			super.onCanceled(scores);

			// At this point we can release the resources associated with 'scores'
			// if needed.
			onReleaseResources(scores);
		}
		
		/**
		 * Handles a request to completely reset the Loader.
		 */
		@Override protected void onReset() {
			super.onReset();
			
			// Ensure the loader is stopped
			onStopLoading();
			
			// At this point we can release the resources associated with 'mScores'
			// if needed.
			if (mScores != null) {
				onReleaseResources(mScores);
				mScores = null;
			}
		}
		
		/**
		 * Helper function to take care of releasing resources associated
		 * with an actively loaded data set.
		 */
		protected void onReleaseResources(List<ScoreEntry> scores) {
			// For a simple List<> there is nothing to do.  For something
			// like a Cursor, we would close it here.
		}
		
	}
	
	public static class ScoreListAdapter extends ArrayAdapter<ScoreEntry> {
		
		private final LayoutInflater mInflater;
		
		public ScoreListAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_1);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void setData(List<ScoreEntry> data) {
			clear();
			if (data != null) {
				for (ScoreEntry entry : data) {
					add(entry);
				}
			}
		}
		
		/**
		 * Populate new items in the list.
		 */
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			
			if (convertView == null) {
				view = mInflater.inflate(R.layout.highscore_list_item, parent, false);
			} else {
				view = convertView;
			}
			
			ScoreEntry entry = getItem(position);
			((TextView) view.findViewById(R.id.txtRank1)).setText(entry.getRank1(getContext()));
			((TextView) view.findViewById(R.id.txtRank2)).setText(entry.getRank2(getContext()));
			
			return view;
		}
		
	}
	
	/**
	 * Shows the user's name, rank and coins above the loaded list. A progress indicator is shown
	 * until the first non-empty result arrives.
	 */
	public static class HighscoreFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<ScoreEntry>> {
		
		// This is the Adapter being used to display the list's data.
		ScoreListAdapter mAdapter;
		
		TextView txtCoins;
		TextView txtUsername;
		TextView txtRank;
		public ListView mList;		 
		
		View mListContainer;
		View mProgressContainer;
		boolean mListShown;
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			// Create an empty adapter we will use to display the loaded data.
			mAdapter = new ScoreListAdapter(getActivity());
			setListAdapter(mAdapter);
			
			// Start out with a progress indicator.
			setListShown(false);
			
			// Prepare the loader.  Either re-connect with an existing one,
			// or start a new one.
			getLoaderManager().initLoader(0, null, this);
		}
		
		/**
		 * Control whether the list is being displayed.  You can make it not
		 * displayed if you are waiting for the initial data to show in it.  During
		 * this time an indeterminant progress indicator will be shown instead.
		 * 
		 * @param shown Whether the list is being shown to the user.
		 * @param animate Whether the transition should be animated.
		 */
		public void setListShown(boolean shown, boolean animate) {
			// Returning when the state is unchanged avoids replaying the fade animations.
			if (mListShown == shown) {
				return;
			}
			mListShown = shown;
			if (shown) {
				if (animate) {
					mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_out));
					mListContainer.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_in));
				}
				mProgressContainer.setVisibility(View.GONE);
				mListContainer.setVisibility(View.VISIBLE);
			} else {
				if (animate) {
					mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_in));
					mListContainer.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_out));
				}
				mProgressContainer.setVisibility(View.VISIBLE);
				mListContainer.setVisibility(View.INVISIBLE);
			}
		}
		
		/**
		 * Control whether the list is being displayed.  You can make it not
		 * displayed if you are waiting for the initial data to show in it.  During
		 * this time an indeterminant progress indicator will be shown instead.
		 * 
		 * @param shown Whether the list is being shown to the user.
		 */
		public void setListShown(boolean shown) {
			setListShown(shown, true);
		}
		
		/**
		 * Like {@link #setListShown(boolean)}, but no animation is used when
		 * transitioning from the previous state.
		 */
		public void setListShownNoAnimation(boolean shown) {
			setListShown(shown, false);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflate the layout
			View view = inflater.inflate(R.layout.highscore_activity, container, false);
			
			// The List's standard empty text view is for the case where there is
			// no data returned by the server, not when the data is still being
			// loaded -- meaning we usually don't want it to be
			// shown initially.  Because of the way the base ListFragment
			// implements these views, we need to change its ID so it isn't found
			// at this point.
			view.findViewById(R.id.internalEmpty).setId(0x00ff0001);
			
			mList = (ListView) view.findViewById(android.R.id.list);
			mListContainer = view.findViewById(R.id.listContainer);
			mProgressContainer = view.findViewById(R.id.progressContainer);
			
			// Matches the inflated layout, where the list starts visible, so the later
			// setListShown(false) really switches to the progress indicator.
			mListShown = true;
			
			txtCoins = (TextView) view.findViewById(R.id.txtCoins);
			txtUsername = (TextView) view.findViewById(R.id.txtUsername);
			txtRank = (TextView) view.findViewById(R.id.txtRank);
			updateTxtUsername();
			
			return view;
		}
		
		@Override
		public Loader<List<ScoreEntry>> onCreateLoader(int id, Bundle args) {
			return new ScoreListLoader(getActivity());
		}
		
		@Override
		public void onLoadFinished(Loader<List<ScoreEntry>> loader, List<ScoreEntry> data) {
			// An empty or failed result leaves the rank text and the progress indicator untouched.
			if (data != null && data.size() > 0) {
				int userRank = data.get(0).getUserRank();
				txtRank.setText(String.format(getResources().getString(R.string.highscore_own_rank), userRank, Util.getUserStars(getActivity())));
				mAdapter.setData(data);
				
				// Animates only while resumed and otherwise switches instantly.
				if (isResumed()) {
					setListShown(true);
				} else {
					setListShownNoAnimation(true);
				}
			}
		}
		
		public void onLoaderReset(Loader<List<ScoreEntry>> loader) {
			// Clears the adapter so it keeps no entries from the loader being reset.
			mAdapter.setData(null);
		}
		
		private void updateTxtUsername() {
			txtUsername.setText(String.format(getResources().getString(R.string.highscore_name),
					Settings.getInstance(getActivity()).getUsername()));
		}
	}
	
}
