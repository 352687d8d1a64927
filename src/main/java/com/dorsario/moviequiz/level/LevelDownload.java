/*
 * Imports quiz levels into the leveldata table on a background thread, from a bundled XML asset on
 * first start and from a web service otherwise. doInBackground picks the source and hands the
 * stream to AccountParser, whose readFeed and readLevel turn each level element into a
 * LevelDataobject; each object is then inserted through the content provider. Two settings link
 * runs. lastLevelDataUpdate takes the feed's servertime and is sent back as lastUpdate on the next
 * request. cacheLeveldownload is stamped after a web import and throttles later requests.
 */
package com.dorsario.moviequiz.level;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.Init;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.database.MoviequizContentProvider;
import com.dorsario.moviequiz.database.TableLevelData;
import com.dorsario.moviequiz.movie.MovieFragment;
import com.dorsario.moviequiz.util.BackCompatible;
import com.dorsario.moviequiz.util.Errorhandling;
import com.dorsario.moviequiz.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LevelDownload extends AsyncTask<Void, Void, Void> {
	
	Context context;
	boolean firstStart = false;

	public LevelDownload(Context context, boolean firstStart) {
		this.context = context;
		this.firstStart = firstStart;
		Log.d("LevelDownload", "LevelDownload: " + (firstStart ? "world1.xml" : "internet"));
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.d("LevelDownload", "Background: " + (firstStart ? "world1.xml" : "internet"));

		InputStream inputStream = null;
		if(firstStart) {
			// After a failed picture download the one-time downloads run again at the next start,
			// and then world A's levels are already there.
			Cursor cursor = context.getContentResolver().query(MoviequizContentProvider.CONTENT_URI_LEVELDATA, new String[] {"_id"}, TableLevelData.COLUMN_WORLD + " = ?", new String[] {"1"}, null);
			// Any row with world 1 means the asset was already imported, so the method returns
			// before opening it and no rows are inserted twice.
			boolean imported = cursor.getCount() > 0;
			cursor.close();
			if(imported)
				return null;
			try {
				// The asset name includes the language from Settings, so each language needs its
				// own world1 file; a missing one lands in the IOException branch and nothing is
				// imported.
				inputStream = context.getAssets().open("world1-" + Settings.getInstance(context).getLanguage() + ".xml");
			} catch (IOException e) {
				Errorhandling.handleException(context, e, "LevelDownload", "world1.xml");
				return null;
			}
		}
		else {
			// check if last download is not long ago
			long downloadTimeDifference = System.currentTimeMillis() - Settings.getInstance(context).getCacheLeveldownload();
			// The wait is 14 days. If the clock is set back, the
			// difference goes negative and the cache still counts as fresh.
			if(downloadTimeDifference/ 1000 <= App.LEVELDOWNLOAD_WAIT_TIME) {
				// The millisecond difference is divided by 1000, so App.LEVELDOWNLOAD_WAIT_TIME is
				// compared and logged in seconds. This branch returns without contacting the
				// server.
				Log.d("LevelDownload", "cache expires in " + (App.LEVELDOWNLOAD_WAIT_TIME - downloadTimeDifference/ 1000) + " seconds"); // cache 14 days
				return null;
			}
			
			try {
				// lastUpdate carries the servertime saved by the last completed parse, which may
				// come from the bundled asset, and Util.getAppVersionCodeHttpPair adds more query
				// text.
				URL url = new URL("https://levels.example/moviequiz-server/get_leveldata2.php"
						+ "?language=" + Settings.getInstance(context).getLanguage()
						+ "&lastUpdate=" + Settings.getInstance(context).getLastLevelDataUpdate() 
						+ Util.getAppVersionCodeHttpPair());
				Log.d("LevelDownload", "Background: URL=" + url.toString());

				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				// getInputStream sends the request. Connection failures and HTTP error statuses
				// surface here as IOException and end the task with nothing saved.
				inputStream = urlConnection.getInputStream();
				
			} catch (IOException e) {
				Errorhandling.handleNetworkException(context, e, "LevelDownload", "IOException");
				return null;
			}
		}
		AccountParser parser = new AccountParser(context);
		List<LevelDataobject> dataList = parser.parse(inputStream, "LevelDownload");
		
		// nothing parsed, nothing to save
		if(dataList.isEmpty())
			return null;
		else {
			// Rows are only inserted, never matched against existing world and number values, so
			// each parsed level adds one new row.
			for(LevelDataobject dataobject: dataList) {
				ContentValues values = new ContentValues();
				values.put(TableLevelData.COLUMN_WORLD, dataobject.world);
				values.put(TableLevelData.COLUMN_NUMBER, dataobject.number);
				values.put(TableLevelData.COLUMN_MODE_ADDMOVIES, dataobject.modeAddmovies);
				values.put(TableLevelData.COLUMN_MODE_TIME, dataobject.modeTime);
				values.put(TableLevelData.COLUMN_MODE_HARDCORE, dataobject.modeHardcore);
				values.put(TableLevelData.COLUMN_TYPE_QUESTION, dataobject.typeQuestion);
				values.put(TableLevelData.COLUMN_TYPE_ANSWER, dataobject.typeAnswer);
				values.put(TableLevelData.COLUMN_ROUNDS, dataobject.rounds);
				values.put(TableLevelData.COLUMN_GENRE, dataobject.genre);
				// String fields whose tag was absent stay null and are put as null, which stores
				// NULL instead of the column's '' default.
				values.put(TableLevelData.COLUMN_QUESTION, dataobject.question);
				values.put(TableLevelData.COLUMN_ANSWER_CORRECT, dataobject.answerCorrect);
				values.put(TableLevelData.COLUMN_IMDBID, dataobject.imdbId);
				values.put(TableLevelData.COLUMN_MOVIE_YEAR, dataobject.movieYear);
				values.put(TableLevelData.COLUMN_MOVIE_PICTURE_URL, dataobject.moviePictureURL);
				values.put(TableLevelData.COLUMN_ANSWER_WRONG1, dataobject.answerWrong1);
				values.put(TableLevelData.COLUMN_ANSWER_WRONG2, dataobject.answerWrong2);
				values.put(TableLevelData.COLUMN_ANSWER_WRONG3, dataobject.answerWrong3);
	
				context.getContentResolver().insert(MoviequizContentProvider.CONTENT_URI_LEVELDATA, values);
			}
			
			Log.d("LevelDownload", "New levels: " + dataList.size() + " - " + (firstStart ? "world1.xml" : "internet"));

			// Only the web path stamps cacheLeveldownload, and only once at least one level was
			// inserted. An empty feed returns earlier and leaves the stamp as it was, so the next
			// run asks the server again.
			if(firstStart == false) {
				SharedPreferences.Editor settingsEditor = Settings.getInstance(context).edit();
				settingsEditor.putLong("cacheLeveldownload", System.currentTimeMillis());
				BackCompatible.applyEditor(settingsEditor);
			}
		}

		return null;
	}

	@Override
	protected void onPreExecute() 
	{
		// getClass().equals matches an Init instance only, not a subclass or any other context,
		// and progress is counted only for the first-start run.
		if(context.getClass().equals(Init.class) && firstStart) {
			((App)context.getApplicationContext()).addInitProgress(Init.TASK_LEVEL_DOWNLOAD_FIRSTSTART_PRE);
		}
	}

	@Override
	protected void onPostExecute(Void result) 
	{
		// onPostExecute also runs after the early returns in doInBackground, so a first-start run
		// from Init reports POST after PRE whenever doInBackground returns normally.
		if(context.getClass().equals(Init.class) && firstStart) {
			((App)context.getApplicationContext()).addInitProgress(Init.TASK_LEVEL_DOWNLOAD_FIRSTSTART_POST);
		}
	}

	/**
	 * Uses ns, readText and skip inherited from MovieFragment.XmlParser, and supplies only how the
	 * leveldata document maps to objects.
	 */
	public class AccountParser extends MovieFragment.XmlParser<LevelDataobject> 
	{
		public AccountParser(Context context) {
			super(context);
		}

		@Override
		public List<LevelDataobject> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException 
		{
			List<LevelDataobject> list = new ArrayList<LevelDataobject>(15);

			// The root element must be leveldata, or require throws XmlPullParserException before
			// any level is read.
			parser.require(XmlPullParser.START_TAG, ns, "leveldata");

			// read the servertime
			long servertime = Long.valueOf(parser.getAttributeValue(ns, "servertime"));
			
			// Walks the root's children until its END_TAG. Non-start events are passed over, level
			// elements are read, and any other element is skipped with its subtree.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("level")) {
					list.add(readLevel(parser));
				} else {
					skip(parser);
				}
			}
			// servertime is stored only once every level has been read, so a download that breaks
			// off keeps the old value and the missed levels are asked for again. A missing or
			// non-numeric attribute makes Long.valueOf throw NumberFormatException.
			SharedPreferences.Editor settingsEditor = Settings.getInstance(context).edit();
			settingsEditor.putLong("lastLevelDataUpdate", servertime);
			BackCompatible.applyEditor(settingsEditor);
			return list;
		}

		/**
		 * Fills a new LevelDataobject from the child elements of one level element, in any order.
		 * A repeated tag overwrites the earlier value, and an absent tag leaves the field's
		 * initial value (0 for ints, null for strings).
		 */
		private LevelDataobject readLevel(XmlPullParser parser) throws XmlPullParserException, IOException 
		{
			parser.require(XmlPullParser.START_TAG, ns, "level");
			LevelDataobject data = new LevelDataobject();
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("wld")) {
					// Integer.valueOf throws NumberFormatException on empty or non-numeric text.
					// The exception propagates out of readLevel and readFeed, so
					// lastLevelDataUpdate is not written.
					data.world = Integer.valueOf(readText(parser));
				} else if (name.equals("nbr")) {
					data.number = Integer.valueOf(readText(parser));
				} else if (name.equals("mdd")) {
					data.modeAddmovies = Integer.valueOf(readText(parser));
				} else if (name.equals("mdt")) {
					data.modeTime = Integer.valueOf(readText(parser));
				} else if (name.equals("mdh")) {
					data.modeHardcore = Integer.valueOf(readText(parser));
				} else if (name.equals("ypq")) {
					data.typeQuestion = Integer.valueOf(readText(parser));
				} else if (name.equals("ypa")) {
					data.typeAnswer = Integer.valueOf(readText(parser));
				} else if (name.equals("rnd")) {
					data.rounds = Integer.valueOf(readText(parser));
				} else if (name.equals("gnr")) {
					data.genre = Integer.valueOf(readText(parser));
				} else if (name.equals("qst")) {
					data.question = readText(parser);
				} else if (name.equals("asw")) {
					data.answerCorrect = readText(parser);
				} else if (name.equals("iid")) {
					data.imdbId = readText(parser);
				} else if (name.equals("yer")) {
					data.movieYear = Integer.valueOf(readText(parser));
				} else if (name.equals("pic")) {
					data.moviePictureURL = readText(parser);
				} else if (name.equals("wr1")) {
					data.answerWrong1 = readText(parser);
				} else if (name.equals("wr2")) {
					data.answerWrong2 = readText(parser);
				} else if (name.equals("wr3")) {
					data.answerWrong3 = readText(parser);
				} else {
					skip(parser);
				}
			}
			return data;
		}

	}

}
