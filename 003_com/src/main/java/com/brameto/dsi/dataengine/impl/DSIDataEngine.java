/*
 * Turns the arguments of a catalog function into two things: a map of restrictions keyed by
 * argument tag, and a list of row filters keyed by result column tag. The map goes to the
 * subclass's makeNewMetadataSource, and the filters go with the source to a DSIMetadataResultSet.
 * Two static tables, filled together by define, give for each function its argument tags in order
 * and how each argument filters. Functions with no entry get neither restrictions nor filters.
 * createFilter builds each filter from a private Match kind, using unquote for identifiers and
 * likeToRegex for patterns.
 */
package com.brameto.dsi.dataengine.impl;

import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.dataengine.filters.IFilter;
import com.brameto.dsi.dataengine.interfaces.IDataEngine;
import com.brameto.dsi.dataengine.interfaces.IMetadataSource;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.dsi.dataengine.utilities.OrderType;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Base of the data engine of a statement: builds the result of a catalog function from the
 * metadata source the concrete engine (KiDataEngine) makes, with the arguments of the function as
 * restrictions (by column tag) and as row filters (SQL LIKE patterns with the escape given, or
 * exact identifiers). The concrete engine prepares the queries.
 */
public abstract class DSIDataEngine implements IDataEngine
{
    /**
     * Tags of the arguments of each catalog function, in JDBC order (as passed to the metadata
     * source).
     */
    private static final Map<MetadataSourceID, MetadataSourceColumnTag[]> s_restrictionTags =
        new EnumMap<MetadataSourceID, MetadataSourceColumnTag[]>(MetadataSourceID.class);

    /** How an argument filters the rows. */
    private enum Match
    {
        /** Exact value ("" matches a missing value); a catalog, or a table of getPrimaryKeys. */
        EXACT,
        /** SQL LIKE pattern, unless the arguments are identifiers. */
        PATTERN,
        /** Comma-separated list of accepted values (table types). */
        LIST,
        /** A data type number; 0 accepts every type. */
        TYPE,
        /** No filter (the source applies the argument itself). */
        NONE
    }

    /** How each argument of each catalog function filters the rows. */
    private static final Map<MetadataSourceID, Match[]> s_matches =
        new EnumMap<MetadataSourceID, Match[]>(MetadataSourceID.class);

    /**
     * Runs after both maps exist, since static initializers run in textual order; if the map
     * declarations moved below this block, define would hit a null map. Each pair of arrays must
     * be the same length, because makeNewMetadataResult indexes both with one counter.
     */
    static
    {
        // CATALOG_ONLY and TABLETYPE_ONLY are not defined, so their arguments are ignored and
        // every source row is kept.
        define(MetadataSourceID.SCHEMA_ONLY,
            new MetadataSourceColumnTag[] { MetadataSourceColumnTag.CATALOG_NAME, MetadataSourceColumnTag.SCHEMA_NAME },
            new Match[] { Match.EXACT, Match.PATTERN });
        define(MetadataSourceID.CATALOG_SCHEMA_ONLY,
            new MetadataSourceColumnTag[] { MetadataSourceColumnTag.CATALOG_NAME, MetadataSourceColumnTag.SCHEMA_NAME },
            new Match[] { Match.EXACT, Match.PATTERN });
        define(MetadataSourceID.TABLES,
            new MetadataSourceColumnTag[] { MetadataSourceColumnTag.CATALOG_NAME, MetadataSourceColumnTag.SCHEMA_NAME,
                MetadataSourceColumnTag.TABLE_NAME, MetadataSourceColumnTag.TABLE_TYPE },
            new Match[] { Match.EXACT, Match.PATTERN, Match.PATTERN, Match.LIST });
        define(MetadataSourceID.COLUMNS,
            new MetadataSourceColumnTag[] { MetadataSourceColumnTag.CATALOG_NAME, MetadataSourceColumnTag.SCHEMA_NAME,
                MetadataSourceColumnTag.TABLE_NAME, MetadataSourceColumnTag.COLUMN_NAME },
            new Match[] { Match.EXACT, Match.PATTERN, Match.PATTERN, Match.PATTERN });
        define(MetadataSourceID.PROCEDURES,
            new MetadataSourceColumnTag[] { MetadataSourceColumnTag.CATALOG_NAME, MetadataSourceColumnTag.SCHEMA_NAME,
                MetadataSourceColumnTag.PROCEDURE_NAME },
            new Match[] { Match.EXACT, Match.PATTERN, Match.PATTERN });
        define(MetadataSourceID.FUNCTIONS_JDBC4,
            new MetadataSourceColumnTag[] { MetadataSourceColumnTag.CATALOG_NAME, MetadataSourceColumnTag.SCHEMA_NAME,
                MetadataSourceColumnTag.PROCEDURE_NAME },
            new Match[] { Match.EXACT, Match.PATTERN, Match.PATTERN });
        define(MetadataSourceID.PROCEDURE_COLUMNS,
            new MetadataSourceColumnTag[] { MetadataSourceColumnTag.CATALOG_NAME, MetadataSourceColumnTag.SCHEMA_NAME,
                MetadataSourceColumnTag.PROCEDURE_NAME, MetadataSourceColumnTag.COLUMN_NAME },
            new Match[] { Match.EXACT, Match.PATTERN, Match.PATTERN, Match.PATTERN });
        // The source sees the PRIMARY_KEY_* tags, while resultTag maps them to the plain catalog,
        // schema and table tags for the filters; all three must match exactly.
        define(MetadataSourceID.PRIMARY_KEYS,
            new MetadataSourceColumnTag[] { MetadataSourceColumnTag.PRIMARY_KEY_CATALOG_NAME,
                MetadataSourceColumnTag.PRIMARY_KEY_SCHEMA_NAME, MetadataSourceColumnTag.PRIMARY_KEY_TABLE_NAME },
            new Match[] { Match.EXACT, Match.EXACT, Match.EXACT });
        // UNIQUE_TAG reaches the source only as a restriction; NONE makes createFilter return no
        // filter.
        define(MetadataSourceID.STATISTICS,
            new MetadataSourceColumnTag[] { MetadataSourceColumnTag.CATALOG_NAME, MetadataSourceColumnTag.SCHEMA_NAME,
                MetadataSourceColumnTag.TABLE_NAME, MetadataSourceColumnTag.UNIQUE_TAG },
            new Match[] { Match.EXACT, Match.EXACT, Match.EXACT, Match.NONE });
        define(MetadataSourceID.TABLE_PRIVILEGES,
            new MetadataSourceColumnTag[] { MetadataSourceColumnTag.CATALOG_NAME, MetadataSourceColumnTag.SCHEMA_NAME,
                MetadataSourceColumnTag.TABLE_NAME },
            new Match[] { Match.EXACT, Match.PATTERN, Match.PATTERN });
        define(MetadataSourceID.COLUMN_PRIVILEGES,
            new MetadataSourceColumnTag[] { MetadataSourceColumnTag.CATALOG_NAME, MetadataSourceColumnTag.SCHEMA_NAME,
                MetadataSourceColumnTag.TABLE_NAME, MetadataSourceColumnTag.COLUMN_NAME },
            new Match[] { Match.EXACT, Match.EXACT, Match.EXACT, Match.PATTERN });
        // One TYPE argument: 0 keeps every row, and any other number keeps rows whose DATA_TYPE
        // text equals it.
        define(MetadataSourceID.TYPE_INFO,
            new MetadataSourceColumnTag[] { MetadataSourceColumnTag.DATA_TYPE },
            new Match[] { Match.TYPE });
    }

    /** The statement that created this engine. */
    private final IStatement m_statement;

    /** Whether the next queries are executed directly. */
    private boolean m_isDirectExecute = false;

    /** Whether the next queries must describe their result columns before execution. */
    private boolean m_isMetadataNeeded = true;

    /**
     * @param statement The statement that creates this engine.
     */
    protected DSIDataEngine(IStatement statement)
    {
        m_statement = statement;
    }

    /**
     * @return The statement that created this engine.
     */
    public IStatement getParentStatement()
    {
        return m_statement;
    }

    /**
     * @return The log of the statement.
     */
    public ILogger getLog()
    {
        return m_statement.getLog();
    }

    /**
     * {@inheritDoc}
     * The base engine holds no resources.
     */
    @Override
    public void close()
    {
    }

    /**
     * Same as the six-argument form with OrderType.NONE, so rows keep the order the source gives
     * them.
     */
    @Override
    public IResultSet makeNewMetadataResult(
        MetadataSourceID id,
        ArrayList<String> filterValues,
        String escapeChar,
        String identifierQuoteChar,
        boolean filterAsIdentifier) throws ErrorException
    {
        return makeNewMetadataResult(
            id, filterValues, escapeChar, identifierQuoteChar, filterAsIdentifier, OrderType.NONE);
    }

    @Override
    public IResultSet makeNewMetadataResult(
        MetadataSourceID id,
        ArrayList<String> filterValues,
        String escapeChar,
        String identifierQuoteChar,
        boolean filterAsIdentifier,
        OrderType orderType) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(
            getLog(), id, filterValues, escapeChar, identifierQuoteChar, filterAsIdentifier, orderType);

        // Both lookups are null together for a function define never saw, which skips the loop
        // below.
        MetadataSourceColumnTag[] tags = s_restrictionTags.get(id);
        Match[] matches = s_matches.get(id);
        // Keeps insertion order, so the source sees the restrictions in JDBC argument order.
        Map<MetadataSourceColumnTag, String> restrictions = new LinkedHashMap<MetadataSourceColumnTag, String>();
        List<IFilter> filters = new ArrayList<IFilter>();

        if ((null != tags) && (null != filterValues))
        {
            // Stops at the shorter of the two lists: extra values are ignored, and missing
            // trailing arguments add nothing.
            for (int i = 0; (i < tags.length) && (i < filterValues.size()); ++i)
            {
                String value = filterValues.get(i);
                // A null argument means no restriction; it gets neither a map entry nor a filter.
                if (null == value)
                {
                    continue;
                }
                // For example, a value made of the single character with code 1 becomes the text
                // "1". An ordinary digit such as "1" has code 49 and is left alone.
                if ((Match.NONE == matches[i]) && (1 == value.length()) && (value.charAt(0) < 10))
                {
                    // A flag passed as a character code (as on the wire): the sources read digits.
                    value = String.valueOf((int) value.charAt(0));
                }
                // The restriction keeps the raw argument, quotes and escapes included; only the
                // filter unquotes or translates it.
                restrictions.put(tags[i], value);
                // The filter is keyed by the result column tag, not the argument tag, so the
                // result set can find the column to test. A null filter means the argument keeps
                // every row.
                IFilter filter = createFilter(
                    resultTag(tags[i]), matches[i], value, escapeChar, identifierQuoteChar, filterAsIdentifier);
                if (null != filter)
                {
                    filters.add(filter);
                }
            }
        }

        // The subclass gets the same escape, quote and identifier flag and may apply the
        // restrictions itself; whatever rows it returns still pass through the filters in the
        // result set.
        IMetadataSource source = makeNewMetadataSource(
            id, restrictions, escapeChar, identifierQuoteChar, filterAsIdentifier);
        // No rows are read here; the result set reads, filters and sorts them on first use.
        return new DSIMetadataResultSet(m_statement, id, source, filters, orderType);
    }

    @Override
    public void setDirectExecute()
    {
        // Nothing in this class clears the flag, so once set it holds for every later query of
        // this engine.
        m_isDirectExecute = true;
    }

    @Override
    public void setMetadataNeeded(boolean metadataNeeded)
    {
        m_isMetadataNeeded = metadataNeeded;
    }

    /**
     * @return Whether the next queries are executed directly.
     */
    public boolean isDirectExecute()
    {
        return m_isDirectExecute;
    }

    /**
     * @return Whether the next queries must describe their result columns before execution.
     */
    public boolean isMetadataNeeded()
    {
        return m_isMetadataNeeded;
    }

    /**
     * Makes the source of the rows of a catalog function.
     *
     * @param id The catalog function.
     * @param restrictions Its arguments, by column tag (arguments given as null are left out).
     * @param escapeChar The escape of the search patterns.
     * @param identifierQuoteChar The identifier quote.
     * @param filterAsIdentifier Whether the arguments are identifiers rather than patterns.
     * @return The source.
     * @throws ErrorException If the source cannot be made.
     */
    protected abstract IMetadataSource makeNewMetadataSource(
        MetadataSourceID id,
        Map<MetadataSourceColumnTag, String> restrictions,
        String escapeChar,
        String identifierQuoteChar,
        boolean filterAsIdentifier) throws ErrorException;

    /**
     * Registers both tables under one key so they stay in step for each function.
     */
    private static void define(MetadataSourceID id, MetadataSourceColumnTag[] tags, Match[] matches)
    {
        s_restrictionTags.put(id, tags);
        s_matches.put(id, matches);
    }

    /**
     * @return The result column tag an argument tag filters.
     */
    private static MetadataSourceColumnTag resultTag(MetadataSourceColumnTag tag)
    {
        // Only the primary key argument tags differ from the result tags; every other tag names
        // the same column in both.
        switch (tag)
        {
            case PRIMARY_KEY_CATALOG_NAME:
                return MetadataSourceColumnTag.CATALOG_NAME;
            case PRIMARY_KEY_SCHEMA_NAME:
                return MetadataSourceColumnTag.SCHEMA_NAME;
            case PRIMARY_KEY_TABLE_NAME:
                return MetadataSourceColumnTag.TABLE_NAME;
            default:
                return tag;
        }
    }

    private static IFilter createFilter(
        MetadataSourceColumnTag tag,
        Match match,
        String value,
        String escapeChar,
        String identifierQuoteChar,
        boolean filterAsIdentifier)
    {
        switch (match)
        {
            // With filterAsIdentifier false the value is compared as given, quotes included. ""
            // matches an empty or NULL cell, as ValueFilter shows.
            case EXACT:
                return new ValueFilter(tag, unquote(value, identifierQuoteChar, filterAsIdentifier), null);
            case PATTERN:
                // Identifiers are matched exactly after unquoting, so '%' and '_' are plain
                // characters there.
                if (filterAsIdentifier)
                {
                    return new ValueFilter(tag, unquote(value, identifierQuoteChar, true), null);
                }
                // "%" matches every value, NULL included.
                if ("%".equals(value))
                {
                    return null;
                }
                // An empty pattern can only match an empty value, so it becomes an exact test that
                // also accepts NULL.
                if (value.isEmpty())
                {
                    return new ValueFilter(tag, value, null);
                }
                // When escapeChar is null or empty, every '%' and '_' is a wildcard.
                return new ValueFilter(tag, null, likeToRegex(value, escapeChar));
            case LIST:
            {
                // Example: "'TABLE',, view" splits into three items. The quotes and spaces are
                // removed, the empty item is dropped, and the rest are upper-cased, leaving
                // {TABLE, VIEW}.
                Set<String> accepted = new HashSet<String>();
                for (String item : value.split(","))
                {
                    String trimmed = item.trim();
                    // Strips one pair of single quotes. A lone "'" is kept as it is, since
                    // substring(1, 0) would throw.
                    if ((1 < trimmed.length()) && trimmed.startsWith("'") && trimmed.endsWith("'"))
                    {
                        trimmed = trimmed.substring(1, trimmed.length() - 1);
                    }
                    if (!trimmed.isEmpty())
                    {
                        // Stored upper case because ListFilter compares the upper-cased cell text.
                        accepted.add(trimmed.toUpperCase());
                    }
                }
                // A list with no usable items, such as "" or " , ", keeps every row rather than
                // none.
                return accepted.isEmpty() ? null : new ListFilter(tag, accepted);
            }
            case TYPE:
                // The number is compared as text with the cell's toString, so " 4 " matches an
                // Integer 4 but "04" does not.
                return "0".equals(value.trim()) ? null : new ValueFilter(tag, value.trim(), null);
            default:
                return null;
        }
    }

    /**
     * Removes the identifier quotes around an identifier.
     */
    private static String unquote(String value, String quote, boolean isIdentifier)
    {
        // A null or blank quote, or a value that is not an identifier, leaves the value unchanged.
        if (isIdentifier && (null != quote) && !quote.trim().isEmpty())
        {
            String q = quote.trim();
            // The length test stops a value shorter than two quotes from being stripped, such as a
            // lone " with quote ".
            if ((value.length() >= 2 * q.length()) && value.startsWith(q) && value.endsWith(q))
            {
                // Example with quote ": the value "a""b" loses its outer quotes and the doubled
                // quote collapses, giving a"b.
                return value.substring(q.length(), value.length() - q.length()).replace(q + q, q);
            }
        }
        return value;
    }

    /**
     * Translates an SQL LIKE pattern ('%' any run, '_' any character, the escape makes the next
     * character literal) to a regular expression.
     */
    private static Pattern likeToRegex(String pattern, String escapeChar)
    {
        // An empty escape is treated as none, since startsWith("", i) is true at every position
        // and would escape every character.
        String escape = ((null == escapeChar) || escapeChar.isEmpty()) ? null : escapeChar;
        StringBuilder regex = new StringBuilder();
        // Runs of literal characters collect here and are quoted as a block, so characters such as
        // '.' or '$' in names match themselves.
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < pattern.length(); ++i)
        {
            // The escape applies only when a character follows it; an escape at the very end falls
            // through and is kept as a literal. Example with escape \: A\_B% yields the literal
            // A_B, then .*, giving \QA_B\E.*.
            if ((null != escape) && pattern.startsWith(escape, i) && (i + escape.length() < pattern.length()))
            {
                i += escape.length();
                literal.append(pattern.charAt(i));
                continue;
            }
            char c = pattern.charAt(i);
            if (('%' == c) || ('_' == c))
            {
                if (0 < literal.length())
                {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                // '%' becomes .*, any run including an empty one, and '_' becomes exactly one
                // character.
                regex.append(('%' == c) ? ".*" : ".");
            }
            else
            {
                literal.append(c);
            }
        }
        if (0 < literal.length())
        {
            regex.append(Pattern.quote(literal.toString()));
        }
        // DOTALL lets '.' match line breaks too. The filter calls matches(), so the whole value
        // must fit the pattern, not just a part of it.
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    /**
     * Filter on one column: the value equals the given text ("" also matches NULL), or matches the
     * given pattern.
     */
    private static final class ValueFilter implements IFilter
    {
        /**
         * createFilter sets exactly one of m_value and m_pattern; filter tests the pattern first.
         */
        private final MetadataSourceColumnTag m_tag;
        private final String m_value;
        private final Pattern m_pattern;

        ValueFilter(MetadataSourceColumnTag tag, String value, Pattern pattern)
        {
            m_tag = tag;
            m_value = value;
            m_pattern = pattern;
        }

        @Override
        public MetadataSourceColumnTag getColumnTag()
        {
            return m_tag;
        }

        @Override
        public boolean filter(DataWrapper data)
        {
            Object object = data.getObject();
            // Cells are compared through toString, so a number cell matches the text of that
            // number.
            String text = (null == object) ? null : object.toString();
            if (null != m_pattern)
            {
                // A NULL cell never matches a pattern, not even .*.
                return (null != text) && m_pattern.matcher(text).matches();
            }
            if (m_value.isEmpty())
            {
                return (null == text) || text.isEmpty();
            }
            // Case-sensitive; a NULL cell fails because equals(null) is false.
            return m_value.equals(text);
        }

        @Override
        public String toString()
        {
            return m_tag + ((null != m_pattern) ? " LIKE " + m_pattern : " = " + m_value);
        }
    }

    /**
     * Filter on one column: the value is one of the given values (compared without case).
     */
    private static final class ListFilter implements IFilter
    {
        private final MetadataSourceColumnTag m_tag;
        private final Set<String> m_values;

        ListFilter(MetadataSourceColumnTag tag, Set<String> values)
        {
            m_tag = tag;
            // createFilter keeps no other reference to the set, so this view is the only way to
            // reach it.
            m_values = Collections.unmodifiableSet(values);
        }

        @Override
        public MetadataSourceColumnTag getColumnTag()
        {
            return m_tag;
        }

        @Override
        public boolean filter(DataWrapper data)
        {
            Object object = data.getObject();
            // NULL cells never match. Cells are upper-cased to meet the upper-cased values, so
            // view matches VIEW.
            return (null != object) && m_values.contains(object.toString().toUpperCase());
        }

        @Override
        public String toString()
        {
            return m_tag + " IN " + m_values;
        }
    }
}
