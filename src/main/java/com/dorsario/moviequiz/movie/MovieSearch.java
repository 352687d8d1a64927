package com.dorsario.moviequiz.movie;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.util.DorsarioFragmentActivity;
import com.dorsario.moviequiz.util.Util;

import java.util.List;

/**
 * Handles only ACTION_SEARCH intents; any other action finishes immediately.
 */
public class MovieSearch extends DorsarioFragmentActivity {
	private String query;
	App app;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (App) getApplication();

		// While the app's init progress is below 6 the activity closes at once. The return skips
		// all setup that follows.
		if (app.getInitProgress() < App.INIT_PROGRESS_MAX) {
			finish();
			return;
		}

		Intent intent = this.getIntent();

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);

			FragmentManager fm = getSupportFragmentManager();
			Fragment contentFragment = fm.findFragmentById(android.R.id.content);
			// A restored fragment already sits in the content container after recreation, so a new
			// one is added only when none exists.
			if (contentFragment == null) {
				MovieListFragment current = new MovieListFragment();
				fm.beginTransaction().add(android.R.id.content, current)
						.commit();
			}
			// Action bar setup runs only on API level 14 and above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				setupActionBar();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The add dialog may still be showing when the activity goes away, so dismiss it here.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		finish();
		return true;
	}

	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * This is a separate type from the package-level MovieListFragment. It lists online search
	 * results for the activity's query.
	 */
	public static class MovieListFragment extends GridFragment implements
			LoaderManager.LoaderCallbacks<List<MovieEntry>>, MovieAddAccount.MovieAddListener {
		MovieListAdapter mAdapter;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			setEmptyText(getResources().getString(
					R.string.movie_loading_nothing_found));

			mAdapter = new MovieListAdapter(getActivity());
			setListAdapter(mAdapter);

			// Prepare the loader. Either re-connect with an existing one,
			// or start a new one.
			setListShown(false);
			// The list stays hidden, showing progress, until onLoadFinished shows it.
			getLoaderManager().initLoader(0, null, this);
		}

		@Override
		public void onListItemClick(GridView l, View v, int position, long id) {
			((MovieSearch) getActivity()).progressDialog = ProgressDialog.show(
					getActivity(), "", getResources().getString(
							R.string.movie_add_loading), true, true);
			// The dialog is cancelable, so it can be closed before movieAdded arrives; movieAdded
			// checks for that.
			new MovieAddAccount(getActivity(), "Search", this)
					.execute(mAdapter.getItem(position));
		}

		@Override
		public Loader<List<MovieEntry>> onCreateLoader(int id, Bundle args) {
			return new MovieListLoader(getActivity(),
					((MovieSearch) getActivity()).query);
		}

		@Override
		public void onLoadFinished(Loader<List<MovieEntry>> loader,
				List<MovieEntry> data) {
			mAdapter.setData(data);
			// Animate the list only when the fragment is resumed; a delivery during restore
			// switches without animation.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		}

		@Override
		public void onLoaderReset(Loader<List<MovieEntry>> loader) {
			mAdapter.setData(null);
		}

		@Override
		public void movieAdded(String movie) {
			// The callback can arrive after the fragment is detached, when getActivity is null.
			if (getActivity() != null) {
				// A dialog still showing means this add came from a click here, so close the
				// search. Otherwise only redraw the rows.
				if (((MovieSearch) getActivity()).progressDialog != null
						&& ((MovieSearch) getActivity()).progressDialog
								.isShowing()) {
					((MovieSearch) getActivity()).progressDialog.dismiss();
					getActivity().finish();
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	public static class MovieListAdapter extends ArrayAdapter<MovieEntry> {
		private final LayoutInflater mInflater;

		public MovieListAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_1);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Null clears the adapter, which onLoaderReset relies on.
		 */
		public void setData(List<MovieEntry> data) {
			clear();
			if (data != null) {
				for (MovieEntry entry : data) {
					add(entry);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			// Rows are recycled: inflate only when there is no view to reuse.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.movie_search_list_item,
						parent, false);
			} else {
				view = convertView;
			}

			MovieEntry item = getItem(position);

			((TextView) view.findViewById(R.id.txtMovieName)).setText(item
					.getName());
			((TextView) view.findViewById(R.id.txtMovieYear)).setText(item
					.getMovieYear());

			((TextView) view.findViewById(R.id.txtMovieInstalled))
					.setVisibility(item.getInstalled() == 2 ? View.VISIBLE
							: View.INVISIBLE);
			// Clickability and the installed marker follow the same condition, an installed value
			// of 2.
			if (item.getInstalled() == 2) {
				view.setClickable(true);
			} else {
				view.setClickable(false);
			}
			return view;
		}
	}

	public static class MovieListLoader extends AsyncTaskLoader<List<MovieEntry>> {
		List<MovieEntry> mMovies;
		private Context context;
		private String query;

		public MovieListLoader(Context context, String query) {
			super(context);
			this.context = context;
			this.query = query;
		}

		/**
		 * This is where the bulk of our work is done. This function is called in
		 * a background thread and should generate a new set of data to be
		 * published by the loader.
		 */
		@Override
		public List<MovieEntry> loadInBackground() {
			// Runs on the loader's background thread, so the network lookup does not block the UI.
			return Util.loadOnlineSuggestImproved(query, context);
		}

		/**
		 * Called when there is new data to deliver to the client. The super
		 * class will take care of delivering it; the implementation here just
		 * adds a little more logic.
		 */
		@Override
		public void deliverResult(List<MovieEntry> movies) {
			// onReleaseResources is empty for a List, so the release calls in this class have no
			// effect.
			if (isReset()) {
				/*
				 * The Loader has been reset; release the data.
				 */
				if (movies != null) {
					onReleaseResources(movies);
				}
			}

			List<MovieEntry> oldMovies = this.mMovies;
			this.mMovies = movies;

			if (isStarted()) {
				/*
				 * If the Loader is currently started, we can immediately
				 * deliver its results.
				 */
				super.deliverResult(movies);
			}
			if (oldMovies != null && oldMovies != movies) {
				onReleaseResources(oldMovies);
			}
		}

		/**
		 * Handles a request to start the Loader.
		 */
		@Override
		protected void onStartLoading() {
			// A cached result is redelivered on restart. forceLoad runs only when nothing is
			// cached, so each query is fetched once until reset.
			if (mMovies != null) {
				/*
				 * If we currently have a result available, deliver it
				 * immediately.
				 */
				deliverResult(mMovies);
			}

			if (mMovies == null) {
				forceLoad();
			}
		}

		/**
		 * Handles a request to stop the Loader.
		 */
		@Override
		protected void onStopLoading() {
			// Attempt to cancel the current load task if possible.
			cancelLoad();
		}

		/**
		 * Handles a request to cancel a load.
		 */
		@Override
		public void onCanceled(List<MovieEntry> movies) {
			super.onCanceled(movies);

			// At this point we can release the resources associated with
			// the movies if needed.
			onReleaseResources(movies);
		}

		/**
		 * Handles a request to completely reset the Loader.
		 */
		@Override
		protected void onReset() {
			super.onReset();

			// Ensure the loader is stopped
			onStopLoading();

			// At this point we can release the resources associated with
			// the movies if needed.
			if (mMovies != null) {
				onReleaseResources(mMovies);
				// Clearing the cache makes the next start fetch again.
				mMovies = null;
			}

		}

		/**
		 * Helper function to take care of releasing resources associated with an
		 * actively loaded data set.
		 */
		protected void onReleaseResources(List<MovieEntry> movies) {
			// For a simple List<> there is nothing to do. For something
			// like a Cursor, we would close it here.
		}
	}
}
