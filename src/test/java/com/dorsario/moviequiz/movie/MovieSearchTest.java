/*
 * Tests adding movies through search: the search box, the action bar SearchView and its
 * suggestions. Each test starts from a fresh install and opens the movie screen. MovieSearch is
 * reached from the search box or from a submitted SearchView query, and its results grid is read
 * from the fragment in android.R.id.content. Suggestions are read straight from the provider's
 * suggest path. The tests check that installed movies are marked and that picking a result stores
 * it enabled. They also check that suggestions come only for a non-empty text while online and
 * only for movies not yet installed.
 */
package com.dorsario.moviequiz.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;

import com.dorsario.moviequiz.AppRun;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.database.MoviequizContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Constructor;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class MovieSearchTest {

	/** What the system's SearchManager holds for MovieSearch: Robolectric's answers null. */
	private static SearchableInfo searchable(Context context) throws Exception {
		// Parsing starts at the first start tag of the searchable XML. SearchableInfo's hidden
		// constructor is called by reflection with that tag's attributes and the MovieSearch
		// component.
		XmlResourceParser xml = context.getResources().getXml(R.xml.searchable);
		while (xml.next() != XmlPullParser.START_TAG) {
		}
		AttributeSet attrs = Xml.asAttributeSet(xml);
		Constructor<SearchableInfo> make = SearchableInfo.class.getDeclaredConstructor(Context.class, AttributeSet.class,
				ComponentName.class);
		make.setAccessible(true);
		return make.newInstance(context, attrs, new ComponentName(context, MovieSearch.class));
	}

	/** The suggestions the SearchView asks for while the user types. */
	private static Cursor suggestions(String query) {
		// The query goes to the suggest path with " ?" as the selection and the typed text as its
		// only argument.
		return AppRun.app().getContentResolver().query(
				Uri.parse("content://" + ContentProviderOnlineAccount.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY),
				null, " ?", new String[] { query }, null);
	}

	private static GridView results(MovieSearch search) {
		// Results load after the activity starts, so the test settles before the grid is read.
		Device.settle();
		return MoviesTest.grid((GridFragment) search.getSupportFragmentManager().findFragmentById(android.R.id.content));
	}

	@Before
	public void setUp() throws Exception {
		MoviesTest.freshInstall();
	}

	@Test
	public void searchBoxListsMatchesWithInstalledMarkedAndPickingOneAddsIt() {
		MovieActivity movies = MoviesTest.open(true);
		EditText box = (EditText) movies.findViewById(R.id.txtSearch);
		box.setText(" at ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		MovieSearch search = AppRun.<MovieSearch>next(movies).get();
		// The surrounding spaces of " at " are trimmed before the query reaches MovieSearch.
		assertEquals("at", search.getIntent().getStringExtra(SearchManager.QUERY));
		GridView results = results(search);
		assertEquals(2, results.getAdapter().getCount());
		int varga = MoviesTest.position(results, "Midnight at the Hotel Varga");
		View orchard = results.getAdapter().getView(MoviesTest.position(results, "The Orchard at Wren Hollow"), null, results);
		// an installed movie is marked, and its row takes the touch so that the grid's click does not add it
		assertEquals(View.VISIBLE, orchard.findViewById(R.id.txtMovieInstalled).getVisibility());
		// A clickable row takes the touch itself, so the grid's item click never reaches the
		// installed movie.
		assertTrue(orchard.isClickable());
		View row = results.getAdapter().getView(varga, null, results);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.txtMovieInstalled).getVisibility());
		assertFalse(row.isClickable());
		assertEquals("1971", ((MovieEntry) results.getAdapter().getItem(varga)).getMovieYear());

		// Picking the not-installed movie closes the search and stores it enabled with its IMDb
		// id.
		MoviesTest.click(results, varga);
		Device.settle();
		assertTrue(search.isFinishing());
		Cursor c = MoviesTest.movie("Midnight at the Hotel Varga");
		assertEquals("9900103", c.getString(c.getColumnIndexOrThrow("imdbId")));
		assertEquals(1, c.getInt(c.getColumnIndexOrThrow("enabled")));
		c.close();
	}

	@Test
	public void actionBarSearchViewSubmitsAndItsSuggestionsAddAMovie() throws Exception {
		MovieActivity movies = MoviesTest.open(true);
		movies.searchView.setSearchableInfo(searchable(movies));
		AutoCompleteTextView text = (AutoCompleteTextView) movies.searchView
				.findViewById(Resources.getSystem().getIdentifier("search_src_text", "id", "android"));
		// The SearchView's adapter asks the provider only while the window shows, which Robolectric's
		// windows never report: the test hands it the provider's answer for "varga" instead.
		movies.searchView.setQuery("varga", false);
		// The provider's cursor for "varga" is handed to the adapter by hand. It should hold one
		// suggestion, at position 0.
		movies.searchView.getSuggestionsAdapter().changeCursor(suggestions("varga"));
		assertEquals(1, movies.searchView.getSuggestionsAdapter().getCount());
		// The listener is called with position 0 and null views, as a tap on the single suggestion
		// would.
		text.getOnItemClickListener().onItemClick(null, null, 0, 0);
		Device.settle();
		Cursor c = MoviesTest.movie("Midnight at the Hotel Varga");
		assertEquals(1, c.getInt(c.getColumnIndexOrThrow("enabled")));
		c.close();
		// Adding the movie from a suggestion leaves no dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A submitted query starts MovieSearch with ACTION_SEARCH and the query text.
		movies.searchView.setQuery("Nine", true);
		MovieSearch search = AppRun.<MovieSearch>next(movies).get();
		assertEquals(Intent.ACTION_SEARCH, search.getIntent().getAction());
		assertEquals("Nine", search.getIntent().getStringExtra(SearchManager.QUERY));
		assertEquals(1, results(search).getAdapter().getCount());
	}

	@Test
	public void suggestionsOnlyOnlineForATextAndOnlyForMoviesNotInstalled() {
		MoviesTest.open(true);
		Cursor c = suggestions("the");
		// "the" also matches "The Orchard at Wren Hollow", which is already installed, so only the
		// Varga movie is suggested.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Midnight at the Hotel Varga", c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		assertEquals("1971", c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)));
		c.close();
		// An empty text yields no cursor at all.
		assertNull(suggestions(""));
		// Offline, after the connectivity broadcast has been handled, the same text yields no
		// cursor, and the Varga movie is still not in the movies table.
		Device.network(false);
		AppRun.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Device.settle();
		assertNull(suggestions("the"));
		assertEquals(0, AppRun.count(MoviequizContentProvider.CONTENT_URI_MOVIES, "moviename=?", "Midnight at the Hotel Varga"));
	}
}
