/*
 * Removes SQL comments while keeping quoted text as it is, and can also split a script into
 * statements at semicolons that lie outside quotes and comments. Both scanners walk the input one
 * character at a time. Quoted runs and backslash escapes are copied unchanged, line and block
 * comments are skipped, and charAt lets look-ahead past the end read a zero char instead of
 * throwing. The splitting method repeats the stripping rules and adds a semicolon case, so a
 * change to one scanner should be made in the other as well.
 */
package com.mc.common;

import java.util.ArrayList;
import java.util.List;

public class CommonSQLParser {
    private String sqlNeedParser = "";

    public CommonSQLParser() {

    }

    /**
     * Returns the trimmed input without comments. For example, "select 1 -- note\nfrom t" becomes
     * "select 1 \nfrom t", because the line comment is dropped but its newline is kept.
     */
    public static String removeCommentsByChar(String sql) {
        final int length = sql.length();
        StringBuilder result = new StringBuilder(length);
       char nextChar=0;
        for (int i = 0; i < length; i++) {
            char c = sql.charAt(i);
            charSwitch:
            switch (c) {
                case '"':
                    result.append(c);
                    // Copies through to the closing double quote; a quote preceded by a backslash
                    // does not close it, so "a\"b" stays one run, and comment markers inside it
                    // are not treated as comments.
                    do {
                        if (i >= length) {
                            break;
                        }

                        nextChar = charAt(++i, sql, length);
                        result.append(nextChar);
                    } while (nextChar != '"' || charAt(i - 1, sql, length) == '\\');

                    break;
                case '\'':
                    result.append(c);

                    do {
                        if (i >= length) {
                            break;
                        }

                        nextChar = charAt(++i, sql, length);
                        result.append(nextChar);
                    } while (nextChar != '\'' || charAt(i - 1, sql, length) == '\\');
                    break;
                case '`':
                    result.append(c);

                    do {
                        if (i >= length) {
                            break;
                        }

                        nextChar = charAt(++i, sql, length);
                        result.append(nextChar);
                    } while (nextChar != '`' || charAt(i - 1, sql, length) == '\\');
                    break;
                case '-':

                    // A lone dash, as in "a-b", is ordinary text; only "--" starts a line comment.
                    if (charAt(i + 1, sql, length) != '-') {
                        result.append(c);
                        break;
                    }

                    // a line comment that runs to the end of the input appends nothing
                    do {
                        if (i >= length) {
                            break charSwitch;
                        }

                        nextChar = charAt(++i, sql, length);
                    } while (nextChar != '\n');

                    // Appending the newline that ends the comment keeps the next line from joining
                    // the code before the comment.
                    result.append(nextChar);
                    break;
                case '/':
                    if (charAt(i + 1, sql, length) != '*') {
                        result.append(c);
                        break;
                    }
                    // skip comment, starting after the opening "/*"
                    for (i += 2; ; i++) {
                        // An unterminated block comment swallows the rest of the input.
                        if (i >= length) {
                            break;
                        }

                        nextChar = charAt(i, sql, length);
                        if (nextChar == '*' && charAt(i + 1, sql, length) == '/') {
                            // end of block comment found, skip past it and continue
                            i++;
                            break;
                        }
                    }
                    // The inner loop leaves i on the closing '/', and the outer loop's increment
                    // moves past it.
                    break;
                // The escaped character is copied without being examined, so \' outside quotes
                // does not open a quoted run.
                case '\\':
                    result.append(c);
                    nextChar = charAt(++i, sql, length);
                    result.append(nextChar);
                    break;

                default:
                    result.append(c);
                    break;
            }
        }
        return DataHandler.trim(result.toString());
    }

    /**
     * Splits on semicolons that are outside quotes and comments, drops comments, and trims each
     * piece. For example, "select 1; -- c\nselect ';'" yields ["select 1", "select ';'"]: the
     * first semicolon ends a statement, and the quoted one is copied as text.
     */
    public static List<String> getListSQLStringAfterRemoveComments(String sql) {
        List<String> lstSplitSQL = new ArrayList<>();
        final int length = sql.length();
        StringBuilder result = new StringBuilder();
        char nextChar=0;
        for (int i = 0; i < length; i++) {
            char c = sql.charAt(i);
            charSwitch:
            switch (c) {
                case '"':
                    result.append(c);
                    do {
                        if (i >= length) {
                            break;
                        }
                        nextChar = charAt(++i, sql, length);
                        result.append(nextChar);
                    } while (nextChar != '"' || charAt(i - 1, sql, length) == '\\');

                    break;
                case '\'':
                    result.append(c);

                    do {
                        if (i >= length) {
                            break;
                        }
                        nextChar = charAt(++i, sql, length);
                        result.append(nextChar);
                    } while (nextChar != '\'' || charAt(i - 1, sql, length) == '\\');
                    break;
                case '`':
                    result.append(c);

                    do {
                        if (i >= length) {
                            break;
                        }
                        nextChar = charAt(++i, sql, length);
                        result.append(nextChar);
                    } while (nextChar != '`' || charAt(i - 1, sql, length) == '\\');
                    break;
                case '-':

                    if (charAt(i + 1, sql, length) != '-') {
                        result.append(c);
                        break;
                    }

                    // a line comment that runs to the end of the input appends nothing
                    do {
                        if (i >= length) {
                            break charSwitch;
                        }
                        nextChar = charAt(++i, sql, length);
                    } while (nextChar != '\n');
                    result.append(nextChar);
                    break;
                case '/':
                    if (charAt(i + 1, sql, length) != '*') {
                        result.append(c);
                        break;
                    }
                    // skip comment, starting after the opening "/*"
                    for (i += 2; ; i++) {
                        if (i >= length) {
                            break;
                        }
                        nextChar = charAt(i, sql, length);
                        if (nextChar == '*' && charAt(i + 1, sql, length) == '/') {
                            // end of block comment found, skip past it and continue
                            i++;
                            break;
                        }
                    }
                    break;
                case '\\':
                    result.append(c);
                    nextChar = charAt(++i, sql, length);
                    result.append(nextChar);
                    break;
                // Empty pieces, for example from ";;" or a semicolon after a comment only, are not
                // added.
                case ';':
                    String sqlResult = DataHandler.trim(result.toString());
                    if (DataHandler.isNotEmpty(sqlResult)) {
                        lstSplitSQL.add(sqlResult);
                    }
                    result = null;
                    result = new StringBuilder();
                    break;
                default:
                    result.append(c);
                    break;
            }
        }
        // The text after the last semicolon is still added, so a script with no trailing semicolon
        // does not lose its final statement.
        String sqlResult = result.toString().trim();
        if (DataHandler.isNotEmpty(sqlResult)) {
            lstSplitSQL.add(sqlResult);
        }
        return lstSplitSQL;
    }

    /**
     * Returns (char)0 for any index at or past length, which lets the scanners look one character
     * ahead near the end without bounds checks.
     */
    public static char charAt(int i, String sql, int length) {
        if (i < length) {
            return sql.charAt(i);
        } else {
            return (char) 0;
        }
    }
}
