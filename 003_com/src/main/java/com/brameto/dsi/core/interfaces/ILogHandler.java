package com.brameto.dsi.core.interfaces;

/**
 * A sink for formatted log lines (a file, a console stream...).
 */
public interface ILogHandler
{
    /**
     * Writes one formatted line to the log.
     *
     * @param formattedLine The line to write.
     * @throws Exception If the line cannot be written.
     */
    void writeLog(String formattedLine) throws Exception;
}
