package com.brameto.dsi.core.impl;

import com.brameto.dsi.core.interfaces.ILogHandler;

import java.io.PrintWriter;

/**
 * An implementation of the ILogHandler API that writes formatted lines to the
 * stdout of the application.
 */
public class StreamHandler implements ILogHandler {

    /**
     * The PrintWriter to write log info to.
     */
    private final PrintWriter m_logWriter;

    /**
     * Default Constructor - Creates a new stream log handle.
     */
    public StreamHandler() {
        // A PrintWriter over System.out does not flush automatically, which is why writeLog
        // flushes after every line.
        m_logWriter = new PrintWriter(System.out);
    }

    /**
     * Writes the provided line to the log and flushes the data out.
     * 
     * @param formattedLine
     *            The preformatted log line to log.
     * @throws Exception
     *             Thrown if an error occurs.
     */
    @Override
    public void writeLog(String formattedLine) throws Exception {
        // Write the formatted line to stdout, and flush
        m_logWriter.println(formattedLine);
        // Each line is flushed immediately so that output is not held in the writer's buffer.
        m_logWriter.flush();
    }
}
