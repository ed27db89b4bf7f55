package com.brameto.support;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  JDBCEscaper scans a query looking for JDBC escape clauses.
 *
 *  When JDBCEscaper finds an escape clause it extracts its different elements
 *  and presents them, in a uniform fashion, to an IReplacer implementation.
 *  The job of the IReplacer is to translate the JDBC escape clause into some
 *  other form.
 * 
 *  JDBCEscaper skips over quoted literals, bracketed identifiers and comments
 *  so that braces and parameter markers inside them are not treated as
 *  escapes. If an opening brace does not start a known escape clause then the
 *  rest of the query is passed through unchanged.
 *
 *  @note   The JDBCEscaper class is reusable, maintains state when escaping a
 *          query containing escape clauses, and is not thread safe.
 */
public class JDBCEscaper
{
    /**
     * Capture group indexes in s_re_type.
     */
    private static final int RETYPE_NAME     = 1;   // Escape body, starting at its keyword
    private static final int RETYPE_VALUE    = 2;   // Literal of { d | t | ts | escape '...' }
    private static final int RETYPE_LIMIT    = 3;   // { limit count offset o }
    private static final int RETYPE_OFFSET   = 4;   // { limit count offset o }
    private static final int RETYPE_FNAME    = 5;   // { fn CEILING(number) }
    private static final int RETYPE_ARGIND   = 6;   // '(' or '}' after the name
    private static final int RETYPE_LAST     = RETYPE_ARGIND;
    
    /**
     *  Regex building blocks.
     */
    private static final String WS   = " \\s* ";               // Optional white space
    private static final String QWORD= "\\[ [^\\]]* \\] ";     // SQL SERVER quoted word
    private static final String QNUM = "\\? | \\d+";           // Parameter marker or number
    private static final String CCB  = "[}]";                  // Close curly bracket
    private static final String ARGIND = "[(] |[}]";           // Close curly bracket or open paren
    
    private static final int flags = Pattern.CASE_INSENSITIVE | Pattern.COMMENTS |
                                     Pattern.MULTILINE;

    /**
     *  Scan regex which skips everything that is not one of the special
     *  characters $ , { ? } ( ), treating quoted literals, bracketed
     *  identifiers and comments as opaque.
     */
    private static final Pattern s_re_scan = Pattern.compile(
          "(?:           \" [^\"]* \" "                                        // "quoted identifier"
        +   "|      \\b E   ' (?: \\\\.  |  [^'] )* ' "                        // E'...' with C-style escapes
        +   "| (?<! \\b E ) ' [^']*   ' "                                        // 'string literal'
        +   "|  \\[ [^\\]]* \\] "                                               // [sqlserver quoted word]
        +   "| -- [^\\n]*   $"                                                   // Simple comment
        +   "| /[*]  (?: [^/] | (?<= [^*]) / )*  \\*/"                          // /* comments */
        +   "| [^$,{?}()] "                                                     // Everything else
        +   ")*",  flags
    );

    /**
     *  Matches the body of an escape clause which follows an opening brace.
     */
    private static final Pattern s_re_type = Pattern.compile(
          WS
        + "(  "
        // { d '...' }, { t '...' }, { ts '...' }, { escape '...' }
        +      "(?:    (?: d | escape | ts | t ) " + WS
        +       "    ( (?: - " + WS + ")? "
        +       "      ' [^']* ' "
        +       "      [-().,:/\\s\\w]*   "
        +      ")"
        +   ") " + WS + CCB
        // { limit count offset o}
        + "| (?:limit " + WS
        +   "(" + QNUM + ")"
        +   " (?:"
        +    "  " + WS
        +    "  offset " + WS
        +    "  (" + QNUM + ") "
        +   " )?"
        +   ") "+ WS + CCB
        // { oj outer-join-clause }
        + "| oj "
        // { [call|fn] function-name... }
        // { ?= call function-name... }
        + "| (?: call | fn | [?] " + WS + "= " + WS + "call"
        +   ") "+ WS
        +   "   ( "
        +     "[\\w.]+ "                                        // Unquoted name
        +   "| \" [^\"]* \"    "                               // "quoted name"
        +   "| " + QWORD
        +     "(?:  \\s* [.] \\s* " + QWORD + " )*"             // SQL Server [embedded space qualifiers].[etc1] only
        +   ") "
        +   WS + "(" + ARGIND + ")) " + WS,
        
        flags
        );
  
    private String         m_query;
    private Matcher        scanMatcher;
    private Matcher        typeMatcher;
    
    /**
     *  Default Constructor.
     */
    public JDBCEscaper( )
    {

    }

    /**
     *  Translates the JDBC escape clauses in a query.
     *
     *  @param   r          The replacer object which performs the final value
     *                      replacement of the escape clause into something more
     *                      useful.
     *  @param   in_query  The query to be translated.
     *  
     *  @return  The translated query, or in_query itself if it is null or empty.
     */
    public String Apply(IReplacer r, String in_query)
    {
      // This cast always succeeds because IReplacer extends IReplacerChecked<RuntimeException>.
      // The replacer's unchecked exceptions pass through untouched.
      return this.< RuntimeException>Apply( ( IReplacerChecked< RuntimeException > ) r, in_query );
    }

    /**
     * Translates the JDBC escape clauses in a query. See the other Apply
     * function for full documentation
     * 
     * @see Apply(IReplacer, String)
     * @param <T> The type of the exception which the caller is willing to pass
     * @param r Caller provided routine for processing escape clauses
     * @param in_query The query to Apply escape transformations to.
     * @throws T Exceptions back to Caller if r throws them
     */
    public <T extends Throwable> String Apply(IReplacerChecked<T> r, String in_query)
            throws T
    {
      StringBuilder result;

      // Null or empty input returns the same reference, and the replacer is never called.
      if (in_query == null || in_query.isEmpty()){
      return in_query;
      }

        assert r != null;

        result         = new StringBuilder( );
        // The query and both matchers are instance state shared with the private Apply and Scan,
        // so one instance must not run two translations at once.
        m_query     = in_query;
        scanMatcher     = s_re_scan.matcher( in_query );
        typeMatcher = s_re_type.matcher( in_query );

        // Translation starts at position 0 with nesting depth 0, so the top-level call runs to the
        // end of the query.
        Apply(r, 0, 0, result);
        return result.toString();
    }

    /**
     * Finds the position in a string where one of a given set of characters
     * occurs outside of quotes and comments.
     * 
     * @param  in_query the string which will be searched.
     * @param  in_pos the position in the string to begin the search.
     * @param  in_comp the set of characters to search for.
     * @return the index of the search position, returns the length of the string
     *  if none of the characters is found, or 0 if the string is null or empty.
     */
    public int Scan(String in_query, int in_pos, String in_comp)
    {
        int pos;
        Matcher l_scanMatcher;

        if (in_query == null || in_query.isEmpty())
        {
            return 0;
        }

        // This overwrites m_query, which a concurrent or interleaved Apply on the same instance
        // also reads.
        m_query = in_query;
        l_scanMatcher = s_re_scan.matcher(m_query);
        pos = Scan(in_pos, in_comp, l_scanMatcher);

        return pos;
    }

    /**
     * This is the main worker method which recurses down to handle embedded
     * escape clauses.
     *
     * @param r the replacer which translates each escape clause.
     * @param inpos the position in the query to start from.
     * @param in_depth the nesting depth of escape clauses.
     * @param out_result receives the translated text.
     * @return the position in the input string being processed which was reached
     *  on exit.
     */
    private <T extends Throwable> int Apply(IReplacerChecked<T> r, int inpos, int in_depth, StringBuilder out_result) throws T
    {
        assert      r            != null;
        assert      scanMatcher  != null;
        assert      typeMatcher  != null;
        assert      m_query    != null;

        // Each state is the set of characters which the scan stops at.
        String                  state_junk  = "}";
        // The states nest. state_oj adds '}' to state_init, and state_args adds ",)(" to state_oj,
        // so inside arguments the scan also stops at nested braces and parameter markers.
        String                  state_init  = "?{";
        String                  state_oj    =   "}" + state_init;
        String                  state_args  = ",)(" + state_oj;
        String                  state       = state_init;
        EscapeTypes             etype       = EscapeTypes.UNKNOWN;
        int                     argstart    = -1;
        int                     round       = 0;
        int                     pos         = 0;
        StringBuilder           junk        = new StringBuilder();
        ArrayList< StringBuilder > args        = new ArrayList< StringBuilder >();

        while ( true )
        {
            // Text up to pos contains none of the state's stop characters outside quotes and
            // comments, so it is copied as a block.
            pos = Scan( inpos, state, scanMatcher );

            // Text goes to the output, to the trailing junk, or to the
            // current argument depending on the state.
            StringBuilder res;

            if (state_init.equals(state))
            {
                res = out_result;
            }
            else if (state_junk.equals(state))
            {
                res = junk;
            }
            else
            {
                // In argument or outer-join states the text goes to the argument currently being
                // filled, which is always the last in args.
                res = args.get(args.size()-1);
            }

            if (pos > inpos)
            {
                res.append(m_query.substring(inpos, pos));
            }

            // Reaching the end returns without calling the replacer, so an unclosed escape clause
            // contributes only the text already appended to its argument.
            if (pos >= m_query.length())
            {
                return pos;
            }

            charSwitch:
            switch (m_query.charAt(pos++))
            {
            // round counts parentheses. It is 1 directly inside a function's argument list.
            case '(': round++;
                      res.append('(');
                break;
            // Only the parenthesis that closes the argument list is dropped. Inner parentheses are
            // kept in the argument text.
            case ')': if (--round == 0 && state_args.equals(state))
                      {
                          // The argument list is closed, only junk may follow
                          // before the closing brace.
                          state = state_junk;
                      }
                      else
                      {
                            res.append(')');
                      }
                break;
            // A comma splits arguments only at the top level of the list, so "f(a, g(b, c))" gives
            // the two arguments "a" and "g(b, c)".
            case ',': if (round == 1)
                      {
                          argstart = pos;
                          args.add(new StringBuilder(""));
                      }
                      else
                      {
                          res.append(',');
                      }
                break;
            // Each marker is replaced immediately, with args as it stands at that moment.
            case '?': res.append( r.replace( EscapeTypes.PARAM, args ) );
                break;

            case '{':
                if (!state_init.equals(state))
                {
                    // Nested escape clause inside an argument.
                    pos = Apply(r, pos - 1 , in_depth + 1, args.get(args.size()-1));
                    break;
                }

                assert (pos >= 0 && pos <= m_query.length());
                // find(pos) could match further along. Requiring start() == pos means the clause
                // must begin right after this brace, where pos now points after pos++.
                if(typeMatcher.find(pos) && pos == typeMatcher.start())
                {
                    // Group 1 begins at the keyword, skipping any white space after the brace, so
                    // its first character identifies the clause type.
                    pos = typeMatcher.start( 1 );

                    switch (Character.toLowerCase(m_query.charAt(pos)))
                    {
                        case '?' :
                                etype = EscapeTypes.RESULT;
                            break;
                        case 'c' :
                                etype = EscapeTypes.CALL;
                            break;
                        case 'd' :
                                etype = EscapeTypes.DATE;
                            break;
                        case 'e' :
                                etype = EscapeTypes.ESCAPE;
                            break;
                        case 'l' :
                                etype = EscapeTypes.LIMIT_OFFSET;
                            break;
                        case 'f' :
                                etype = EscapeTypes.FN;
                            break;
                        case 'o' :
                                etype = EscapeTypes.OUTERJOIN;
                            break;
                        case 't' :
                                // A t clause is always followed by at least white space and a
                                // quote in the match, so pos + 1 is within the query.
                                etype = Character.toLowerCase(m_query.charAt(pos + 1)) == 's' ?
                                              EscapeTypes.TIMESTAMP : EscapeTypes.TIME;
                            break;
                        default :
                            break;
                    }

                    args.clear();

                    switch (etype)
                    {
                        case UNKNOWN :
                            break;

                        case DATE    :
                        case ESCAPE  :
                        case TIME    :
                        case TIMESTAMP :
                            // For a literal such as { d '2000-01-02' }, the single argument is the
                            // quoted literal, including its quotes.
                            args.add( new StringBuilder(
                                    m_query.substring(
                                        typeMatcher.start(RETYPE_VALUE),
                                        typeMatcher.end(RETYPE_VALUE)
                                    )
                                )
                            );

                            // Keep the replacement apart from a preceding word.
                            final int len = out_result.length();
                            // A space is added after a letter or digit so that, for example,
                            // "WHERE x={d ...}" cannot fuse the replacement into the preceding
                            // word.
                            if (len > 0 && Character.isLetterOrDigit(out_result.charAt(len - 1)))
                            {
                                out_result.append(" ");
                            }
                            out_result.append( r.replace(etype, args));

                            // A nested literal clause is fully matched by the regex, so it returns
                            // past its closing brace without scanning on.
                            if (in_depth > 0)
                            {
                                return typeMatcher.end(0);
                            }

                            args.clear();

                            break;
                        case LIMIT_OFFSET :
                            args.add( new StringBuilder(
                                m_query.substring(              typeMatcher.start(RETYPE_LIMIT), typeMatcher.end(RETYPE_LIMIT)))
                            );

                            // offset value not always present
                            if ( typeMatcher.start(RETYPE_OFFSET) != -1 )
                            {
                                args.add( new StringBuilder( m_query.substring(typeMatcher.start(RETYPE_OFFSET),
                                        typeMatcher.end(RETYPE_OFFSET)))
                                );
                            }

                            out_result.append( r.replace(etype, args));
                            break;
                        case OUTERJOIN :
                            state = state_oj;
                            // Everything after "oj" up to the closing brace becomes one argument,
                            // with nested escapes translated into it.
                            argstart = typeMatcher.end( 0 );
                            args.add( new StringBuilder() );
                            break;
                        case CALL :
                        case RESULT :
                        case FN :
                            // The first argument is the name of the procedure or function.
                            args.add( new StringBuilder(
                                m_query.substring(           typeMatcher.start(RETYPE_FNAME),  typeMatcher.end(RETYPE_FNAME)))
                            );

                            pos = typeMatcher.start( RETYPE_ARGIND );

                            state = state_args;
                            // No argument list: continue scanning at the closing brace.
                            if ( m_query.charAt(pos) == CCB.charAt( 1 ) )
                                break charSwitch;

                            // The regex consumed the opening '(' itself, so the depth starts at 1
                            // rather than being counted by the '(' case.
                            round = 1;
                            argstart = typeMatcher.end( 0 );
                            args.add( new StringBuilder() );
                            break;
                    }

                    // Literal and limit clauses end here after their closing brace. Call-style
                    // clauses resume just after the '(' that group 6 matched.
                    pos = typeMatcher.end(0);
                }
                else
                {
                    // Not a known escape clause, pass the rest through unchanged.
                    out_result.append(m_query.substring(pos - 1, m_query.length()));
                    return m_query.length();
                }
                break;

            case '}':
                // Process closing braces
                assert( !state_init.equals( state ) );

                // Strip leading white space from all arguments but the first.
                for ( int j = 1; j < args.size(); j++ )
                {

                    StringBuilder lArg = args.get( j );

                    while ( 0 != lArg.length() &&
                                Character.isWhitespace( lArg.charAt( 0 ) ) )
                    {
                        lArg.deleteCharAt( 0 );
                    }
                }

                final int len = out_result.length();
                if (len > 0 && Character.isLetterOrDigit(out_result.charAt(len - 1)))
                {
                     out_result.append(" ");
                }
                // Junk is the text between the closing parenthesis and the brace. It is kept after
                // the replacement instead of being dropped.
                out_result.append( r.replace(etype, args)).append( junk );

                args.clear();
                junk = new StringBuilder();

                // A nested escape clause returns to its caller once closed.
                if (in_depth > 0)
                {
                    // pos is already past the '}', which is the position the caller resumes from.
                    return pos;
                }

                state = state_init;
                break;
            }
            inpos = pos;
        }
    }

    /**
     * Finds the next position, outside of quotes and comments, holding one of
     * the characters in subset.
     *
     * @param in_inpos the position to start the search from.
     * @param subset contains the list of delims to compare against
     * @param io_matcher the scan matcher on the query
     * @return the position found, or the length of the query if none is found
     */
    private int Scan(int in_inpos, String subset, Matcher io_matcher)
    {
        assert io_matcher != null;
        assert subset != null;
        // Positions equal to the length are allowed, and a search from the end finds nothing.
        assert in_inpos >= 0 && in_inpos <= m_query.length();
        int pos;

        while (io_matcher.find(in_inpos))
        {
            // The scan pattern consumes every non-special character and every quoted or comment
            // span, so end(0) is the first special character outside them.
            pos = io_matcher.end( 0 );
            // A special character that is not in subset is skipped by restarting one past it. For
            // example, a ',' is passed over while state_init is active.
            if ( pos == -1 || pos >= m_query.length() )
            {
                return m_query.length();
            }

            char[] subsetArray = subset.toCharArray();
            char posChar = m_query.charAt( pos );

            for (int i = 0; i < subsetArray.length; i++)
            {
                if( posChar == subsetArray[i] )
                {
                    return pos;
                }
            }
            in_inpos = pos + 1;
        }

        return m_query.length();
    }
}
