/*
 * Holds one highscore row: the list position, player name, star count and the current user's own
 * rank. It formats its text through string resources.
 */
package com.dorsario.moviequiz.account;

import android.content.Context;

import com.dorsario.moviequiz.R;

public class ScoreEntry {
	private int rank;
	private String name;
	private String stars;
	private int userRank;
	
	public void setRank(int rank) {this.rank = rank;}
	public void setName(String name) {this.name = name;}
	public void setStars(String stars) {this.stars = stars;}
	public void setUserRank(int userRank) {this.userRank = userRank;}
	
	public String getRank1(Context context) {
		return String.format(context.getResources().getString(R.string.highscore_rank1), rank, name);
	}
	
	public String getRank2(Context context) {
		// Stars stay a string, taken as-is from the server line.
		return String.format(context.getResources().getString(R.string.highscore_rank2), stars);
	}
	
	public int getUserRank() {return userRank;}
}
