/*
 * Base for the subtitle parsers: length and word-count limits that both apply, and the method each
 * implements to collect up to maxCount quotations.
 */
package com.dorsario.moviequiz.quotation;

import java.io.LineNumberReader;

public abstract class Parser {
    public static final int MAX_LENGTH = 80;
    public static final int MIN_LENGTH = 17;
    public static final int MIN_WORD_COUNT = 5;

    abstract Lines readSubtitle(QuotationExtractService service, LineNumberReader inputStream, int parseStart, String encoding, int maxCount);
}
