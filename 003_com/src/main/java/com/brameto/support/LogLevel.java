/*
 * Turns a log-level setting into one of seven levels and decides whether a logger at one level
 * writes a message at another. The declaration order is the verbosity order, so ordinals drive
 * both the numeric parsing and the inclusion test.
 */
package com.brameto.support;

/**
 * Levels of logging, from the least verbose (OFF) to the most verbose (TRACE).
 * <p>
 * A logger at a given level writes the messages of that level and of every level before it.
 */
public enum LogLevel
{
    OFF,
    FATAL,
    ERROR,
    WARNING,
    INFO,
    DEBUG,
    TRACE;

    /**
     * Parses a log level setting: a level name ("DEBUG", case ignored) or its number (0 = OFF
     * to 6 = TRACE).
     *
     * @param value the setting value, may be null.
     * @return the level, or OFF when the value is null, empty or not recognised.
     */
    public static LogLevel getLogLevel(String value)
    {
        if (null == value)
        {
            return OFF;
        }

        String trimmed = value.trim();
        if (trimmed.isEmpty())
        {
            return OFF;
        }

        try
        {
            int number = Integer.parseInt(trimmed);
            // Numbers index values() directly, so "4" gives INFO. Out-of-range numbers clamp: "-3"
            // gives OFF and "9" gives TRACE.
            if (0 <= number && number < values().length)
            {
                return values()[number];
            }
            return (number < 0) ? OFF : TRACE;
        }
        catch (NumberFormatException e)
        {
            // Not a number: try the name.
        }

        for (LogLevel level : values())
        {
            if (level.name().equalsIgnoreCase(trimmed))
            {
                return level;
            }
        }
        return OFF;
    }

    /**
     * @return true if a logger set to this level writes messages of the given level.
     */
    public boolean includes(LogLevel level)
    {
        // OFF is never written, even by a TRACE logger. Otherwise a WARNING logger (ordinal 3)
        // writes ERROR (2) but not INFO (4).
        return (OFF != level) && (level.ordinal() <= ordinal());
    }
}
