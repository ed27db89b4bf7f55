/*
 * Rewrites JDBC escape syntax in a SQL string by passing each recognized piece to a
 * caller-supplied replacer and splicing the returned text into the output. The public Apply stores
 * the query and three matchers in fields, then runs the private Apply. That method alternates
 * between Scan, which skips quoted text, comments and ordinary characters up to the next one of
 * interest, and a switch on that character. Braced escapes, LIKE clauses with an ESCAPE part,
 * brace-less calls and ? markers each become replacer calls. A brace inside an argument recurses
 * one depth deeper and writes into that argument.
 */
package com.brameto.support;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JDBCEscaper
{
    private static final int RETYPE_NAME   = 1;  // entire escape body
    private static final int RETYPE_VALUE  = 2;  // value expr
    private static final int RETYPE_LIMIT  = 3;  // limit
    private static final int RETYPE_OFFSET = 4;  // offset
    private static final int RETYPE_FNAME  = 5;  // function name
    private static final int RETYPE_ARGIND = 6;  // argument indicator "(" or "}"
    private static final int RETYPE_LAST   = (RETYPE_ARGIND);

    /**
     * Group tried first when locating the LIKE pattern: group 2 is the whitespace after LIKE, and
     * the search moves on when that group is null or a single character.
     */
    private static final int LIKEESCAPE_PATTERN = 2;


    private static final String WS = " \\s* ";                  // white space characters
    private static final String QWORD = "\\[ [^\\]]* \\] ";     // quoted word
    private static final String QNUM   = "\\? | \\d+";          // question mark or number
    private static final String CCB = "[}]";                    // closing curly bracket
    private static final String ARGIND   = "[(] |[}]";

    /**
     * COMMENTS makes the spaces in every pattern layout only, so WS is just \s*; CASE_INSENSITIVE
     * matches keywords in any case; MULTILINE lets $ end a line comment at each newline.
     */
    private static final int flags = Pattern.CASE_INSENSITIVE |
                                     Pattern.COMMENTS |
                                     Pattern.MULTILINE;

    /**
     * Skips over quoted strings, bracket words, comments and any character
     * that is not one of $ , { ? } ( )
     */
    private static final Pattern s_re_scan = Pattern.compile(
            "(?:" +
                //double quoted word
                "           \" [^\"]* \" " +

                //E'...' string with backslash escapes
                "|      \\b E   ' (?: \\\\.  |  [^'] )* ' " +

                //single quoted string
                "| (?<! \\b E ) ' [^']*   ' " +

                //bracket word
                "|  \\[ [^\\]]* \\] " +

                //line comment
                "| -- [^\\n]*   $" +

                //block comment
                "| /[*]  (?: [^/] | (?<= [^*]) / )*  \\*/" +

                //a single character that does not start CONVERT( or LIKE
                "| (?! \\b ( CONVERT \\( | LIKE \\b) ) [^$,{?}()] " +

                "| [^$,{?}()] " +
            ")*",
            flags);

    /**
     * Used at the position right after an opening brace, and only accepted when the match starts
     * there. The value forms and limit consume through the closing brace, oj only its keyword, and
     * call, fn and ? = call stop just after the ( or } following the name, each with trailing
     * whitespace. Example: for "{fn ucase(x)}" group 5 is ucase and group 6 is (.
     */
    private static final Pattern s_re_type = Pattern.compile(
        // match 1: entire escape body
        // match 2: quoted value (optional sign) of d, escape, guid, interval, ts, t
        // match 3: limit
        // match 4: offset
        // match 5: call/fn name
        // match 6: argument indicator "(" or "}"
        WS +
        "(" +
            "(?:" +
                "(?: d | escape | guid | interval | ts | t ) " + WS +
                "( (?: - " + WS + ")? ' [^']* ' [-().,:/\\s\\w]* )" +
            ")" +
            WS +
            CCB +
        "|" +
            "(?:limit " + WS + "("+ QNUM + ") (?:" +
                WS + " offset " + WS + "("+ QNUM + ")" +
            ")?)" +
            WS +
            CCB +
        "|" +
        " oj " +
        "|" +
            "(?: call | fn | [?] " + WS + "= " + WS + " call )" +
            WS +
            "(" +
                "[\\w.]+" +
            "|" +
                "\" [^\"]* \"" +
            "|" +
                QWORD +
                "(?:" + WS + "[.]" + WS + QWORD + ")*" +
            ")" +
            WS +
            "(" + ARGIND + ")" +
        ")" +
        WS,
        flags
    );


    // match 3: like pattern
    // match 8: escape of an ESCAPE clause
    // match 13: escape of an {ESCAPE ...} sequence
    private static final Pattern s_re_likeEscape = Pattern.compile(
            //LIKE followed by single quoted strings, a parameter marker or double quoted strings
            "(LIKE(\\s)*((?:'[^']*')+|\\?|(?:(\\s)+\"[^\"]*\")+))" +
            "(" +
                //ESCAPE clause
                "(?:(\\s)+ESCAPE(\\s)+((?:'[^']*')+|\\?|(?:(\\s)+\"[^\"]*\")+))" +
            "|" +
                //{ESCAPE ...} escape sequence
                "(\\s)*\\{(\\s)*ESCAPE(\\s)+((?:'[^']*')+|\\?|(?:(\\s)+\"[^\"]*\")+)(\\s)*\\}" +
            ")",
            flags);

    /**
     * Read by the private Apply and Scan, so each public method sets it before calling them.
     */
    private String m_query;

    /**
     * Built per query by the public Apply and shared by every recursion level, each of which moves
     * them with find(pos).
     */
    private Matcher scanMatcher;
    private Matcher typeMatcher;
    private Matcher likeMatcher;
    public JDBCEscaper()
    {
    }

    /**
     * Replaces the escapes in the query.
     *
     * @param replacer  produces the text for each escape found
     * @param in_query  the string to escape
     * @return          the input string escaped
     */
    public String Apply(IReplacer replacer, String in_query)
    {
        return Apply((IReplacerChecked)replacer, in_query);
    }

    public <T extends Throwable> String Apply(IReplacerChecked<T> replacer, String in_query)
            throws T
    {
        if (in_query == null || in_query.isEmpty()) {
            return in_query;
        }
        assert replacer != null;

        StringBuilder result = new StringBuilder();

        m_query = in_query;
        // The patterns are case-insensitive, so they run on the query itself and their positions
        // line up with m_query.
        scanMatcher = s_re_scan.matcher(in_query);
        typeMatcher = s_re_type.matcher(in_query);
        likeMatcher = s_re_likeEscape.matcher(in_query);

        // Depth 0 marks the outermost level, which runs to the end of the query; the depth > 0
        // checks below are where nested levels hand control back to their caller.
        Apply(replacer, 0, 0, result);

        return result.toString();
    }


    /**
     * Returns the first stop of the scan pattern at or after in_pos whose character is a letter or
     * appears in in_subset, or the query length if there is none. Example: for "a(b)?" with "?{"
     * the stops at ( and ) are passed over and 4 is returned. Empty input gives 0.
     */
    public int Scan(String in_query, int in_pos, String in_subset)
    {
        if (in_query == null || in_query.isEmpty()) {
            return 0;
        }

        m_query = in_query;
        Matcher matcher = s_re_scan.matcher(m_query);
        in_pos = Scan(in_pos, in_subset, matcher);

        return in_pos;
   }

    /**
     * inner workhorse
     *
     * @param replacer    @see Apply
     * @param start       where to start replacing
     * @param depth       nesting depth of the current escape
     * @param out_result  receives the replaced text
     * @return            the position where processing stopped
     */
    private <T extends Throwable> int Apply(IReplacerChecked<T> replacer, int start, int depth, StringBuilder out_result)
            throws T
    {
        assert replacer != null;
        assert scanMatcher != null;
        assert typeMatcher != null;
        assert m_query != null;

        // Each state string is both its identity, compared with equals, and the set of characters
        // Scan stops at: ? and { at top level; }, ? and { in an outer join; those plus , ( and )
        // in call arguments; and only } in the junk after a call's closing ).
        final String state_junk = "}";     // out_junk
        final String state_init = "?{";     // out_statement
        final String state_oj = "}?{";     // outer join
        final String state_args = ",)(}?{";

        String state = state_init;
        EscapeTypes etype = EscapeTypes.UNKNOWN;
        boolean braceless = false; // the current call has no braces: it ends at its ')'

        int argstart = -1;
        // Parenthesis depth inside call arguments; only the args state stops on ( and ), so only
        // there does it change.
        int round = 0; //for parentheses
        int pos = 0;
        StringBuilder junk = new StringBuilder();
        // Pieces of the escape being built: the name followed by one builder per argument for
        // calls, or the single value for value escapes. In the args and oj states scanned text
        // goes to the last builder.
        ArrayList<StringBuilder> args = new ArrayList<StringBuilder>();

        for (; ; start = pos)
        {
            // Scanned text is copied unchanged to the builder of the current state, so everything
            // between stops, including passed-over delimiters, is kept.
            pos = Scan(start, state, scanMatcher);
            StringBuilder res;
            if (state_init.equals(state))
                res = out_result;
            else if (state_junk.equals(state))
                res = junk;
            else
                res = args.get(args.size()-1);

            if (pos > start)
            {
                res.append(m_query.substring(start, pos));
            }
            // Every depth returns the length at the end, so an enclosing loop also stops on its
            // next pass.
            if (pos >= m_query.length())
            {
                return pos;
            }

            if (Character.isLetter(m_query.charAt(pos)))
            {
                if (state.equals(state_args) || state.equals(state_oj))
                {
                    //escape sequence argument
                    assert round > 0 || state.equals(state_oj);

                    // Letters inside function arguments or an outer join start a nested brace-less
                    // call or LIKE clause, processed recursively into the current argument.
                    pos = Apply(replacer, pos, depth + 1, res);

                }
                else if ('L' == m_query.charAt(pos) || 'l' == m_query.charAt(pos))
                {
                    // s_re_likeEscape requires an ESCAPE clause or {ESCAPE} sequence and must
                    // match right here; otherwise four characters, the length of LIKE, are copied
                    // unchanged.
                    if (!likeMatcher.find(pos) || pos != likeMatcher.start())
                    {
                        out_result.append(m_query, pos, pos + 4);
                        pos += 4;

                        if (depth > 0)
                            return pos;
                        continue;
                    }

                    etype = EscapeTypes.LIKE_ESCAPE;

                    // Example: in "LIKE 'a!%' ESCAPE '!'" group 2 is the single space, so "LIKE"
                    // is copied and a space added; with no whitespace, group 2 is null and group 3
                    // is used.
                    int escapeMatched = LIKEESCAPE_PATTERN;

                    //copy direct to message: LIKE
                    while (null == likeMatcher.group(escapeMatched))
                    {
                        ++escapeMatched;
                    }
                    out_result.append(m_query.substring(pos, likeMatcher.start(escapeMatched)));
                    out_result.append(" ");

                    // Emptied first, so the PARAM calls below get an empty list and the final call
                    // gets exactly the pattern followed by the escape.
                    args.clear();

                    //look for the pattern
                    String pattern = likeMatcher.group(escapeMatched);
                    int groupNum = escapeMatched + 1;
                    // Moves past single-character groups until pattern holds a quoted pattern or
                    // ?. In the example it goes from group 2 to group 3 and leaves groupNum at 4.
                    // Reaching the last group returns the query length.
                    while (2 > pattern.length() && !pattern.equals("?"))
                    {
                        //groups can be optional, then their start and end are -1
                        int groupStart = likeMatcher.start(groupNum);
                        int groupEnd = likeMatcher.end(groupNum);

                        if (-1 != groupStart && -1 != groupEnd)
                        {
                            pattern = m_query.substring(likeMatcher.start(groupNum), likeMatcher.end(groupNum++));

                            if (groupNum == likeMatcher.groupCount())
                            {
                                return m_query.length();
                            }
                        }
                        else
                        {
                            groupNum++;
                        }
                    }
                    // Check if it is a param.
                    if (pattern.equals("?"))
                        pattern = replacer.replace(EscapeTypes.PARAM, args).toString();

                    //look for the escape
                    int index = -1;
                    // Skips null groups, single characters other than ? and the enclosing group
                    // containing the keyword ESCAPE. In the example groups 4 to 7 are skipped and
                    // group 8, '!', is taken; the brace form yields group 13.
                    while (-1 == index)
                    {
                        index = likeMatcher.start(groupNum);

                        //skip missing groups, groups shorter than 2 characters
                        //and groups holding the ESCAPE keyword
                        if (null == likeMatcher.group(groupNum) ||
                            (2 > likeMatcher.group(groupNum).length() && !likeMatcher.group(groupNum).equals("?")) ||
                            likeMatcher.group(groupNum).toUpperCase().contains("ESCAPE"))
                        {
                            index = -1;
                        }

                        groupNum++;

                        if (groupNum == likeMatcher.groupCount())
                        {
                            return m_query.length();
                        }
                    }

                    //groupNum is incremented in the above while, so decrement is necessary here
                    groupNum--;
                    String escapeCharacter = m_query.substring(likeMatcher.start(groupNum), likeMatcher.end(groupNum));

                    // Check if it is a param.
                    if (escapeCharacter.equals("?"))
                        escapeCharacter = replacer.replace(EscapeTypes.PARAM, args).toString();

                    args.add(new StringBuilder(pattern));
                    args.add(new StringBuilder(escapeCharacter));

                    out_result.append(replacer.replace(etype, args).toString());
                    state = state_init;
                    // Resumes after the whole match, because the replacement stands for the
                    // original pattern and escape text.
                    pos = likeMatcher.end(0);
                    if (depth > 0)
                        return pos;
                }
                else
                {
                    assert round == 0;

                    //function call without braces: the name ends at '('
                    etype = EscapeTypes.FN;
                    // The name runs to the next ( with the spaces before it trimmed, so "ucase
                    // (x)" names ucase. Arguments are then collected as for a braced call, and
                    // braceless makes the closing ) emit the replacement.
                    int bracket = m_query.indexOf("(", pos);
                    int namend = bracket;
                    while (Character.isSpaceChar(m_query.charAt(namend - 1)))
                        namend--;

                    args.clear();
                    args.add(new StringBuilder(m_query.substring(pos, namend)));
                    args.add(new StringBuilder(""));

                    pos = bracket + 1;
                    round = 1;
                    state = state_args;
                    braceless = true;
                }

                continue;
            }

            // The stop character is consumed here, so each case sees pos just past it.
            switch (m_query.charAt(pos++))
            {
            case '{':
                // The recursive call restarts at the brace with fresh state, writes its
                // replacement into the current argument and returns the position after it. In "{fn
                // concat({fn ucase(a)}, b)}" the inner result becomes the first argument.
                if (!state_init.equals(state))
                {
                    //nested escape
                    pos = Apply(replacer, pos - 1, depth + 1, args.get(args.size()-1));
                    continue;
                }

                assert pos >= 0 && pos <= m_query.length();
                // When no known escape starts right after the brace, the rest of the query from
                // the brace on is copied unchanged and the next pass ends at its length.
                if (!typeMatcher.find(pos) || pos != typeMatcher.start())
                {
                    int lindex = m_query.length();
                    out_result.append(m_query.substring(pos - 1, lindex));
                    pos = lindex;
                    continue;
                }

                //find the index of the character after space(s)
                pos = typeMatcher.start(1);

                // The first letter of group 1 picks the kind: t then s means ts, another t means
                // t, and ? marks the ? = call form.
                switch (Character.toLowerCase(m_query.charAt(pos)))
                {
                    case 'c':
                        etype = EscapeTypes.CALL;
                        break;
                    case '?': //call
                        etype = EscapeTypes.RESULT;
                        break;
                    case 't':
                        etype = (Character.toLowerCase(m_query.charAt(pos + 1)) == 's')
                                ? EscapeTypes.TIMESTAMP : EscapeTypes.TIME;
                        break;
                    case 'e':
                        etype = EscapeTypes.ESCAPE;
                        break;
                    case 'o':
                        etype = EscapeTypes.OUTERJOIN;
                        break;
                    case 'f':
                        etype = EscapeTypes.FN;
                        break;
                    case 'i':
                        etype = EscapeTypes.INTERVAL;
                        break;
                    case 'l':
                        etype = EscapeTypes.LIMIT_OFFSET;
                        break;
                    case 'd':
                        etype = EscapeTypes.DATE;
                        break;
                    case 'g':
                        etype = EscapeTypes.GUID;
                        break;
                    default:
                        //etype remain unknown
                        break;
                }

                args.clear();

                switch (etype)
                {
                    case OUTERJOIN:
                    {
                        // All text up to the closing brace gathers into this one argument, with
                        // nested escapes and ? markers replaced inside it.
                        state = state_oj;
                        argstart = typeMatcher.end(0);
                        args.add(new StringBuilder(""));
                        break;
                    }

                    case CALL:
                    case FN:
                    case RESULT:
                    {
                        args.add(new StringBuilder(m_query.substring(typeMatcher.start(5), typeMatcher.end(5))));

                        pos = typeMatcher.start(6);
                        state = state_args;

                        // A } straight after the name means there is no argument list. continue
                        // skips the cursor move below, so the main switch handles the brace and
                        // calls the replacer with the name alone.
                        if (m_query.charAt(pos) == '}')
                        {
                            //no bracket, continue looking for a closing
                            continue;
                        }
                        round = 1;
                        argstart = typeMatcher.end(0);
                        args.add(new StringBuilder(""));
                        break;
                    }

                    case TIMESTAMP:
                    case TIME:
                    case DATE:
                    case ESCAPE:
                    case INTERVAL:
                    case GUID:
                        // The value is group 2 as written, quotes and any trailing words included.
                        // It is replaced at once because the match already covers the closing
                        // brace, and nested escapes return past it.
                        args.add(new StringBuilder(m_query.substring(typeMatcher.start(2), typeMatcher.end(2))));

                        {
                            int len = out_result.length();
                            if (len > 0 && Character.isLetterOrDigit(out_result.charAt(len - 1)))
                                out_result.append(" ");

                            out_result.append(replacer.replace(etype, args));

                            if (depth > 0)
                                //return past the final "}" of this escape
                                return typeMatcher.end(0);
                        }
                        args.clear();
                        break;
                    case LIMIT_OFFSET:
                    {
                        // Example: {limit ? offset 10} passes ? and 10 as text, not as PARAM
                        // output; without offset only one argument is passed.
                        args.add(new StringBuilder(m_query.substring(typeMatcher.start(3), typeMatcher.end(3))));
                        if (typeMatcher.start(4) != -1)
                            args.add(new StringBuilder(m_query.substring(typeMatcher.start(4), typeMatcher.end(4))));
                        out_result.append(replacer.replace(etype, args));

                        break;
                    }

                    default:
                        // move past unknown escape.
                        break;
                }

                //move cursor past opener
                pos = typeMatcher.end(0);
                break;

            case '}':
                // Leading whitespace is trimmed from every argument except the name at index 0,
                // then the replacement and any junk are written. Example: "{fn ucase( x ) }" gives
                // arguments ucase and "x " with junk " ".
                assert !state_init.equals(state);
                // trim leading whitespace of the arguments
                for (int j = 1; j < args.size(); ++j)
                {
                    StringBuilder lArg = args.get(j);

                    while ((0 != lArg.length()) && Character.isWhitespace(lArg.charAt(0)))
                    {
                         lArg.deleteCharAt(0);
                    }
                }
                int len = out_result.length();
                if (len > 0 && Character.isLetterOrDigit(out_result.charAt(len - 1)))
                    out_result.append(" ");
                out_result.append(replacer.replace(etype, args)).append(junk);
                args.clear();
                junk = new StringBuilder();

                if (depth > 0)
                {
                     return pos;
                }

                state = state_init;
                break;

            case ',':
                // Only a comma at depth 1 starts a new argument; commas inside nested parentheses
                // stay in the current one.
                if (round == 1) {
                    argstart = pos;
                    args.add(new StringBuilder(""));
                } else {
                    res.append(',');
                }
                break;
            case '(':
                round++;
                res.append('(');
                break;
            case ')':
                round--;
                // The ) that brings the depth to 0 finishes a brace-less call at once. For a
                // braced call it switches to junk so the text up to } is kept apart, while inner )
                // characters stay in the argument.
                if (round == 0 && state_args.equals(state) && braceless)
                {
                    out_result.append(replacer.replace(etype, args));
                    args.clear();
                    braceless = false;
                    state = state_init;
                    if (depth > 0)
                        return pos;
                }
                else if (round == 0 && state_args.equals(state))
                    state = state_junk;
                else
                    res.append(')');
                break;
            case '?':
                // Each ? marker outside quotes and comments becomes PARAM output, and the replacer
                // receives the current argument list.
                res.append(replacer.replace(EscapeTypes.PARAM, args));
                break;
            default:
                break;
            }
        }
    }

    /**
     * Passes over stops whose character is neither a letter nor in in_subset by searching again
     * one character later; the caller copies their text as part of the skipped span.
     */
    private int Scan(int in_start, String in_subset, Matcher io_matcher)
    {

        assert io_matcher != null;
        assert in_subset != null;
        assert in_start >= 0 && in_start <= m_query.length();

        int pos;
        for (; io_matcher.find(in_start); in_start = pos + 1)
        {
            // When group 1 holds no position, the end of the skipped run is the stop.
            pos = io_matcher.start(1);

            //if group 1 is not found, use the end of match 0
            if (-1 == pos)
                pos = io_matcher.end(0);

            if (-1 == pos || pos >= m_query.length())
                return m_query.length();

            char[] subsetArray = in_subset.toCharArray();

            char posChar = m_query.charAt(pos);

            if (Character.isLetter(posChar))
            {
                return pos;
            }
            else
            {
                for (int i = 0; i < subsetArray.length; i++)
                {
                    if (posChar == subsetArray[i])
                        return pos;
                }
            }
        }
        return m_query.length();
    }
}
