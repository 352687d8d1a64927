/*
 * Holds the data of one movie as String fields with getters and setters, plus an int install
 * state. Each setter stores its argument as given and each getter returns it, with no parsing or
 * checks. Numbers such as the year and duration therefore stay text. A new entry has every String
 * null and installed 0, which the codes above read as not in the local database.
 */
package com.dorsario.moviequiz.movie;

/**
 * One movie of an online list or search, as read from the server's movie tags. A field the
 * server did not send stays null. installed: 0 not in the local database, 1 being added,
 * 2 in the local database.
 */
public class MovieEntry {
	private String name;
	/**
	 * Kept as text; nothing here checks its form.
	 */
	private String imdbId;
	/**
	 * Text, not a number, like the duration below.
	 */
	private String movieYear;
	private String moviePictureURL;
	/**
	 * The subtitle link together with the encoding and format strings that describe that file; all
	 * three are set independently.
	 */
	private String subtitleURL;
	private String subtitleFileEncoding;
	private String subtitleFileFormat;
	private String duration;
	private String tagline;
	private String plot;
	/**
	 * A String, not a boolean; this class does not interpret it.
	 */
	private String topmovie;
	/**
	 * Each of these lists of genres, languages, countries and people is one String that this class
	 * never splits.
	 */
	private String genres;
	private String spokenLanguages;
	private String shootingCountries;
	private String cast;
	private String directors;
	private String writers;
	private String goof;
	private String trivia;
	/**
	 * Java's default of 0 means a new entry counts as not installed until setInstalled is called.
	 */
	private int installed;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImdbId() {
		return imdbId;
	}

	public void setImdbId(String imdbId) {
		this.imdbId = imdbId;
	}

	public String getMovieYear() {
		return movieYear;
	}

	public void setMovieYear(String movieYear) {
		this.movieYear = movieYear;
	}

	public String getMoviePictureURL() {
		return moviePictureURL;
	}

	public void setMoviePictureURL(String moviePictureURL) {
		this.moviePictureURL = moviePictureURL;
	}

	public String getSubtitleURL() {
		return subtitleURL;
	}

	public void setSubtitleURL(String subtitleURL) {
		this.subtitleURL = subtitleURL;
	}

	public String getSubtitleFileEncoding() {
		return subtitleFileEncoding;
	}

	public void setSubtitleFileEncoding(String subtitleFileEncoding) {
		this.subtitleFileEncoding = subtitleFileEncoding;
	}

	public String getSubtitleFileFormat() {
		return subtitleFileFormat;
	}

	public void setSubtitleFileFormat(String subtitleFileFormat) {
		this.subtitleFileFormat = subtitleFileFormat;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getTagline() {
		return tagline;
	}

	public void setTagline(String tagline) {
		this.tagline = tagline;
	}

	public String getPlot() {
		return plot;
	}

	public void setPlot(String plot) {
		this.plot = plot;
	}

	public String getTopmovie() {
		return topmovie;
	}

	public void setTopmovie(String topmovie) {
		this.topmovie = topmovie;
	}

	public String getGenres() {
		return genres;
	}

	public void setGenres(String genres) {
		this.genres = genres;
	}

	public String getSpokenLanguages() {
		return spokenLanguages;
	}

	public void setSpokenLanguages(String spokenLanguages) {
		this.spokenLanguages = spokenLanguages;
	}

	public String getShootingCountries() {
		return shootingCountries;
	}

	public void setShootingCountries(String shootingCountries) {
		this.shootingCountries = shootingCountries;
	}

	public String getCast() {
		return cast;
	}

	public void setCast(String cast) {
		this.cast = cast;
	}

	public String getDirectors() {
		return directors;
	}

	public void setDirectors(String directors) {
		this.directors = directors;
	}

	public String getWriters() {
		return writers;
	}

	public void setWriters(String writers) {
		this.writers = writers;
	}

	public String getGoof() {
		return goof;
	}

	public void setGoof(String goof) {
		this.goof = goof;
	}

	public String getTrivia() {
		return trivia;
	}

	public void setTrivia(String trivia) {
		this.trivia = trivia;
	}

	public int getInstalled() {
		return installed;
	}

	/**
	 * No range check is done: a value other than 0, 1 or 2 is stored as given.
	 */
	public void setInstalled(int installed) {
		this.installed = installed;
	}
}
