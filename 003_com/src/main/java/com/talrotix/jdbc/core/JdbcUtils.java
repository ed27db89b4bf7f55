/*
 * Maps database column types to JDBC type codes and names, and splits SQL text into single
 * statements. nextQuery scans from a start offset and looks for the earliest of several tokens:
 * semicolon, parameter markers, quotes, comments, CASE/BEGIN/END, and procedure or DO-block
 * starts. It finds them with the private indexOf helpers, which return the position just past a
 * match, or length + 1 when there is none. It tracks CASE, BEGIN and procedure depth so that
 * semicolons inside procedure bodies do not end the statement, and it reports the parameter count
 * through the caller's ReferenceCount. The array branches of both element-type mappers read the
 * element type through getArrayElementType.
 */
package com.talrotix.jdbc.core;

import com.gpudb.Type;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JdbcUtils {
    /**
     * Matches text made only of semicolons, whitespace, line comments and block comments from
     * start to end, including the empty string; without DOTALL, a block comment here cannot span a
     * line break.
     */
    public static final Pattern allBlankPattern = Pattern.compile("\\A(?:;|\\s|--[^\\n\\r]*(?:[\\n\\r]|\\z)|\\/\\*.*?\\*\\/)*\\z");
    /**
     * One or more whitespace characters or block comments; the patterns below splice in its source
     * text through Pattern.toString, so comments may sit between their keywords.
     */
    public static final Pattern whiteSpacePattern = Pattern.compile("(?:\\s|\\/\\*.*?\\*\\/)+", Pattern.CASE_INSENSITIVE);
    /**
     * Matches CREATE PROCEDURE or CREATE OR REPLACE PROCEDURE as whole words, allowing any
     * whitespace or block comments between the words.
     */
    public static final Pattern createProcedurePattern = Pattern.compile("\\bCREATE" + whiteSpacePattern + "(?:OR" + whiteSpacePattern + "REPLACE" + whiteSpacePattern + ")?PROCEDURE\\b", Pattern.CASE_INSENSITIVE);
    /**
     * Matches the word DO only when LANGUAGE, DECLARE or BEGIN follows; the lookahead keeps the
     * match, and so its end, on DO itself.
     */
    public static final Pattern doBlockPattern = Pattern.compile("\\bDO\\b(?=" + whiteSpacePattern + "(?:LANGUAGE|DECLARE|BEGIN)\\b)", Pattern.CASE_INSENSITIVE);
    /**
     * Marks CREATE used as a privilege word, so nextQuery can tell GRANT CREATE PROCEDURE from a
     * procedure definition.
     */
    public static final Pattern grantCreatePattern = Pattern.compile("\\b(?:GRANT|REVOKE|CHECK|HAS)" + whiteSpacePattern + "CREATE\\b", Pattern.CASE_INSENSITIVE);
    public static final Pattern caseStartPattern = Pattern.compile("\\bCASE\\b", Pattern.CASE_INSENSITIVE);
    public static final Pattern beginPattern = Pattern.compile("\\bBEGIN\\b", Pattern.CASE_INSENSITIVE);
    public static final Pattern endPattern = Pattern.compile("\\bEND\\b", Pattern.CASE_INSENSITIVE);
    /**
     * Words that, after END, close an IF, loop or CASE block rather than a procedure body.
     */
    private static final String[] END_KEYWORDS = { "IF", "LOOP", "FOR", "WHILE", "CASE" };
    
    /**
     * Gives the type name reported for a column: every CHARn width maps to CHAR, both WKB and WKT
     * map to GEOMETRY, LONG and TIMESTAMP both map to BIGINT, and any type not listed gives OTHER.
     */
    public static String getSqlTypeName(Type.Column column) {
        switch (column.getColumnType()) {
            case INTEGER:        return "INTEGER";
            case FLOAT:          return "FLOAT";
            case DOUBLE:         return "DOUBLE";
            case STRING:         return "VARCHAR";
            case BYTES:          return "VARBINARY";
            case WKB:            return "GEOMETRY";
            case BOOLEAN:        return "BOOLEAN";
            case INT8:           return "TINYINT";
            case INT16:          return "SMALLINT";
            case LONG:           
            case TIMESTAMP:      return "BIGINT";
            case DATE:           return "DATE";
            case DATETIME:       return "TIMESTAMP";
            case TIME:           return "TIME";
            case DECIMAL:        return "DECIMAL";
            case CHAR1:     
            case CHAR2:     
            case CHAR4:     
            case CHAR8:     
            case CHAR16:    
            case CHAR32:    
            case CHAR64:    
            case CHAR128:   
            case CHAR256:        return "CHAR";
            case WKT:            return "GEOMETRY"; 
            case UUID:           return "UUID";
            case JSON:           return "JSON";
            case IPV4:           return "IPV4";
            case VECTOR:         return "VECTOR";
            case ARRAY:          return "ARRAY";
            case ULONG:          return "ULONG";
            default:             return "OTHER";
        }
    }
    
    
    /**
     * Gives the java.sql.Types code for a column. A STRING column with any property starting with
     * "decimal" reports DECIMAL, otherwise VARCHAR. TIMESTAMP and DATETIME map to TIMESTAMP, LONG
     * and ULONG to BIGINT, and WKT, UUID, JSON, IPV4 and VECTOR fall to OTHER.
     */
    public static int getSqlType(Type.Column column) {
        switch (column.getColumnType()) {
            case INTEGER:        return Types.INTEGER;
            case FLOAT:          return Types.REAL;
            case DOUBLE:         return Types.DOUBLE;
            case STRING:         if (column.getProperties().stream().anyMatch(a -> a.startsWith("decimal"))) { return Types.DECIMAL; }
                                 else { return Types.VARCHAR; }
            case BYTES:          return Types.BINARY;
            case WKB:            return Types.BINARY;
            case BOOLEAN:        return Types.BOOLEAN;
            case INT8:           return Types.TINYINT;
            case INT16:          return Types.SMALLINT;
            case LONG:           
            case ULONG:          return Types.BIGINT;
            
            case TIMESTAMP:      
            case DATETIME:       return Types.TIMESTAMP;
            case DATE:           return Types.DATE;
            case TIME:           return Types.TIME;
            case DECIMAL:        return Types.DECIMAL;

            case CHAR1:     
            case CHAR2:     
            case CHAR4:     
            case CHAR8:     
            case CHAR16:    
            case CHAR32:    
            case CHAR64:    
            case CHAR128:   
            case CHAR256:        return Types.CHAR;
            case ARRAY:          return Types.ARRAY;
                
            case WKT:     
            case UUID:     
            case JSON:    
            case IPV4:    
            case VECTOR:
            default:             return Types.OTHER; 
        }
    }
    
    /**
     * Gives the Types code of one element of a collection column: REAL for every VECTOR, the
     * mapped element type for an ARRAY, and OTHER for anything else or when the element type
     * cannot be read.
     */
    public static int getElementSqlType(Type.Column column) {
        switch (column.getColumnType()) {
            case VECTOR:         return Types.REAL;
            case ARRAY:
                Type.Column.ColumnType elementType = getArrayElementType(column);
                if (elementType == null) {
                    return Types.OTHER;
                }
                
                switch (elementType) {
                    case INTEGER:        return Types.INTEGER;
                    case FLOAT:         return Types.REAL;
                    case DOUBLE:        return Types.DOUBLE;
                    case STRING:        return Types.VARCHAR;
                    case BYTES:         return Types.BINARY;
                    case BOOLEAN:       return Types.BOOLEAN;
                    case LONG:          
                    case ULONG:         return Types.BIGINT;
                    default:            return Types.OTHER;
                }
            default:             return Types.OTHER; 
        }
    }
    
    /**
     * Name counterpart of getElementSqlType; ULONG elements keep the name ULONG here while their
     * code there is BIGINT, and BYTES elements are named VARBINARY.
     */
    public static String getElementSqlTypeName(Type.Column column) {
        switch (column.getColumnType()) {
            case VECTOR:         return "REAL";
            case ARRAY:
                Type.Column.ColumnType elementType = getArrayElementType(column);
                if (elementType == null) {
                    return "OTHER";
                }
                
                switch (elementType) {
                    case INTEGER:        return "INTEGER";
                    case FLOAT:          return "REAL";
                    case DOUBLE:         return "DOUBLE";
                    case STRING:         return "VARCHAR";
                    case BYTES:          return "VARBINARY";
                    case BOOLEAN:        return "BOOLEAN";
                    case LONG:           return "BIGINT";
                    case ULONG:          return "ULONG";
                    default:             return "OTHER";
                }
            default:             return "OTHER"; 
        }
    }
    
    /**
     * Any exception from getArrayType becomes null, which both element-type methods turn into
     * OTHER instead of failing.
     */
    private static Type.Column.ColumnType getArrayElementType(Type.Column column) {
        try {
            return column.getArrayType();
        }
        catch(Exception ex) {
            return null;
        }
    }
    
    /**
     * A present key wins even when its value is null; the default is used only for an absent key.
     */
    public static String getOrDefault(final Map<String, String> dict, final String key, final String defaultValue) {
        if (dict.containsKey(key)) {
            return dict.get(key);
        } else {
            return defaultValue;
        }
    }
    
    /**
     * Renders entries as {'k1' : 'v1', 'k2' : 'v2'} in the map's key iteration order; an empty map
     * gives {}.
     */
    public static  String MapToString(Map<String, String> map) {
        StringBuilder mapAsString = new StringBuilder("{");
        boolean first = true;
        for (Object key : map.keySet()) {
            if (!first) {
                mapAsString.append(", ");
            }
            first = false;
            mapAsString.append("'" + key + "' : '" + map.get(key) + "'");
        }
        mapAsString.append("}");
        return mapAsString.toString();
    }

    /**
     * Returns the index just past the first occurrence of find at or after start, or length + 1
     * when absent, so a missing token compares greater than any real one; for "a;b" and ";" from 0
     * it returns 2.
     */
    private static int indexOf(String s, String find, int start) {
        int f = s.indexOf(find, start);
        return (f < 0) ? s.length() + 1 : (f + find.length());
    }

    /**
     * Pattern form of indexOf: the index just past the first match at or after start, or length +
     * 1. Because it matches a substring, \b and \A see start as the beginning of the text.
     */
    private static int indexOf(String s, Pattern pat, int start) {
        int f = s.length() + 1;
        Matcher matcher = pat.matcher(s.substring(start));
        if (matcher.find()) {
            f = start + matcher.end();
        }
        return f;
    }

    /**
     * Index where the first match begins, or length + 1 when absent.
     */
    private static int startOf(String s, Pattern pat, int start) {
        // Used where the start of a match matters rather than its end, such as checking that
        // CREATE PROCEDURE begins before a block comment opens.
        Matcher matcher = pat.matcher(s.substring(start));
        return matcher.find() ? start + matcher.start() : s.length() + 1;
    }

    /**
     * Helper: check if the text at posAfterEnd (after whitespace) starts with
     * one of the proper-closer keywords (IF, LOOP, FOR, WHILE, CASE) followed
     * by a non-identifier character. Returns the end position if so, or -1.
     */
    private static int matchEndKeyword(String query, int posAfterEnd) {
        // posAfterEnd is already the index past END, as given by the pattern indexOf; for "END
        // IF;" at 0 it is 3, whitespace skipping reaches 4, and the method returns 6.
        int len = query.length();
        int p = posAfterEnd;
        while (p < len && Character.isWhitespace(query.charAt(p))) {
            p++;
        }
        if (p >= len) {
            return -1;
        }
        for (String kw : END_KEYWORDS) {
            int kl = kw.length();
            // The trailing identifier check stops words such as IFX or LOOPS from counting as END
            // keywords.
            if (p + kl <= len &&
                query.regionMatches(true, p, kw, 0, kl) &&
                (p + kl == len || !isIdentChar(query.charAt(p + kl)))) {
                return p + kl;
            }
        }
        return -1;
    }

    private static boolean isIdentChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /**
     * start is the index just past the opening quote; returns the index just past the closing
     * quote, or length + 1 when none is found.
     */
    private static int findUnescapedQuote(String query, String quote, int start) {
        int len = query.length();
        int i = indexOf(query, quote, start);
        // A backslash right before the first quote found means that quote may be escaped, so the
        // slower scan below runs.
        if ((i <= len) && ('\\' == query.charAt(i - 2))) {
            int e;
            // skip each backslash-escaped character until an unescaped quote is reached
            for (i = start, e = indexOf(query, "\\", i), i = indexOf(query, quote, i); e < i && i <= len; e = indexOf(query, "\\", i), i = indexOf(query, quote, i)) {
                // Trace for the text 'a\'b' from start 1: the backslash ends at 3, before the
                // quote end at 4, so i moves to 4; then no backslash is left (7), the next quote
                // ends at 6, and 6 is returned.
                i = e + 1;
            }
        }
        return i;
    }

    /**
     * Convenience form for callers that need only the statement end and not the parameter count.
     */
    public static int nextQuery(final String query, int start) throws Exception {
        ReferenceCount parametersInThisQuery = new ReferenceCount();
        return nextQuery(query, start, parametersInThisQuery);
    }


    /**
     * Returns the index just past the semicolon ending the statement that begins at start, or the
     * text length if none does, and -1 for a start outside the text. Each ? adds one to
     * parameterCount and $n raises it to the highest n, but only outside procedure bodies. Throws
     * on mixed ? and $, a $ without a positive number, unmatched quotes, an unended block comment
     * or a procedure with no END. For "SELECT ?; SELECT 1" from 0 it counts one parameter and
     * returns 9.
     */
    public static int nextQuery(final String query, int start, ReferenceCount parameterCount) throws SQLException {
        if ((start < 0) || (start >= query.length())) {
            return -1;
        }

        int len = query.length();
        int i = start;
        int caseCount = 0;      // unclosed CASE expression depth
        // Holds, for each open procedure or DO block, the BEGIN depth at which it started, so a
        // closing END can tell which procedures it finishes.
        Deque<Integer> procedureStartDepth = new ArrayDeque<>();
        int procedureCount = 0; // unclosed procedure/DO-block body depth
        int beginDepth = 0;     // BEGIN nesting depth inside procedure bodies
        boolean found_dollar_sign = false;
        boolean found_question_mark = false;
        while (i < len) {
            int sc = indexOf(query, ";", i);
            int qm = indexOf(query, "?", i);
            int ds = indexOf(query, "$", i);
            int cp = indexOf(query, createProcedurePattern, i);
            int db = indexOf(query, doBlockPattern, i);
            // Fast exit: with no semicolon, parameter or procedure start left and no open
            // procedure, the rest of the text belongs to this statement.
            if (sc >= len && qm > len && ds > len && cp > len && db > len && procedureCount < 1) { i = len; break; }
            int sq = indexOf(query, "'", i);
            int dq = indexOf(query, "\"", i);
            int lc = indexOf(query, "--", i);
            int cc = indexOf(query, "/*", i);
            int ca = indexOf(query, caseStartPattern, i);
            int bg = indexOf(query, beginPattern, i);
            int ed = indexOf(query, endPattern, i);
            // Each branch acts only when its token ends before every token it is compared with, so
            // the earliest construct wins and quotes and comments hide any markers inside them; i
            // then moves past that token.
            if (qm < sc && qm < ds && qm < sq && qm < dq && qm < lc && qm < cc && qm < cp && qm < db && qm < ca && qm < bg && qm < ed) { // found query parameter '?'
                if (found_dollar_sign) {
                    throw new SQLException("Cannot mix '?' and '$' query parameters in same query");
                }
                if (procedureCount < 1) {
                    parameterCount.Increment();
                }
                found_question_mark = true;
                i = qm;
            } else if (ds < sc && ds < sq && ds < dq && ds < lc && ds < cc && ds < cp && ds < db && ds < ca && ds < bg && ds < ed) {
                if (found_question_mark) {
                    throw new SQLException("Cannot mix '?' and '$' query parameters in same query");
                }
                // ds already points past '$', so the digits are read from there; "$12" gives n =
                // 12 and leaves ds past the 2.
                int n = 0;
                for (; (ds < len) && Character.isDigit(query.charAt(ds)); ds++) {
                    n *= 10;
                    n += query.charAt(ds) - '0';
                }
                if (n < 1) {
                    throw new SQLException("Unrecognized index for '$' query parameter");
                }
                if (procedureCount < 1) {
                    // $ markers are numbered, so the count is the highest index seen, not the
                    // number of markers; "$2 ... $1" gives 2.
                    parameterCount.i = Math.max(parameterCount.i, n);
                }
                found_dollar_sign = true;
                i = ds;
            } else if (cp < sc && cp < sq && cp < dq && cp < lc && cp < db && cp < ca && cp < bg && cp < ed && startOf(query, createProcedurePattern, i) < cc) { // found CREATE PROCEDURE
                // GRANT/REVOKE/CHECK/HAS CREATE procedure are not procedure start
                int gc = indexOf(query, grantCreatePattern, i);
                // gc is where the nearest GRANT/REVOKE/CHECK/HAS CREATE ends; in "GRANT CREATE
                // PROCEDURE" it ends before the procedure pattern does, so no procedure is opened.
                if (cp < gc) {
                    // Record the BEGIN depth at which this body starts so the matching END can
                    // close it.
                    procedureStartDepth.push(beginDepth);
                    procedureCount++;
                }
                i = cp;
            } else if (db < sc && db < sq && db < dq && db < lc && db < cc && db < ca && db < bg && db < ed) { // found DO block
                procedureStartDepth.push(beginDepth);
                procedureCount++;
                i = db;
            } else if (ca < sc && ca < sq && ca < dq && ca < lc && ca < cc && ca < bg && ca < ed) { // found CASE expression
                // CASE is tracked only inside procedure bodies, where its END must not be taken
                // for the body's END.
                if (procedureCount > 0) {
                    caseCount++;
                }
                i = ca;
            } else if (bg < sc && bg < sq && bg < dq && bg < lc && bg < cc && bg < ed && procedureCount > 0) { // found 'BEGIN' keyword
                // BEGIN adds depth only while a procedure is open; the branch condition skips it
                // otherwise.
                beginDepth++;
                i = bg;
            } else if (ed < sc && ed < sq && ed < dq && ed < lc && ed < cc) { // found 'END' keyword
                // Check for multi-word END keywords (END IF, END LOOP, etc.)
                // which are block terminators for if/for/while loops, not procedure ENDs.
                int endKw = matchEndKeyword(query, ed);
                // END IF, END LOOP, END FOR, END WHILE and END CASE are skipped as one unit;
                // only END CASE changes a counter, closing an open CASE.
                if (endKw >= 0) {
                    // endKw - 4 is where the last four matched characters begin, and they spell
                    // CASE only for END CASE.
                    if (caseCount > 0 && query.regionMatches(true, endKw - 4, "CASE", 0, 4)) {
                        caseCount--;
                    }
                    i = endKw;  // Skip past the multi-word keyword as one unit
                } else {
                    if (caseCount > 0) {         // bare END closes CASE expression
                        caseCount--;
                    } else if (procedureCount > 0) {    // bare END closes procedure
                        // With BEGIN blocks open, this END closes the innermost one and then every
                        // procedure that started at the resulting depth; a procedure opened at
                        // depth 0 with one BEGIN closes when that BEGIN's END brings the depth
                        // back to 0.
                        if (beginDepth > 0) {
                            beginDepth--;
                            while (!procedureStartDepth.isEmpty() && beginDepth == procedureStartDepth.peek()) {
                                procedureStartDepth.pop();
                                procedureCount--;
                            }
                        }
                        else {
                            // A body with no BEGIN open is closed directly by a bare END.
                            if (!procedureStartDepth.isEmpty()) {
                                procedureStartDepth.pop();
                            }
                            procedureCount--;
                        }
                    }
                    i = ed;
                }
                }
            else if (sq < sc && sq < dq && sq < lc && sq < cc) { // else it's a single quoted string
                // Quoted text is skipped whole, so markers and keywords inside it are ignored.
                i = findUnescapedQuote(query, "'", sq);
                if (i > len) {
                    throw new SQLException("Unmatched single quote at position " + sq);
                }
            }
            else if (dq < sc && dq < lc && dq < cc) { // or a double quoted string
                i = findUnescapedQuote(query, "\"", dq);
                if (i > len) {
                    throw new SQLException("Unmatched double quote at position " + dq);
                }
            }
            else if (lc < sc && lc < cc) { // or an end of line comment
                // Resumes just past the next line break; with none, i becomes length + 1, which
                // ends the loop.
                i = Math.min(indexOf(query, "\n", lc), indexOf(query, "\r", lc));
            }
            else if (cc < sc) {
                i = indexOf(query, "*/", cc);
                if (i > len) {
                    throw new SQLException("Unended comment at position " + cc);
                }
            }
            else {
                // A semicolon ends the statement only outside procedure bodies; inside one, the
                // scan continues past it.
                i = sc;
                if (procedureCount < 1) {
                    break;
                }
            }
        }
        if (procedureCount > 0) {
            throw new SQLException("No END found for procedure");
        }
        // i can reach length + 1 after a line comment that runs to the end, so it is clamped to
        // the text length.
        return Math.min(i, len);
    }
}
