/*
 * Pulls quotations from a line-based subtitle reader until maxCount are accepted or input ends. A
 * line passing isValidQuotationLine with MIN_LENGTH starts a candidate, and the next line is
 * merged when it passes with a limit of 10. The result must fit MAX_LENGTH, have MIN_WORD_COUNT
 * words, end in '.', '!' or '?', and be absent from the database. Index and timing lines fail the
 * first check by their length or by "-->".
 */
package com.dorsario.moviequiz.quotation;

import com.dorsario.moviequiz.util.Errorhandling;

import java.io.IOException;
import java.io.LineNumberReader;

public class SrtParser extends Parser {
    @Override
    Lines readSubtitle(QuotationExtractService service, LineNumberReader inputStream,
                       int parseStart, String encoding, int maxCount) {
        Lines lines = new Lines();
        int count = 0;
        try {
            while (count < maxCount) {
                String line = inputStream.readLine();
                if (line == null) {
                    lines.status = -1;
                    break;
                }

                if (!service.isValidQuotationLine(line, Parser.MIN_LENGTH)) {
                    continue;
                }

                //read next line
                final String line2;

                // This second line is consumed whether or not it is merged, so it is never tested
                // as the start of its own candidate.
                line2 = inputStream.readLine();
                if (line2 == null) {
                    lines.status = -1;
                    break;
                }

                if (service.isValidQuotationLine(line2, 10)) {
                    // Joins with exactly one separating space unless one side already has it; for
                    // example, "Where are" + "you going?" becomes "Where are you going?".
                    if (line.endsWith(" ") || line2.startsWith(" ")) {
                        line = line + line2;
                    } else {
                        line = line + " " + line2;
                    }
                }

                //Validation
                if (line.length() > Parser.MAX_LENGTH) {
                    continue;
                }
                final char[] chars = line.toCharArray();
                int wordcount = 1;
                for (int j = 1; j < chars.length; j++) {
                    if (chars[j] == ' ' && chars[j - 1] != ' ') {
                        wordcount++;
                    }
                }
                if (wordcount < Parser.MIN_WORD_COUNT) {
                    continue;
                }

                // chars is never empty here because the first line alone is longer than
                // MIN_LENGTH.
                if (chars[chars.length - 1] != '.' && chars[chars.length - 1] != '!' && chars[chars.length - 1] != '?') {
                    continue;
                }
                // Character.toUpperCase leaves a leading non-letter unchanged, and the duplicate
                // check below compares this capitalised form.
                chars[0] = Character.toUpperCase(chars[0]);
                final String quotationString = new String(chars);

                if (service.quotationIsInDatabase(quotationString)) {
                    continue;
                }

                count++;
                lines.list.add(quotationString);
            }

            // Reached when maxCount is met or input ends; the reader is closed on these paths.
            inputStream.close();
            return lines;
        } catch (IOException e) {
            Errorhandling.handleException(service, e, "SrtParser", "IOException");
            lines.status = -1;
        }
        return lines;
    }
}
