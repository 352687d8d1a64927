/*
 * Holds one quotation and its stored counters in memory, plus per-round fields for correctness,
 * start time and score.
 */
package com.dorsario.moviequiz.level;

import java.io.Serializable;

class QuotationDataobject implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	protected int id;
	
	protected long time;
	protected String text;
	protected int countUsed;
	protected int countCorrect;
	protected int rating;

	protected boolean correct;
	
	// for measuring time
	protected long startTime = 0;
	
	// for game answer
	protected int score = 0;
}
