package com.dorsario.moviequiz.movie;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.database.MoviequizContentProvider;
import com.dorsario.moviequiz.quotation.QuotationExtractService;
import com.dorsario.moviequiz.util.Errorhandling;
import com.dorsario.moviequiz.util.Util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MovieListFragment extends GridFragment implements
LoaderManager.LoaderCallbacks<Cursor> {
	private SimpleCursorAdapter adapter;
	/**
	 * Bitmaps are keyed by picture filename. A failed decode is stored as null, so the containsKey
	 * check in onLoadFinished never retries that file while this fragment lives.
	 */
	private Map<String, Bitmap> memoryBitmapCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// For the cursor adapter, specify which columns go into which views
		String[] fromColumns = { "moviename",
				"year", "moviePictureFilename",
				"enabled" };
		int[] toViews = { R.id.txtMovieName, R.id.txtMovieYear,
				R.id.imgMoviePicture, R.id.prgDownload };

		// Create an empty adapter we will use to display the loaded data.
		adapter = new SimpleCursorAdapter(getActivity(),
				R.layout.movie_list_item, null, fromColumns, toViews, 0);
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Cursor cursor,
					int columnIndex) {
				// The image and the progress bar test the same condition, so exactly one of them
				// is visible per row. Returning false for other views lets the adapter bind the
				// text columns itself.
				if (view instanceof ImageView) {
					String picture = cursor.getString(cursor
							.getColumnIndexOrThrow("moviePictureFilename"));
					int enabled = cursor.getInt(cursor
							.getColumnIndexOrThrow("enabled"));
					// The cached bitmap can be null if the decode failed or the row was bound
					// before the prefetch ran; setImageBitmap(null) then shows no image.
					if (picture.length() != 0 && enabled == 1) {
						Bitmap bm = memoryBitmapCache.get(picture);
						ImageView img = (ImageView) view;
						img.setImageBitmap(bm);
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.GONE);
					}
					return true;
				} else if (view instanceof ProgressBar) {
					String picture = cursor.getString(cursor
							.getColumnIndexOrThrow("moviePictureFilename"));
					int enabled = cursor.getInt(cursor
							.getColumnIndexOrThrow("enabled"));
					if (picture.length() != 0 && enabled == 1) {
						view.setVisibility(View.GONE);
					} else {
						view.setVisibility(View.VISIBLE);
					}
					return true;
				}
				return false;
			}

		});
		setListAdapter(adapter);

		// Prepare the loader. Either re-connect with an existing one, or start
		// a new one.
		getLoaderManager().initLoader(0, null, this);

		// start the quotation extraction service, if the quotations are not yet
		// extracted
		ContentResolver cr = getActivity().getContentResolver();

		// One extraction service start per movie whose enabled column is 0, each asking for 10
		// quotations. This runs on every onActivityCreated, so movies still disabled are requested
		// again.
		Cursor c = cr.query(MoviequizContentProvider.CONTENT_URI_MOVIES,
				new String[] { "_id" }, "enabled"
						+ "=0", null, null);
		while (c.moveToNext()) {
			int movieId = c.getInt(c
					.getColumnIndexOrThrow("_id"));
			Intent intent = new Intent(getActivity().getApplicationContext(),
					QuotationExtractService.class);
			intent.putExtra("movieId", movieId);
			intent.putExtra("quotationCount", QuotationExtractService.EXTRACT_COUNT_INIT);
			getActivity().startService(intent);
		}
		c.close();
	}

	@Override
	public void onListItemClick(GridView l, View v, int position, final long id) {
		// If a movie is clicked, ask the user for deleting the movie
		final Cursor c = adapter.getCursor();
		// The adapter's cursor is shared, so rewind it before scanning. If no row matches the id,
		// the dialog gets an empty movie name.
		c.moveToPosition(-1);
		String moviename = "";
		while (c.moveToNext()) {
			if (c.getInt(c.getColumnIndexOrThrow("_id")) == id) {
				moviename = c.getString(c
						.getColumnIndexOrThrow("moviename"));
				break;
			}
		}
		// try to open the dialog
		((MovieActivity) getActivity()).dialog = Util.deleteMovie(
				v.getContext(), moviename,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The id is converted to its decimal string, e.g. 42 becomes "42".
						new MovieDelete(getActivity()).delete(id + "", "user");
						((MovieActivity) getActivity()).movieCountDeleted++;
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	// Fragment stuff
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	// Loader stuff
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The projection must include every column the view binder and onListItemClick read by
		// name, or getColumnIndexOrThrow throws.
		String[] projection = { "_id",
				"moviename", "enabled",
				"year", "moviePictureFilename" };
		return new CursorLoader(getActivity(),
				MoviequizContentProvider.CONTENT_URI_MOVIES, projection, null,
				null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Swap the new cursor in. (The framework will take care of closing the
		// old cursor once we return.)
		adapter.swapCursor(data);
		((MovieActivity) getActivity()).movieCountChanged(data.getCount());

		// Pre fetch all the bitmaps from the internal files into an
		// in memory cache
		data.moveToPosition(-1);
		// The prefetch reads files on the calling thread. Only enabled rows with a non-empty
		// filename are decoded, matching the binder's condition.
		while (data.moveToNext()) {
			String picture = data.getString(data
					.getColumnIndexOrThrow("moviePictureFilename"));

			int enabled = data.getInt(data
					.getColumnIndexOrThrow("enabled"));

			if (picture.length() != 0 && enabled == 1) {
				if (!memoryBitmapCache.containsKey(picture)) {
					// The bitmap stays null when opening or decoding fails, and null is still
					// cached at the put below.
					Bitmap bitmap = null;
					FileInputStream in = null;
					try {
						in = getActivity().openFileInput(picture);
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					} catch (FileNotFoundException e) {
						Errorhandling.handleNetworkException(getActivity(),
								e, "MovieListFragment", "FileNotFoundException");
					} catch (OutOfMemoryError e) {
						// the bitmap stays null when memory runs out, and the file is closed
						try {
							if (in != null)
								in.close();
						} catch (IOException closeEx) {
						}
					} catch (IOException e) {
						Errorhandling.handleNetworkException(getActivity(),
								e, "MovieListFragment", "IOException");
					}
					memoryBitmapCache.put(picture, bitmap);
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.
		adapter.swapCursor(null);
	}
}
