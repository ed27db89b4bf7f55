/*
 * Writes timestamped lines to a named log file, taking the level and the directory lazily from the
 * LogLevel and LogPath settings. Every getLogLevel call, and so every log call, runs refresh.
 * refresh re-reads both settings and recomputes the level and handler only when either one differs
 * from the values last seen. configure checks and publishes new settings through SettingReader,
 * and existing loggers pick them up on their next call. Handlers live in a static map keyed by
 * absolute file path, so loggers with the same name and directory share one handler, and writes to
 * it are serialized on the handler object.
 */
package com.brameto.dsi.core.impl;

import com.brameto.dsi.core.interfaces.ILogHandler;
import com.brameto.dsi.core.utilities.ConnSettingRequestMap;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.utilities.DSIMessageKey;
import com.brameto.support.ILogger;
import com.brameto.support.LogLevel;
import com.brameto.support.SettingReader;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A logger writing to a log file through a FileHandler.
 * <p>
 * The level and the directory come from the settings "LogLevel" and "LogPath"
 * (SettingReader: set by configure() from the connection settings, or given as system
 * properties / environment variables). They are read again when they change, so a logger created
 * before the settings were known (the driver log) follows them. With level OFF no file is opened.
 * Loggers of the same file share one handler.
 */
public class DSILogger implements ILogger
{
    /** Setting that holds the log level (a LogLevel name or number). */
    public static final String LOG_LEVEL_SETTING = "LogLevel";

    /** Setting that holds the directory of the log files. */
    public static final String LOG_PATH_SETTING = "LogPath";

    /** The open handlers, by file path. */
    private static final Map<String, ILogHandler> s_handlers = new HashMap<String, ILogHandler>();

    /** The name of the log file. */
    private final String m_logName;

    /** The level set by setLogLevel, which overrides the setting; null to follow the setting. */
    private LogLevel m_explicitLevel = null;

    /** The level from the settings. */
    private LogLevel m_level = LogLevel.OFF;

    /** The LogLevel and LogPath settings m_level and m_handler were made from. */
    private String m_levelSetting = null;
    private String m_pathSetting = null;
    /**
     * This flag makes the first refresh run even when both settings are null. Null settings would
     * otherwise equal the null initial fields and skip choosing a level and handler.
     */
    private boolean m_configured = false;

    /** The handler lines are written to, or null while logging is off. */
    private ILogHandler m_handler = null;

    private Locale m_locale = Locale.getDefault();

    /**
     * @param logName The name of the log file (without directory).
     */
    public DSILogger(String logName)
    {
        m_logName = logName;
        // Refreshing here opens the file at construction when the settings already enable logging,
        // so an open failure is reported at once and not at the first logged line.
        refresh();
    }

    /**
     * Applies the LogLevel and LogPath connection settings to every logger. When logging is on
     * and the directory does not exist it is created here, so an unusable path is reported to
     * the caller instead of silently disabling the log.
     *
     * @param logLevel The level (LogLevel name or number), or null to keep the current one.
     * @param logPath The directory of the log files, or null to keep the current one.
     * @throws ErrorException CANNOT_CREATE_LOGGING_PATH if the directory cannot be created.
     */
    public static void configure(String logLevel, String logPath) throws ErrorException
    {
        // A null argument falls back to the current setting, so the check below judges the pair
        // that will actually be in effect. For example, configure(null, "logs") with LogLevel
        // already DEBUG creates the logs directory.
        String level = (null != logLevel) ? logLevel : SettingReader.readSetting(LOG_LEVEL_SETTING);
        String path = (null != logPath) ? logPath : SettingReader.readSetting(LOG_PATH_SETTING);

        // The directory is checked only when the level is not OFF and the path is not blank. With
        // level OFF or no path, nothing is created and nothing can fail.
        if ((LogLevel.OFF != LogLevel.getLogLevel(level)) && (null != path) && !path.trim().isEmpty())
        {
            File directory = new File(path.trim());
            // As FileHandler: only the last element of the path is created.
            if (!directory.isDirectory() && !directory.mkdir())
            {
                throw DSIDriver.s_DSIMessages.createGeneralException(
                    DSIMessageKey.CANNOT_CREATE_LOGGING_PATH.name(), path, ExceptionType.DEFAULT);
            }
        }
        // Settings are published only after the directory check passes, so a failing call changes
        // neither of them. A null argument leaves that setting as it was.
        if (null != logLevel)
        {
            SettingReader.setAdditionalSetting(LOG_LEVEL_SETTING, logLevel);
        }
        if (null != logPath)
        {
            SettingReader.setAdditionalSetting(LOG_PATH_SETTING, logPath);
        }
    }

    /**
     * Applies the LogLevel and LogPath settings of a connection, when given (keys compared
     * without case), as configure(String, String) does.
     *
     * @param settings The connection settings.
     * @throws ErrorException CANNOT_CREATE_LOGGING_PATH if the directory cannot be created.
     */
    public static void configure(ConnSettingRequestMap settings) throws ErrorException
    {
        Variant level = settings.getProperty(LOG_LEVEL_SETTING);
        Variant path = settings.getProperty(LOG_PATH_SETTING);
        // When neither key is present nothing is called, so a connection without log settings
        // never touches the directory or the shared settings.
        if ((null != level) || (null != path))
        {
            configure((null == level) ? null : level.getString(), (null == path) ? null : path.getString());
        }
    }

    @Override
    public synchronized LogLevel getLogLevel()
    {
        refresh();
        // The explicit level wins. With the setting at DEBUG and setLogLevel(ERROR), the result is
        // ERROR, and setLogLevel(null) goes back to following the setting.
        return (null != m_explicitLevel) ? m_explicitLevel : m_level;
    }

    @Override
    public synchronized void setLogLevel(LogLevel level)
    {
        m_explicitLevel = level;
        // This only ever opens a handler. Setting OFF keeps m_handler until a later refresh sees
        // changed settings. The directory used is the LogPath value from the last refresh.
        if ((null != level) && (LogLevel.OFF != level) && (null == m_handler))
        {
            m_handler = openHandler(m_pathSetting);
        }
    }

    @Override
    public synchronized Locale getLocale()
    {
        return m_locale;
    }

    @Override
    public synchronized void setLocale(Locale locale)
    {
        // A null locale resets to the JVM default instead of being stored.
        m_locale = (null == locale) ? Locale.getDefault() : locale;
    }

    @Override
    public boolean isEnabled()
    {
        // Going through getLogLevel means this check also triggers a refresh.
        return LogLevel.OFF != getLogLevel();
    }

    @Override
    public void logFunctionEntrance(String packageName, String className, String methodName)
    {
        log(LogLevel.TRACE, packageName, className, methodName, "+++++ enter +++++");
    }

    @Override
    public void logFatal(String packageName, String className, String methodName, String msg)
    {
        log(LogLevel.FATAL, packageName, className, methodName, msg);
    }

    @Override
    public void logError(String packageName, String className, String methodName, String msg)
    {
        log(LogLevel.ERROR, packageName, className, methodName, msg);
    }

    @Override
    public void logWarning(String packageName, String className, String methodName, String msg)
    {
        log(LogLevel.WARNING, packageName, className, methodName, msg);
    }

    @Override
    public void logInfo(String packageName, String className, String methodName, String msg)
    {
        log(LogLevel.INFO, packageName, className, methodName, msg);
    }

    @Override
    public void logDebug(String packageName, String className, String methodName, String msg)
    {
        log(LogLevel.DEBUG, packageName, className, methodName, msg);
    }

    @Override
    public void logTrace(String packageName, String className, String methodName, String msg)
    {
        log(LogLevel.TRACE, packageName, className, methodName, msg);
    }

    /**
     * Writes one line if the level is enabled.
     */
    private void log(LogLevel level, String packageName, String className, String methodName, String msg)
    {
        ILogHandler handler;
        synchronized (this)
        {
            // The level is read under this logger's lock, after a refresh. A line is dropped
            // silently when its level is not included or when there is no handler, either because
            // logging is off or because the file could not be opened.
            if (!getLogLevel().includes(level) || (null == m_handler))
            {
                return;
            }
            // The handler is copied out so that the formatting below runs without holding this
            // logger's lock.
            handler = m_handler;
        }

        StringBuilder line = new StringBuilder();
        // A new SimpleDateFormat is made for each line because that class is not thread-safe. The
        // level name is left-aligned in seven characters, so "INFO" is followed by three spaces.
        line.append(new SimpleDateFormat("MMM dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date()));
        line.append(' ').append(String.format("%-7s", level.name()));
        line.append(' ').append(Thread.currentThread().getId());
        line.append(' ');
        // A null or empty package is left out, so the line starts with "Cls.method: msg" and not
        // with a stray dot.
        if ((null != packageName) && !packageName.isEmpty())
        {
            line.append(packageName).append('.');
        }
        line.append(className).append('.').append(methodName).append(": ").append(msg);

        // Other loggers of the same file may write at the same moment, so locking the shared
        // handler keeps lines from interleaving. A write failure goes to System.err and is
        // swallowed, so logging never throws to the caller.
        synchronized (handler)
        {
            try
            {
                handler.writeLog(line.toString());
            }
            catch (Exception e)
            {
                System.err.println(m_logName + ": cannot write the log: " + e);
            }
        }
    }

    /**
     * Re-reads the LogLevel and LogPath settings and reopens the handler when they changed.
     */
    private synchronized void refresh()
    {
        String levelSetting = SettingReader.readSetting(LOG_LEVEL_SETTING);
        String pathSetting = SettingReader.readSetting(LOG_PATH_SETTING);
        // When the settings are unchanged the method returns early, so a normal call costs only
        // the two setting reads.
        if (m_configured && equal(levelSetting, m_levelSetting) && equal(pathSetting, m_pathSetting))
        {
            return;
        }
        m_configured = true;
        m_levelSetting = levelSetting;
        m_pathSetting = pathSetting;
        // m_level follows the setting even while an explicit level is set, so clearing the
        // explicit level later falls back to the current setting.
        m_level = LogLevel.getLogLevel(levelSetting);

        LogLevel effective = (null != m_explicitLevel) ? m_explicitLevel : m_level;
        // The old handler is dropped from this logger but not closed, because it stays in the
        // shared map for other loggers of the same file.
        m_handler = (LogLevel.OFF == effective) ? null : openHandler(pathSetting);
    }

    /**
     * Returns the shared handler of the log file in the given directory, opening it if needed.
     *
     * @return The handler, or null if the file cannot be opened (logging then stays off).
     */
    private ILogHandler openHandler(String directory)
    {
        // A blank or missing directory leaves the bare name, which resolves against the working
        // directory. The map key is the absolute path, so loggers with the same name and directory
        // get the same handler.
        String fileName = ((null == directory) || directory.trim().isEmpty())
            ? m_logName
            : directory.trim() + File.separator + m_logName;
        String key = new File(fileName).getAbsolutePath();

        synchronized (s_handlers)
        {
            ILogHandler handler = s_handlers.get(key);
            if (null == handler)
            {
                try
                {
                    // A failed open stores nothing in the map. The open is tried again when the
                    // settings change or when setLogLevel enables logging, and until then
                    // m_handler stays null and lines are dropped.
                    handler = new FileHandler(fileName);
                    s_handlers.put(key, handler);
                }
                catch (Exception e)
                {
                    System.err.println(m_logName + ": cannot open the log file " + fileName + ": " + e);
                    return null;
                }
            }
            return handler;
        }
    }

    private static boolean equal(String a, String b)
    {
        // Two null settings compare equal, so an unset setting that stays unset does not count as
        // a change.
        return (null == a) ? (null == b) : a.equals(b);
    }
}
