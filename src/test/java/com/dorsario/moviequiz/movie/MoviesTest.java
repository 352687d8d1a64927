/*
 * Exercises the movie screen: opening it from the main menu online and offline, adding and
 * deleting movies from the tab grids, reading server lists from a day-long file cache, and loading
 * grid pictures. The static helpers (freshInstall, open, page, grid, position, click, movie) are
 * public so that other tests can drive the same screen, and QuotationExtractTest reuses
 * freshInstall and open. setUp stores the add-movies hint before each test. Every test taps views
 * and then calls Device.settle before it asserts on toasts, files, adapters or content-provider
 * rows.
 */
package com.dorsario.moviequiz.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dorsario.moviequiz.AppRun;
import com.dorsario.moviequiz.Init;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.account.Achievements;
import com.dorsario.moviequiz.database.MoviequizContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class MoviesTest {

	/** Stores the add-movies hint as level 9 of world A gives it. */
	public static void freshInstall() {
		Settings.getInstance(AppRun.app()).edit().putBoolean("hintGametypeAddmovies", true).commit();
	}

	/** Starts the app and opens the movie screen with the main menu's "add movie" button. */
	public static MovieActivity open(boolean online) {
		// AppRun.start gives the started Init activity, which the other overload needs to find the
		// main menu's button.
		return open(AppRun.start(online));
	}

	/**
	 * Asserts the button is enabled before clicking it. It then takes the activity that the click
	 * started from AppRun.next, typed as MovieActivity.
	 */
	public static MovieActivity open(Init init) {
		View add = init.findViewById(R.id.btnAddMovie);
		assertTrue(add.isEnabled());
		add.performClick();
		return AppRun.<MovieActivity>next(init).get();
	}

	/** The page of the tab with the given tag: a list name or "myMovies". */
	public static GridFragment page(MovieActivity movies, String tag) {
		for (Fragment fragment : movies.getSupportFragmentManager().getFragments()) {
			// A page with no arguments counts as "myMovies". The others carry their list name
			// under "accountList", so a page with arguments but no such key never matches.
			String list = fragment.getArguments() == null ? "myMovies" : fragment.getArguments().getString("accountList");
			if (tag.equals(list))
				return (GridFragment) fragment;
		}
		// No page with the tag fails the test, and the message names the tag.
		throw new AssertionError("no page " + tag);
	}

	public static GridView grid(GridFragment page) {
		// The page's view must already exist, or getView returns null here.
		return (GridView) page.getView().findViewById(R.id.grdList);
	}


	@Before
	public void setUp() {
		freshInstall();
	}

	@Test
	public void onlineShowsFourServerListsAndMyMoviesOfflineOnlyMyMovies() {
		Init init = AppRun.start(true);
		MovieActivity movies = open(init);
		// Five tabs online: the four server lists plus myMovies. The popular tab is the one shown
		// first.
		assertEquals(5, movies.mTabsAdapter.getCount());
		assertEquals("popular", movies.mTabHost.getCurrentTabTag());
		String[] lists = { "latest", "popular", "featured", "hot" };
		// The expected adapter counts, in the same order as lists.
		int[] sizes = { 21, 21, 7, 4 };
		for (int i = 0; i < lists.length; i++) {
			assertEquals(lists[i], sizes[i], grid(page(movies, lists[i])).getAdapter().getCount());
			// Each list is saved under "Movie" + name + "Cache.xml", for example
			// MoviepopularCache.xml, which the cache test overwrites.
			assertTrue(new File(movies.getFilesDir(), "Movie" + lists[i] + "Cache.xml").exists());
		}
		assertEquals("Redline to Kassovar", ((MovieEntry) grid(page(movies, "latest")).getAdapter().getItem(0)).getName());
		assertEquals("Banners over Aldmere", ((MovieEntry) grid(page(movies, "featured")).getAdapter().getItem(0)).getName());
		// the first start has added the five most popular movies by itself
		assertEquals(5, grid(page(movies, "myMovies")).getAdapter().getCount());
		movies.finish();

		// Network off, then the connectivity broadcast so the app reacts to the change, then
		// settle before the screen is opened again.
		Device.network(false);
		AppRun.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Device.settle();
		// The same Init opens the screen again. Offline it has only the myMovies tab and shows the
		// offline message dialog.
		movies = open(init);
		assertEquals(1, movies.mTabsAdapter.getCount());
		assertEquals("myMovies", movies.mTabHost.getCurrentTabTag());
		assertEquals(movies.getString(R.string.movie_offline_message), shadowOf(AppRun.dialog()).getMessage().toString());
	}

	/** Position of the named movie in a server list. */
	public static int position(GridView grid, String name) {
		// A linear search that returns the first entry with that name.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(((MovieEntry) grid.getAdapter().getItem(i)).getName()))
				return i;
		}
		throw new AssertionError("not listed: " + name);
	}

	public static void click(GridView grid, int position) {
		// Builds a fresh tile for the position and passes the adapter's item id, as a tap on the
		// grid would.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, grid.getAdapter().getItemId(position));
	}

	public static Cursor movie(String name) {
		// Looks up the movie row by name. The cursor is left on the first row and the caller must
		// close it.
		Cursor c = AppRun.app().getContentResolver().query(MoviequizContentProvider.CONTENT_URI_MOVIES, null, "moviename=?",
				new String[] { name }, null);
		// The name is the failure message when no row matches.
		assertTrue(name, c.moveToFirst());
		return c;
	}

	@Test
	public void addingFromAListStoresTheMovieAndEnablesItWithTenQuotations() {
		MovieActivity movies = open(true);
		GridView popular = grid(page(movies, "popular"));
		int pos = position(popular, "Midnight at the Hotel Varga");
		MovieEntry entry = (MovieEntry) popular.getAdapter().getItem(pos);
		// Before the click the entry is not installed and its tile hides the installed mark.
		assertEquals(0, entry.getInstalled());
		assertEquals(View.GONE, popular.getAdapter().getView(pos, null, popular).findViewById(R.id.txtMovieInstalled).getVisibility());
		click(popular, pos);
		// The installed value changes at the click itself, before settle. The toast, files and
		// rows are only checked after settle.
		assertEquals(1, entry.getInstalled());
		Device.settle();

		assertTrue(ShadowToast.showedToast(movies.getString(R.string.movie_add_success, "Midnight at the Hotel Varga")));
		assertEquals(View.VISIBLE, popular.getAdapter().getView(pos, null, popular).findViewById(R.id.txtMovieInstalled).getVisibility());
		Cursor c = movie("Midnight at the Hotel Varga");
		int id = c.getInt(c.getColumnIndexOrThrow("_id"));
		assertEquals(1, c.getInt(c.getColumnIndexOrThrow("enabled")));
		assertEquals("9900103-en.sub", c.getString(c.getColumnIndexOrThrow("subtitleFilename")));
		assertTrue(new File(movies.getFilesDir(), "9900103-en.sub").exists());
		c.close();
		// Exactly ten quotation rows are stored under the new movie's _id.
		assertEquals(10, AppRun.count(MoviequizContentProvider.CONTENT_URI_QUOTATIONS, "movieId=?", String.valueOf(id)));
		// Five movies added at first start plus this one gives 6.
		assertEquals(6, grid(page(movies, "myMovies")).getAdapter().getCount());
		assertEquals(1, Achievements.getInstance(movies).getProgress(Achievements.ACHIEVEMENT_ADD_20));

		// the latest list still offers it: adding it again fails and counts nothing
		GridView latest = grid(page(movies, "latest"));
		// Clicking the same movie in another list tries the add a second time. The fail toast
		// appears and the achievement progress stays at 1.
		click(latest, position(latest, "Midnight at the Hotel Varga"));
		Device.settle();
		assertTrue(ShadowToast.showedToast(movies.getString(R.string.movie_add_fail)));
		assertEquals(1, Achievements.getInstance(movies).getProgress(Achievements.ACHIEVEMENT_ADD_20));
	}

	/**
	 * The fixed 360x640 dp screen gives the grid a known size, so it lays out the tiles that the
	 * overlap check reads.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void deletingFromMyMoviesOrAListRemovesRowQuotationsAndFiles() {
		MovieActivity movies = open(true);
		GridView mine = grid(page(movies, "myMovies"));
		Cursor c = movie("Aunt Hilde in Orbit");
		int id = c.getInt(c.getColumnIndexOrThrow("_id"));
		c.close();
		// Walks the myMovies adapter until the item id equals the movie's _id.
		int pos = 0;
		while (mine.getAdapter().getItemId(pos) != id)
			pos++;
		click(mine, pos);
		// The tap asks for confirmation, and the positive button deletes.
		AppRun.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.settle();
		assertEquals(0, AppRun.count(MoviequizContentProvider.CONTENT_URI_MOVIES, "_id=?", String.valueOf(id)));
		assertEquals(0, AppRun.count(MoviequizContentProvider.CONTENT_URI_QUOTATIONS, "movieId=?", String.valueOf(id)));
		assertFalse(new File(movies.getFilesDir(), "9900104-en.srt").exists());
		assertFalse(new File(movies.getFilesDir(), "9900104.jpg").exists());
		// Each deletion adds one event row of type 4, so the count is 1 here and 2 after the
		// second deletion.
		assertEquals(1, AppRun.count(MoviequizContentProvider.CONTENT_URI_EVENTS, "type=4"));
		assertEquals(4, mine.getAdapter().getCount());

		GridView latest = grid(page(movies, "latest"));
		MovieEntry entry = (MovieEntry) latest.getAdapter().getItem(position(latest, "Nine Miles of Dust"));
		// A movie already in myMovies shows installed 2 in the list. Deleting it from the list
		// sets it to 0.
		assertEquals(2, entry.getInstalled());
		click(latest, position(latest, "Nine Miles of Dust"));
		AppRun.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.settle();
		assertEquals(0, entry.getInstalled());
		assertEquals(0, AppRun.count(MoviequizContentProvider.CONTENT_URI_MOVIES, "moviename=?", "Nine Miles of Dust"));
		assertEquals(2, AppRun.count(MoviequizContentProvider.CONTENT_URI_EVENTS, "type=4"));
		assertEquals(3, mine.getAdapter().getCount());
		// its tile has lost the installed mark, the others of its row keep theirs: no tile runs into the next row
		for (int i = 0; i < latest.getChildCount(); i++) {
			View tile = latest.getChildAt(i);
			Rect rect = new Rect(tile.getLeft(), tile.getTop(), tile.getRight(), tile.getBottom());
			for (int j = 0; j < i; j++) {
				View other = latest.getChildAt(j);
				assertFalse(i + " " + j, rect.intersects(other.getLeft(), other.getTop(), other.getRight(), other.getBottom()));
			}
		}
	}

	@Test
	public void listsComeFromTheFileCacheForADayThenFromTheServer() throws Exception {
		Init init = AppRun.start(true);
		open(init).finish();
		Settings settings = Settings.getInstance(init);
		// Replaces the popular list's cache file with a single movie.
		try (FileWriter out = new FileWriter(new File(init.getFilesDir(), "MoviepopularCache.xml"))) {
			out.write("<movies><movie><nme>Kept in the cache</nme><iid>9800009</iid><yer>2001</yer></movie></movies>");
		}
		long now = System.currentTimeMillis();
		// A cache time 23 hours old is still fresh, so the list comes from the file (1 entry). At
		// 25 hours the server list (21 entries) is loaded again, and cachePopular is set to the
		// time of that load.
		settings.edit().putLong("cachePopular", now - 23 * 3600 * 1000L).commit();
		MovieActivity movies = open(init);
		GridView popular = grid(page(movies, "popular"));
		assertEquals(1, popular.getAdapter().getCount());
		assertEquals("Kept in the cache", ((MovieEntry) popular.getAdapter().getItem(0)).getName());
		movies.finish();

		settings.edit().putLong("cachePopular", now - 25 * 3600 * 1000L).commit();
		assertEquals(21, grid(page(open(init), "popular")).getAdapter().getCount());
		assertTrue(settings.getCachePopular() >= now);
	}

	private static Bitmap picture(GridView grid, int position) {
		// Grid children cover only the visible tiles, so the child index is the position minus the
		// first visible position. The result is null when the tile, or its picture, isn't there
		// yet.
		View tile = grid.getChildAt(position - grid.getFirstVisiblePosition());
		Drawable picture = tile == null ? null : ((ImageView) tile.findViewById(R.id.imgMoviePicture)).getDrawable();
		return picture == null ? null : ((BitmapDrawable) picture).getBitmap();
	}

	@Test
	public void gridPicturesComeFromMemoryThenFileThenNetwork() throws Exception {
		Init init = AppRun.start(true);
		MovieActivity movies = open(init);
		GridView popular = grid(page(movies, "popular"));
		FileCache files = new FileCache(init);
		String url = ((MovieEntry) popular.getAdapter().getItem(1)).getMoviePictureURL();
		// Waits until the tile shows a picture, with a limit of 10000.
		Device.settle(() -> picture(popular, 1) != null, 10000);
		// The picture has the served width of 120, and FileCache has stored it in a file named
		// from its URL.
		assertEquals(120, picture(popular, 1).getWidth());
		assertTrue(files.getFile(url).exists());
		// a new tile for the same picture gets it from memory at once
		assertNotNull(((ImageView) popular.getAdapter().getView(1, null, popular).findViewById(R.id.imgMoviePicture)).getDrawable());
		movies.finish();

		// the next screen's loader has an empty memory: the file, here a smaller picture, comes first
		BufferedImage small = new BufferedImage(7, 7, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(small, "png", files.getFile(url));
		GridView again = grid(page(open(init), "popular"));
		Device.settle(() -> picture(again, 1) != null, 10000);
		assertEquals(7, picture(again, 1).getWidth());
	}
}
