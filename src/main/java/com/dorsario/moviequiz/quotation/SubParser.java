/*
 * Pulls quotations from subtitle rows that carry "{...}" markers before their text and separate
 * display rows with '|'. Each row is reduced to plain text and joined into one candidate. The
 * candidate is then checked like SrtParser's: isValidQuotationLine, MAX_LENGTH, MIN_WORD_COUNT, a
 * closing '.', '!' or '?', and no copy in the database. This repeats until maxCount are accepted
 * or input ends.
 */
package com.dorsario.moviequiz.quotation;

import com.dorsario.moviequiz.util.Errorhandling;

import java.io.IOException;
import java.io.LineNumberReader;

public class SubParser extends Parser {

    @Override
    Lines readSubtitle(QuotationExtractService service, LineNumberReader inputStream,
                       int parseStart, String encoding, int maxCount) {
        Lines lines = new Lines();
        String line;
        int count = 0;

        try {
            while (count < maxCount) {
                line = inputStream.readLine();
                if (line == null) {
                    lines.status = -1;
                    break;
                }

                //split the rows at "|" and strip the "{...}" frame markers; rows before the last
                //one are joined with spaces
                final int line2Start = line.lastIndexOf("|");
                String line2 = "";
                // For example, "{100}{200}Hello there|how are you." leaves line "{100}{200}Hello
                // there" and line2 "how are you.". With three rows "a|b|c", the first two become
                // "a b".
                if (line2Start != -1) {
                    line2 = line.substring(line2Start + 1);
                    line = line.substring(0, line2Start).replace("|", " ");
                }

                // Everything up to the last '}' is dropped, so "{100}{200}Hello there" becomes
                // "Hello there"; a row without '}' is kept whole.
                final int lineStart = line.lastIndexOf("}");
                if (lineStart != -1) {
                    line = line.substring(lineStart + 1);
                }

                // The last row may carry its own braces, which are stripped the same way.
                final int line2bStart = line2.lastIndexOf("}");
                if (line2bStart != -1) {
                    line2 = line2.substring(line2bStart + 1);
                }

                //row2
                if (line2.length() != 0) {
                    // Same single-space join as SrtParser, giving "Hello there how are you." for
                    // the example above.
                    if (line.endsWith(" ") || line2.startsWith(" ")) {
                        line = line + line2;
                    } else {
                        line = line + " " + line2;
                    }
                }

                //Validation
                if (!service.isValidQuotationLine(line, Parser.MIN_LENGTH)) {
                    continue;
                }
                // Unlike in SrtParser, the validity check runs on the joined text, so one short
                // row does not sink a candidate, and both rows count toward every limit.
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
                if (wordcount < MIN_WORD_COUNT) {
                    continue;
                }
                // chars is non-empty because the validity check requires more than MIN_LENGTH
                // characters.
                if (chars[chars.length - 1] != '.' && chars[chars.length - 1] != '!' && chars[chars.length - 1] != '?') {
                    continue;
                }
                chars[0] = Character.toUpperCase(chars[0]);
                final String quotationString = new String(chars);

                if (service.quotationIsInDatabase(quotationString)) {
                    continue;
                }

                count++;
                lines.list.add(quotationString);
            }

            inputStream.close();
            return lines;
        } catch (IOException e) {
            Errorhandling.handleException(service, e, "SubParser", "IOException");
            lines.status = -1;
        }
        return lines;
    }
}
