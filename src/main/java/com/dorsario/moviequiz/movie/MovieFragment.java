package com.dorsario.moviequiz.movie;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.util.BackCompatible;
import com.dorsario.moviequiz.util.Errorhandling;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base grid fragment that loads a list of movies and displays it.
 */
public abstract class MovieFragment extends GridFragment implements LoaderManager.LoaderCallbacks<List<MovieEntry>> {
	//Adapter from MovieEntry to view
	public static class MovieListAdapter extends ArrayAdapter<MovieEntry> {
		private final LayoutInflater mInflater;
	    public ImageLoader imageLoader;

		public MovieListAdapter(Context context) {
			super(context, R.layout.movie_list_item);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(context);
		}
		/**
		 * Null clears the list, which onLoaderReset relies on.
		 */
		public void setData(List<MovieEntry> data) {
			clear();		//Remove the old entries
			if (data != null) {
				for (MovieEntry entry : data) {
					add(entry);
				}
			}
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//View
			View view;
			//Get view
			if (convertView == null) {
				view = mInflater.inflate(R.layout.movie_list_item, parent, false);
			} else {
				view = convertView;
			}
			//Get item
			MovieEntry item = getItem(position);
			((TextView) view.findViewById(R.id.txtMovieName)).setText(item.getName());
			((TextView) view.findViewById(R.id.txtMovieYear)).setText(item.getMovieYear());
			//Display movie picture
			ImageView imgMoviePicture = (ImageView)view.findViewById(R.id.imgMoviePicture);
			// Clears the picture left in a recycled view, so it is not shown while the new image
			// loads.
			imgMoviePicture.setImageDrawable(null);
            imageLoader.DisplayImage(item.getMoviePictureURL(), imgMoviePicture);
			//Show already installed or downloading
			switch ( item.getInstalled() ) {
			case 0:	//Not installed
				view.findViewById(R.id.txtMovieInstalled).setVisibility(View.GONE);
				view.findViewById(R.id.prgDownload).setVisibility(View.GONE);
				break;
			case 1:	//Downloading
				view.findViewById(R.id.txtMovieInstalled).setVisibility(View.GONE);
				view.findViewById(R.id.prgDownload).setVisibility(View.VISIBLE);
				break;
			case 2:	//Installed
				view.findViewById(R.id.txtMovieInstalled).setVisibility(View.VISIBLE);
				view.findViewById(R.id.prgDownload).setVisibility(View.GONE);
				break;
			}
			//Return the view
			return view;
		}
	}

	//reads xml lists parse it and returns a list of objects
	public static abstract class XmlParser<Listtype> {
		/**
		 * Null namespace for require and getAttributeValue calls, since namespace processing is
		 * turned off below.
		 */
		public static final String ns = null;
		public Context context;
		public XmlParser(Context context) {
			this.context = context;
		}
		/**
		 * Always closes the stream. Parse and IO errors are reported and give an empty list, so a
		 * failed read looks like an empty feed.
		 */
		public List<Listtype> parse(InputStream in, String trace) {
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(in, null);
				// Moves to the root start tag, where readFeed expects to begin.
				parser.nextTag();
				return readFeed(parser);
			} catch ( XmlPullParserException e ) {
				Errorhandling.handleNetworkException(context, e, trace, "XmlPullParserException");
			} catch ( IOException e ) {
				Errorhandling.handleNetworkException(context, e, trace, "IOException");
			} catch ( NumberFormatException e ) {
				Errorhandling.handleNetworkException(context, e, trace, "NumberFormatException");
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					Errorhandling.handleException(context, e, "MovieFragment", "IOException close");
				}
			}
			return new ArrayList<Listtype>(0);
		}
		public abstract List<Listtype> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException;
		/**
		 * Returns "" for an element without text. In both cases the parser ends on the element's
		 * end tag.
		 */
		public String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
			String result = "";
			if ( parser.next() == XmlPullParser.TEXT ) {
				result = parser.getText();
				parser.nextTag();
			}
			return result;
		}
		/**
		 * Must be called on a START_TAG and ends on the matching END_TAG. Example: "<a><b/></a>"
		 * goes to depth 2 at b, back to 1, and 0 at a's end.
		 */
		public void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
			if ( parser.getEventType() != XmlPullParser.START_TAG ) {
				throw new IllegalStateException();
			}
			int depth = 1;
			while ( depth != 0 ) {
				switch ( parser.next() ) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
				}
			}
		}
	}

	public static abstract class MovieListLoader extends AsyncTaskLoader<List<MovieEntry>> {
		public MovieListLoader(Context context) {
			super(context);
			this.context = context;
		}
		public Context context;
		public List<MovieEntry> mMovies;
		public List<MovieEntry> getMovies() {
			return mMovies;
		}
		public void setMovies(List<MovieEntry> movies) {
			mMovies = movies;
		}
		/**
		 * Returns the context passed to the constructor.
		 */
		@Override
		public Context getContext() {
			return context;
		}
		@Override
		public abstract List<MovieEntry> loadInBackground();
		@Override
		public void deliverResult(List<MovieEntry> mMovies) {
			if (isReset()) { //Is ASyncTaskLoader reseted / onReset
				if (mMovies != null) {
					onReleaseResources(mMovies);		//Release resources of the list
				}
			}
			List<MovieEntry> oldMovies = this.mMovies;
			this.mMovies = mMovies;
			if ( isStarted()) { //Is ASyncTaskLoader started
				// Only while started, an empty or null result zeroes the four cache timestamps.
				if ( mMovies == null || mMovies.size() == 0 ) {
					//Nothing loaded, invalidate the caches
					SharedPreferences.Editor editor = Settings.getInstance(context).edit()
					.putLong("cachePopular", 0)
					.putLong("cacheLatest", 0)
					.putLong("cacheFeatured", 0)
					.putLong("cacheHot", 0);
					BackCompatible.applyEditor(editor);
				}
				super.deliverResult(mMovies); 
			}
			if ( oldMovies != null && oldMovies != mMovies ) {
				onReleaseResources(oldMovies);					//Release resources of the previous list
			}
		}
		@Override
		protected void onReset() {
			super.onReset();
			onStopLoading();
			if ( mMovies != null ) {
				onReleaseResources(mMovies);					//Release resources of the list
				mMovies = null;
			}
		}
		@Override
		protected void onStartLoading() {
			// A list kept from an earlier load is delivered at once with no reload. forceLoad runs
			// only when there is none.
			if ( mMovies != null ) {
				deliverResult(mMovies);
			} else {
				forceLoad();
			}
		}
		@Override
		protected void onStopLoading() {
			cancelLoad();
		}
		@Override
		public void onCanceled(List<MovieEntry> mMovies) {
			//A client of the AsyncTaskLoader can call cancelLoad()
			//if the load is currently running or has not yet started.
			//In this case the results of the load are not reported
			//through deliverResult(Object).
			super.onCanceled(mMovies);
			onReleaseResources(mMovies);
		}
		protected void onReleaseResources(List<MovieEntry> mMovies) {
			//Subclasses can release resources of the list here
		}
	}

	public MovieListAdapter mAdapter;
	public MovieListAdapter getAdapter() {
		return mAdapter;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Give some text to display if there is no data.
		setEmptyText(getResources().getString(R.string.movie_loading_nothing_found));
		// Create an empty adapter we will use to display the loaded data.
		mAdapter = new MovieListAdapter(getActivity());
		setListAdapter(mAdapter);
		// Start out with a progress indicator.
		setListShown(false);
		// Prepare the loader. Either re-connect with an existing one, or start a new one.
		getLoaderManager().initLoader(0, null, this);
	}
	@Override
	public abstract Loader<List<MovieEntry>> onCreateLoader(int id, Bundle args);
	@Override
	public void onLoadFinished(Loader<List<MovieEntry>> loader, List<MovieEntry> data) {
		// Set the new data in the adapter.
		mAdapter.setData(data);
		// Animates only when the fragment is resumed. Otherwise the list is shown at once.
		if ( isResumed() ) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}
	@Override
	public void onLoaderReset(Loader<List<MovieEntry>> loader) {
		// Clear the data in the adapter.
		mAdapter.setData(null);
	}
	@Override
	public abstract void onListItemClick(GridView listView, View view, int position, long id);

}
