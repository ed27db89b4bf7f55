/*
 * Writes formatted log lines to a file, or to a PrintWriter supplied through the LogPrintWriter
 * setting, and rotates the file by size. The constructor splits the path and creates the
 * directory. prepareLogWriter then opens the file in append mode and reads the maxFileCount and
 * maxFileSize settings, and a count above 1 builds the list of rotation names. Each writeLog call
 * flushes its line; once the active file reaches the size limit it closes the file, shifts each
 * older file one index up and reopens index 0. A supplied writer skips reading the settings, so
 * rotation stays off.
 */
package com.brameto.dsi.core.impl;

import com.brameto.dsi.core.interfaces.ILogHandler;
import com.brameto.dsi.utilities.DSIMessageKey;
import com.brameto.support.SettingReader;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileHandler implements ILogHandler
{

    /**
     * Equals 20 * 1024 * 1024; it is used when maxFileSize is missing or unparsable, or has no k,
     * m or g unit.
     */
    private static final int DEFAULT_FILE_SIZE = 20971520; // 20 MB
    /**
     * Used when maxFileCount is missing, empty or negative.
     */
    private static final int DEFAULT_FILE_COUNT = 50;

    public static final String LOG_PRINT_WRITER_KEY = "LogPrintWriter";
    private static final String LOG_FILE_EXTENSION = ".log";
    private static final String EXTENSION_SEPARATOR = ".";
    /**
     * Applied with find, so the first digit run anywhere in the text counts; group 2 is empty when
     * no unit letter follows.
     */
    private static final Pattern FILE_SIZE_PATTERN = Pattern.compile("\\s*(\\d+)\\s*(k|g|m|)b?\\s*", Pattern.CASE_INSENSITIVE);

    /**
     * Its length is checked against m_maxFileSize after each write; closeFile sets it to null
     * until openFile runs.
     */
    private File m_currentLogFile;
    private String m_fileName;
    private boolean isRotationOn = false;
    private String m_logDirectory;
    private PrintWriter m_logWriter = null;
    private int m_maxFileSize;
    private int m_maxFileCount;
    /**
     * Index 0 is the active file and higher indexes hold older files; the list is built only when
     * maxFileCount is above 1.
     */
    private ArrayList<String> m_rotationFileNames;

    /**
     * Constructor which creates the log directory if needed and
     * initializes the log writer.
     *
     * @param filename
     * @throws Exception
     */
    public FileHandler(String filename) throws Exception
    {
        // Only the last separator splits the path, so the directory part may itself span several
        // levels.
        int separator = filename.lastIndexOf(File.separator);

        if (-1 != separator)
        {
            m_logDirectory = filename.substring(0, separator);
            m_fileName = filename.substring(separator + 1);

            this.createDirectory();
        }
        else
        {
            m_fileName = filename;
        }

        this.prepareLogWriter();
    }

    /**
     * Writes out the specified log line to the log.
     * 
     * @param formattedLine
     * @throws Exception
     */
    @Override
    public void writeLog(String formattedLine) throws Exception {
        m_logWriter.println(formattedLine);
        m_logWriter.flush();

        // A size of 0 (for example "0k") turns off the size check even when rotation is on.
        if (isRotationOn && (0 != m_maxFileSize))
        {
            // The flush above makes the length include the line just written.
            if (m_currentLogFile.length() >= m_maxFileSize)
            {
                // The writer is closed before files are renamed so the active file is released,
                // and openFile then creates a fresh index 0.
                closeFile();
                rotateLogFiles();
                openFile();
            }
        }
    }

    /**
     *
     * Create the directory to put the log file in
     *
     * @throws ErrorException if unable to create the directory
     */
    private void createDirectory() throws ErrorException
    {
        File directory = new File(m_logDirectory);
        if (!directory.exists())
        {
            // mkdir creates only the last level, so a missing parent directory makes it fail and
            // throw.
            if (!directory.mkdir())
            {
                throw DSIDriver.s_DSIMessages.createGeneralException(
                        DSIMessageKey.CANNOT_CREATE_LOGGING_PATH.name(), m_logDirectory,
                                ExceptionType.DEFAULT);
            }
        }
    }

    /**
     *
     * Convert maxFileSize to number of bytes
     *
     * @param inString file size string
     * @return maximal number of bytes
     */
    private int convertStringToMaxFileSize(String inString)
    {
        int maxBytes = DEFAULT_FILE_SIZE;

        if (null != inString && !inString.isEmpty())
        {
            Matcher fileSizeMatcher = FILE_SIZE_PATTERN.matcher(inString);

            // For "10M", 10 * 1048576 = 10485760. For "3g", 3 * 1073741824 = 3221225472 is clamped
            // to 2147483647. For "500", the empty unit makes suffixToMultiplier throw, and the
            // default is kept.
            if (fileSizeMatcher.find())
            {
                try
                {
                    // Group 1 is size and group 2 is units
                    maxBytes = (int) Math.min(Integer.valueOf(fileSizeMatcher.group(1)).longValue()
                            * suffixToMultiplier((fileSizeMatcher.group(2)).toLowerCase()), Integer.MAX_VALUE);
                }
                catch (NumberFormatException e)
                {
                    // m_logWriter is already set here because updateLoggingFileSettings runs only
                    // after the writer is created.
                    m_logWriter.println(e.getMessage());
                    m_logWriter.flush();
                }
            }
        }

        return maxBytes;
    }

    /**
     *
     * Convert maxFileCount to number of files
     *
     * @param inString file count string
     * @return maximal number of files
     */
    private int convertStringToMaxFileCount(String inString)
    {
        int fileCount;
        if (null != inString && !inString.isEmpty())
        {
            // Non-numeric text throws a NumberFormatException that is not caught here and
            // propagates out of the constructor; 0 is accepted and leaves rotation off.
            fileCount = Integer.valueOf(inString);
            if (fileCount < 0)
            {
                return DEFAULT_FILE_COUNT;
            }
        }
        else
        {
            return DEFAULT_FILE_COUNT;
        }
        return fileCount;
    }

    /**
     *
     * Close the log file and set currentLogFile to null if open
     *
     */
    private void closeFile()
    {
        if (isOpen())
        {
            // m_logWriter keeps the closed writer, so isOpen still returns true until openFile
            // replaces it.
            m_currentLogFile = null;
            if (null != m_logWriter)
            {
                m_logWriter.close();
            }
        }
    }

    /**
     *
     * Delete the oldest log file and shift the remaining files up by one index
     *
     * @throws IOException
     */
    private void deleteOldestFile() throws IOException
    {
        // With temp.log, temp.1.log and temp.2.log, temp.2.log is deleted, then temp.1.log becomes
        // temp.2.log and temp.log becomes temp.1.log; the delete result is ignored.
        String last = m_rotationFileNames.get(m_rotationFileNames.size() - 1);
        File file = new File(last);
        if (file.exists())
        {
            file.delete();
        }

        // start from the second to last file index and renaming from last to index = 0
        for (int i = m_rotationFileNames.size() - 2; i >= 0; i--)
        {
            File current = new File(m_rotationFileNames.get(i));
            if (current.exists())
            {
                File dest = new File(last);
                // A failed rename stops the shift, and files already moved stay at their new
                // names.
                if (!current.renameTo(dest))
                {
                    throw new IOException("cannot rename file: " + current.getName() + " to: " + last);
                }
            }
            last = m_rotationFileNames.get(i);
        }
    }

    /**
     *
     * Build the list of file names used for log rotation
     *
     */
    private ArrayList<String> initializeFileNamesForLogRotation(String logDirectory, String fileExt, int maxFileCount)
    {
        m_rotationFileNames = new ArrayList<String>();

        // The extension runs from the last dot and is removed from m_fileName, so app.txt yields
        // app.txt, app.1.txt and so on. With no dot, ".log" is appended, so index 0 differs from
        // the name the constructor opened.
        if (this.m_fileName.contains(EXTENSION_SEPARATOR))
        {
            fileExt = m_fileName.substring(this.m_fileName.lastIndexOf(EXTENSION_SEPARATOR),
                    m_fileName.length());
            m_fileName = m_fileName.substring(0, m_fileName.lastIndexOf(EXTENSION_SEPARATOR));
        }

        String pathPrefix = logDirectory == null ? "" : logDirectory + File.separator;

        // for example C:\temp\temp.log
        m_rotationFileNames.add(pathPrefix + this.m_fileName + fileExt);
        // maxFileCount counts every name, the active file included.
        for (int i = 1; i < maxFileCount; i++)
        {
            // the file name will be like: C:\temp\temp.1.log etc
            m_rotationFileNames.add(pathPrefix + this.m_fileName + EXTENSION_SEPARATOR + i + fileExt);
        }

        return m_rotationFileNames;
    }

    /**
     *
     * Check if the file has already opened
     *
     * @return
     */
    private boolean isOpen()
    {
        if (null == m_logWriter)
        {
            return false;
        }
        return true;
    }

    /**
     *
     * Open the log file
     *
     * @throws FileNotFoundException
     */
    private void openFile() throws FileNotFoundException
    {
        // create a new log file
        m_currentLogFile = new File(m_rotationFileNames.get(0));
        // Opened in append mode, but after a rotation the old index 0 has been renamed away, so
        // writing starts in a new file.
        FileOutputStream outStream = new FileOutputStream(m_rotationFileNames.get(0), true);
        m_logWriter = new PrintWriter(outStream);
    }

    /**
     *
     * Rotating log files
     *
     * @throws Exception
     */
    private void rotateLogFiles() throws Exception
    {
        // The assert runs only when assertions are enabled; with an empty list, deleteOldestFile
        // would call get(-1) and throw.
        assert !m_rotationFileNames.isEmpty();

        this.deleteOldestFile();
    }

    private void prepareLogWriter() throws Exception
    {
        // A supplied writer bypasses updateLoggingFileSettings, so rotation stays off and
        // m_currentLogFile stays null.
        m_logWriter = (PrintWriter)SettingReader.readAdditionalSetting(LOG_PRINT_WRITER_KEY);

        if (null == m_logWriter)
        {

            String fullFilename = m_logDirectory != null ?
                    m_logDirectory + File.separator + m_fileName
                    : m_fileName;

            if ((null != fullFilename) && (0 != fullFilename.length()))
            {
                FileOutputStream outStream = new FileOutputStream(fullFilename, true);
                m_logWriter = new PrintWriter(outStream);

                // This must follow the writer assignment, because size parsing may print errors to
                // m_logWriter.
                updateLoggingFileSettings();
            }
            else
            {
                throw new Exception("Failed to create log writer");
            }
        }
    }

    private Integer suffixToMultiplier(String sizeChar)
    {
        // The caller lowercases the unit, and an empty unit falls through to the exception.
        if (sizeChar.equals("g"))
        {
            return 1024 * 1024 * 1024;
        }
        else if (sizeChar.equals("m"))
        {
            return 1024 * 1024;
        }
        else if (sizeChar.equals("k"))
        {
            return 1024;
        }
        else
        {
            throw new NumberFormatException("Invalid file size unit.");
        }
    }

    private void updateLoggingFileSettings()
    {
        String fullFilename = m_logDirectory != null ?
                m_logDirectory + File.separator + m_fileName
                : m_fileName;

        m_currentLogFile = new File(fullFilename);

        m_maxFileCount = convertStringToMaxFileCount(SettingReader.readSetting("maxFileCount"));
        m_maxFileSize = convertStringToMaxFileSize(SettingReader.readSetting("maxFileSize"));

        // A count of 0 or 1 leaves rotation off, so the single file grows without a limit.
        if (1 < m_maxFileCount)
        {
            isRotationOn = true;
            m_rotationFileNames = initializeFileNamesForLogRotation(m_logDirectory, LOG_FILE_EXTENSION, m_maxFileCount);
        }
    }



}
