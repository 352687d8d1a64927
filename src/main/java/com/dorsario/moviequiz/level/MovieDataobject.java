/*
 * Holds selected fields of one movie in memory as a Serializable object visible only within the
 * level package.
 */
package com.dorsario.moviequiz.level;

import java.io.Serializable;

class MovieDataobject implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	protected int id;
	
	protected String name;
	protected int year;
	protected String imdbId;
	protected String pictureFilename;
	protected int minQuotationCountUsed;
	
	protected String tagline;
	protected String plot;
	protected String genres;
	protected String cast;
}
