/*
 * Queues app events as rows in the content provider's events table and uploads the rows flagged
 * for the account server. Each insert overload turns its payload into a URL-encoded string, and
 * InsertDatabaseTask writes the row off the UI thread. Once the write is done, if the row was
 * flagged ACCOUNT_YES and Settings reports a network connection and a suitable battery state,
 * SendAccountTask posts the flagged rows one at a time to the file for their type. It marks each
 * accepted row ACCOUNT_SENT and credits any coins in the reply. It stops at the first failure, and
 * an upload only starts after an insert.
 */
package com.dorsario.moviequiz.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.database.MoviequizContentProvider;
import com.dorsario.moviequiz.util.Errorhandling;
import com.dorsario.moviequiz.util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Event {
	/*! Enumeration of events that will be saved in database */
	public static final int TYPE_WARNING = 0;
	public static final int TYPE_ERROR = 1;
	public static final int TYPE_IDENTIFICATION = 2;
	public static final int TYPE_MOVIE_NEW = 3;
	public static final int TYPE_MOVIE_DELETE = 4;
	public static final int TYPE_QUOTATION_NEW = 5;
	public static final int TYPE_PREFERENCES_CHANGE = 6;
	public static final int TYPE_SEARCH = 7;
	public static final int TYPE_GAME_SUMMARY = 8;
	public static final int TYPE_ACHIEVEMENT = 9;
	public static final int TYPE_LEVELSCORE = 10;
	public static final int TYPE_SET_USERNAME = 11;
	
	/**
	 * Written once the server accepts a row, so the ACCOUNT_YES query no longer selects it.
	 */
	private static final int ACCOUNT_SENT = 2;	
	
	/**
	 * Passed by callers as doSendAccount and stored in the account column; ACCOUNT_NO rows are
	 * never selected for upload.
	 */
	public static final int ACCOUNT_NO = 0;
	public static final int ACCOUNT_YES = 1;
	
	public static final String SERVER_URL = "https://quizserver.example/quiz-server";
	public static final String SERVER_URL_SSL = "https://quizserver.example/quiz-server";
	/**
	 * Indexed by event type; types with an empty entry are posted to SERVER_URL itself, and a type
	 * above 11 throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] SERVER_FILE = {"", "", "/appstart3.php", "", "/delete_movie2.php", "", "", "", "", "", "", "/set_username2.php"};
	
	/**
	 * Assigned only inside SendAccountTask when coins are credited; onPostExecute reads it only
	 * when coins were credited, so it is set by then.
	 */
	App app;
	
	private class SendAccountTask extends AsyncTask<Void, Void, Integer> {
		Context context;
		
		public SendAccountTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// One client is used for every post of this run.
			HttpClient httpClient = new DefaultHttpClient();
			boolean bStopTransferring = false;
			
			// Sums the coin counts of this run's OK responses. Only the toast uses the returned
			// value.
			Integer referalCoins = 0;		
			
			// Selects the rows still flagged ACCOUNT_YES, that is, queued for upload but not yet
			// accepted.
			Cursor cursor = context.getContentResolver().query(MoviequizContentProvider.CONTENT_URI_EVENTS, 
					new String[] {"_id", "type", "data", "timestamp"}, 
					"account"+"="+ACCOUNT_YES, null, null);
			
			// bStopTransferring ends the run after the first failure; that row and all later ones
			// stay ACCOUNT_YES for the next run.
			while(!bStopTransferring && cursor.moveToNext())
			{
				//Prepare data
				int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
				String data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
				
				try
				{
					HttpPost httpPost = new HttpPost(SERVER_URL+SERVER_FILE[type]);
					List<NameValuePair> nameValuePairs;
					// The stored string is turned back into name/value pairs; deviceId and
					// appVersion are added at send time rather than stored with the event.
					nameValuePairs = Util.StringToList(data);
					nameValuePairs.add(new BasicNameValuePair("deviceId", Identification.getId(context)));
					nameValuePairs.add(new BasicNameValuePair("appVersion", App.appVersionCode));
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					
					HttpResponse response = httpClient.execute(httpPost);
					StatusLine status = response.getStatusLine();
					// The reply body is read only for HTTP 200; any other status stops the run.
					if(status.getStatusCode() == HttpStatus.SC_OK) {
						ByteArrayOutputStream ostream = new ByteArrayOutputStream();
						response.getEntity().writeTo(ostream);
		
						ostream.close();
						
						String server_response = ostream.toString();
						
						// The reply is "OK" followed by an optional coin count: "OK25" credits 25
						// coins, while a bare "OK" credits none.
						if(server_response.startsWith("OK"))
						{
							Log.v("Event.SendAccount", "OK: #"+id+" (type "+type+SERVER_FILE[type]+")");
							
							//Set sent flag
							ContentValues cv = new ContentValues();
							// The row is marked sent before its coins are parsed, so a bad count
							// below doesn't cause a resend.
							cv.put("account", ACCOUNT_SENT);
							context.getContentResolver().update(MoviequizContentProvider.CONTENT_URI_EVENTS, 
									cv, "_id"+"="+id, null);
							int coins = 0;
							if(server_response.length() > 2) {
								try {
									// A non-numeric suffix is reported and counted as 0 coins.
									coins = Integer.valueOf(server_response.substring(2));
								}
								catch(NumberFormatException ex) {
									Log.e("Event", "NumberFormatException: " + server_response);
									Errorhandling.handleException(context, ex, "Event", "NumberFormatException: " + server_response);
								}
							}
							
							if(coins > 0) {
								app = (App) context.getApplicationContext();
								app.addCoins(coins);
								referalCoins += coins;
							}
						}
						else
						{
							Log.e("Event.SendAccount", "Unexpected server response at event #"+id+" (type "+type+SERVER_FILE[type]+"): "+server_response);
							Errorhandling.handleException(context, new Exception("Event.SendAccount unexpected server response at event #"+id+" (type "+type+SERVER_FILE[type]+"): "+server_response), "Event.SendAccount unexpected server response", 
									"At event #"+id+" (type "+type+SERVER_FILE[type]+"): "+server_response);
							// Any reply not starting with "OK" leaves this row unmarked and stops
							// the run.
							bStopTransferring = true;
						}
						
					}
					else {
						response.getEntity().getContent().close();
						Log.e("Event.SendAccount", "Unexpected statuscode " + status.getStatusCode() + ": " + status.getReasonPhrase()+" at event #"+id+" (type "+type+SERVER_FILE[type]+")");
						Errorhandling.handleException(context,
								new Exception("Event.SendAccount unexpected statuscode " + status.getStatusCode() + ": " + 
										status.getReasonPhrase() + " at event #"+id+" (type "+type+SERVER_FILE[type]+")"), "Event.SendAccount unexpected statuscode", 
										status.getStatusCode() + ": " + status.getReasonPhrase() + " at event #"+id+" (type "+type+SERVER_FILE[type]+")");
						bStopTransferring = true;
					}
					
				} catch (ClientProtocolException e) {
					// Network errors stop the run too, leaving the row pending for a later upload.
					Errorhandling.handleNetworkException(context, e, "Event", "ClientProtocolException - "+"event #"+id+" (type "+type+SERVER_FILE[type]+")");
					bStopTransferring = true;
		        } catch (IOException e) {
		        	Errorhandling.handleNetworkException(context, e, "Event", "IOException - "+"event #"+id+" (type "+type+SERVER_FILE[type]+")");
		        	bStopTransferring = true;
		        }
			}	
			
			cursor.close();
			return referalCoins;
		}
		
		@Override
		protected void onPostExecute(Integer referalCoins)
		{
			// The toast appears only when this run credited coins, with their total.
			if(referalCoins > 0)
			{
				Toast.makeText(app, String.format(context.getString(R.string.coins_referal_earn), referalCoins), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Encodes the pairs with UrlEncodedFormEntity and reads its content back as one string, e.g.
	 * a=1 and b="x y" give "a=1&b=x+y"; an IOException is reported and yields "".
	 */
	private String ListToString(List<NameValuePair> data)
	{
		StringBuilder stringBuilder = new StringBuilder();
		
		BufferedReader bufReader;
		try {
			bufReader = new BufferedReader(
					new InputStreamReader(new UrlEncodedFormEntity(data).getContent()),
					8192);
			
        	String line;
	        while ((line = bufReader.readLine()) != null) {
	          stringBuilder.append(line);
	        }
        } catch (IOException e) {
        	Errorhandling.handleException(app, e, "Event", "IOException");
        	return "";
        }
		
		return stringBuilder.toString();
	}
	
	/**
	 * Same name=value&name=value form, built with URLEncoder in UTF-8, e.g. {{"q","a
	 * b"},{"n","1"}} gives "q=a+b&n=1"; a pair with no name or not of length 2 throws
	 * IllegalArgumentException.
	 */
	private String ArrayToString(String[][] data)
	{
		StringBuilder stringBuilder = new StringBuilder();
		boolean notFirst = false;
		
        for (String[] pair : data) {
            if ((pair.length != 2) || (pair[0].length() == 0)) {
                throw new IllegalArgumentException("Each dataset must contain a nonempty name " + 
                        "and a value. The value can be empty." );
            } else {
                try {
                      stringBuilder.append((notFirst ? "&" : "") + URLEncoder.encode(pair[0], "UTF-8") + "=" 
                              + URLEncoder.encode(pair[1], "UTF-8"));
                  }
                  catch (UnsupportedEncodingException e) {
                      throw new IllegalArgumentException("Unsupported Encoding, datasets must be in UTF-8", e);
                  }
            }
            // Set after the first pair so that every later pair is prefixed with "&".
            notFirst = true;
        }
		
		return stringBuilder.toString();
	}
	
	/**
	 * All three overloads end up as a single string in the data column, which the upload parses
	 * with Util.StringToList.
	 */
	public void insert(Context context, int type, List<NameValuePair> data, int doSendAccount) {
		insertDatabase(context, type, ListToString(data), doSendAccount);
	}
	
	public void insert(Context context, int type, String[][] data, int doSendAccount) {
		insertDatabase(context, type, ArrayToString(data), doSendAccount);
	}
	
	/**
	 * The string is stored as given, so it must already be in the encoded form the other overloads
	 * produce.
	 */
	public void insert(Context context, int type, String data, int doSendAccount) {
		insertDatabase(context, type, data, doSendAccount);
	}
	
	private class InsertDatabaseTask extends AsyncTask<ContentValues, Void, Integer> {
		Context context;
		
		public InsertDatabaseTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected Integer doInBackground(ContentValues... values) {
			// Returns the account flag so onPostExecute, on the UI thread, can decide whether to
			// start an upload.
			context.getContentResolver().insert(MoviequizContentProvider.CONTENT_URI_EVENTS, values[0]);
			return values[0].getAsInteger("account");
		}
		
		@Override
		protected void onPostExecute(Integer doAccountManagement)
		{
			//Send pending events if there is a network connection and the battery state allows it
			if(doAccountManagement == ACCOUNT_YES)
				if(Settings.getInstance(context).hasNetworkConnection() && Settings.getInstance(context).getBatteryState())
					new SendAccountTask(context).execute();
		}
	}
	
	private void insertDatabase(Context context, int type, String data, int doAccountManagement) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("data", data);
		values.put("account", doAccountManagement);
		// Milliseconds since the epoch, taken when insert is called rather than when the row is
		// written.
		values.put("timestamp", System.currentTimeMillis());
		
		new InsertDatabaseTask(context).execute(values);
	}
}
