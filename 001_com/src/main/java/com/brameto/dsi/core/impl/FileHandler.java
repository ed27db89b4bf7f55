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

/**
 * An implementation of the ILogHandler API that writes formatted line to a
 * file.
 * <p>
 * The file target contains additional optional settings that a user may change
 * to bring about log rotation. For instance, The following settings are
 * supported for File target handler.
 * <p>
 * maxFileSize - The max size of the log file. This will support k, kb,
 * m, mb, g and gb to indicate kilobytes, megabytes and gigabytes.
 * <p>
 * maxFileCount - The maximum number of rotation files
 */
public class FileHandler implements ILogHandler {
    
    // 20 MB (in bytes).
    private static final int DEFAULT_FILE_SIZE = 10 * 2097152; 
    
    // 50 files
    private static final int DEFAULT_FILE_COUNT = 50; 
    
    /**
     * Setting key for a PrintWriter that, when present, receives the log
     * output instead of a file.
     */
    public static final String LOG_PRINT_WRITER_KEY = "LogPrintWriter";
    
    private static final String LOG_FILE_EXTENSION = ".log";
    
    private static final String EXTENSION_SEPARATOR = ".";
    
    /**
     * Uses find rather than a full match, so the first number, optional unit and optional "b"
     * found anywhere in the setting are used. For example, "5 MB" yields 5 and "M".
     */
    private static final Pattern FILE_SIZE_PATTERN = Pattern.compile
            ("\\s*(\\d+)\\s*(k|g|m|)b?\\s*", Pattern.CASE_INSENSITIVE);
    
    /**
     * Rotation as ArrayList for file names of current log and all its
     * supporting files.
     */
    private ArrayList<String> m_rotationFileNames;
    
    /**
     * Flag on current log rotation
     */
    private boolean isRotationOn = false;

    /**
     * Current log file
     */
    private File m_currentLogFile;

    /**
     * Log file.
     */
    private String m_fileName;

    /**
     * Log directory.
     */
    private String m_logDirectory;

    /**
     * Print writer.
     */
    private PrintWriter m_logWriter = null;
    
    /**
     * The log file max size
     */
    private int m_maxFileSize;
    
    /**
     * The log file max count
     */
    private int m_maxFileCount;

    /**
     * File Constructor - Creates a new log file with a given file path or file
     * name.
     * 
     * @param filename
     *            the target log file for the file handler.
     *            
     * @throws Exception
     *             The exception.
     */
    public FileHandler(String filename) throws Exception {
        // The directory and the file name are split at the last platform separator, so only the
        // final path segment becomes the log file name.
        int separator = filename.lastIndexOf(File.separator);

        // Set log directory
        m_logDirectory = -1 != separator ? filename.substring(0, separator) : ".";

        // Set log file name
        m_fileName = filename.substring(separator + 1);

        // If log directory is specified, then create it.
        if (-1 != separator) {
            // Create directory.
            createDirectory();
        }
        
        // The writer is opened only after the directory step, since opening a file stream inside a
        // directory that does not exist fails.
        prepareLogWriter();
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
        // Write the formatted line to the log file, and flush
        m_logWriter.println(formattedLine);
        // The flush must come before the size check so that the file length on disk already
        // includes this line.
        m_logWriter.flush();

        // The size check runs after the write, so a rotated file can exceed m_maxFileSize by up to
        // one line. A maximum size of zero turns rotation off even when several files are
        // configured.
        if (isRotationOn
                && 0 != m_maxFileSize
                && m_currentLogFile.length() >= m_maxFileSize) {

            // Close the current log file
            closeFile();

            // Backup current log and files
            rotateLogFiles();

            // Reopen a fresh current log file
            openFile();
        }
    }

    /**
     * Creates the required directory (if necessary), for the log file.
     * 
     * @throws ErrorException
     *             Thrown if the directory cannot be created.
     */
    private void createDirectory() throws ErrorException {
        File directory = new File(m_logDirectory);

        // Create logging directory.
        if (!directory.exists() && !directory.mkdir()) {
            // Only the last directory level is created, because mkdir does not create missing
            // parents.
            throw DSIDriver.s_DSIMessages.createGeneralException(
                    DSIMessageKey.CANNOT_CREATE_LOGGING_PATH.name(),
                    m_logDirectory,
                    ExceptionType.DEFAULT);
        }
    }
    
    /**
     * convert string, which contains suffix, to its matching number.
     * These are the only available suffixes.
     * 
     * "k"    Kilo
     * "m"    Mega
     * "g"    Giga
     * "b"    Optional
     * 
     * Appear after the number. Suffixes are case-insensitive.
     * 
     * @param inString
     *            User customized file size
     *            
     * @return The file size value. DEFAULT_FILE_SIZE if 
     * parameter is an empty string or a null object.
     */
    private int convertStringToMaxFileSize(String inString) {
        int maxBytes = DEFAULT_FILE_SIZE;

        // Only process values that are not null and not empty
        if (null != inString && !inString.isEmpty()) {

            Matcher fileSizeMatcher = FILE_SIZE_PATTERN.matcher(inString);

            // If nothing matches, the 20 MB default from DEFAULT_FILE_SIZE (10 * 2097152 =
            // 20971520 bytes) is kept.
            if (fileSizeMatcher.find()) {
                try {
                    // First group is digit part, second group has multiplier
                    maxBytes = (int) Math.min(Integer.MAX_VALUE,
                            (long) Integer.valueOf(fileSizeMatcher.group(1))
                            * suffixToMultiplier(fileSizeMatcher.group(2)
                                    .toLowerCase()));
                }
                catch (NumberFormatException e) {
                    // If the system fails to parse log file info
                    // return it through Log Writer
                    m_logWriter.println(e.getMessage());
                    // A parse failure is written to the log itself instead of being thrown, and
                    // the default size stays in place.
                    m_logWriter.flush();
                }
            }
        }
        return maxBytes;
    }
    
    /**
     * Private helper method to convert string, which contains file count, to
     * its matching number.
     * 
     * @param inString
     *            User customized file count
     *            
     * @return The file count value. DEFAULT_FILE_COUNT if 
     * parameter is an empty string, a null object or negative.
     */
    private int convertStringToMaxFileCount(String inString) {
        int fileCount = DEFAULT_FILE_COUNT;
        
        if (null != inString && !inString.isEmpty()) {
            // Non-numeric text throws NumberFormatException to the caller. Zero is kept, and like
            // a count of one it leaves rotation off.
            fileCount = Integer.valueOf(inString);
            if (fileCount < 0) {
                fileCount = DEFAULT_FILE_COUNT;
            }
        }
        return fileCount;
    }

    /**
     * Close the currently opened log file.
     */
    private void closeFile() {
        if (isOpen()) {
            m_currentLogFile = null;

            if (null != m_logWriter) {
                // Close the stream.
                m_logWriter.close();
            }
        }
    }

    /**
     * Deletes the oldest existing log file and shifts the remaining files
     * one position down the rotation list.
     * 
     * @throws IOException
     *             On failed log rotation.
     */
    private void deleteOldestFile() throws IOException {

        // The last list entry is the oldest file. It is deleted first so that the next-oldest file
        // can be renamed into its slot.
        String last = m_rotationFileNames.get(m_rotationFileNames.size() - 1);
        File file = new File(last);

        if (file.exists()) {
            file.delete();
        }

        // Iterate through all other files and rename them
        for (int i = m_rotationFileNames.size() - 2; i >= 0; i--) {
            File current = new File(m_rotationFileNames.get(i));

            // Rename the file
            if (current.exists()) {
                File dest = new File(last);

                if (!current.renameTo(dest)) {
                    // Throw IO Exception to indicate rotation failed.
                    throw new IOException("cannot rename file: "
                            + current.getName() + " to: " + last);
                }
            }
            // The name just vacated becomes the target for the next, newer file.
            last = m_rotationFileNames.get(i);
        }
    }
    
    /**
     * Private helper function to add full log file name to a string array.
     * 
     * @param logDirectory
     *            The directory of user specified log file.
     * @param fileExt
     *            The file extension of user specified log file.
     * @param maxFileCount
     *            The max file count. File name strings need to be generated
     *            per file count
     * @return The generated recycle log file names.
     */
    private ArrayList<String> initializeFileNamesForLogRotation(
            String logDirectory, String fileExt, int maxFileCount) {

        m_rotationFileNames = new ArrayList<>();
        
        // A user-supplied extension replaces the default ".log", and m_fileName loses its
        // extension here. This changes m_fileName for every later use.
        if (m_fileName.contains(EXTENSION_SEPARATOR)) {
            // If user appends file extension when specifying 
            // the file output, we should use their extension only.
            fileExt = m_fileName.substring(m_fileName.lastIndexOf(EXTENSION_SEPARATOR), 
                    m_fileName.length());
            
            // reset m_filename to raw log name without extension.
            m_fileName = m_fileName.substring(0, 
                    m_fileName.lastIndexOf(EXTENSION_SEPARATOR)); 
        }

        m_rotationFileNames.add(logDirectory + File.separator + m_fileName + fileExt);
        
        for (int i = 1; i < maxFileCount; i++) {
            // For example, "app.txt" with a count of 3 gives dir/app.txt, dir/app.1.txt and
            // dir/app.2.txt. Index 0 is always the live file, and higher indices are older.
            m_rotationFileNames.add(logDirectory + File.separator + m_fileName 
                    + EXTENSION_SEPARATOR + i + fileExt);
        }
        
        return m_rotationFileNames;
    }

    /**
     * Check the status of the log handle.
     * 
     * @return true iff the log handle is open.
     */
    private boolean isOpen() {
        return (null != m_logWriter);
    }

    /**
     * Open a new writable file for log writing.
     * 
     * @throws FileNotFoundException
     *             If the file cannot be opened.
     */
    private void openFile() throws FileNotFoundException {

        // Open a handle to the current log file
        m_currentLogFile = new File(m_rotationFileNames.get(0));
        
        // The stream opens in append mode, so if the name already exists, its content is kept
        // rather than truncated.
        FileOutputStream outStream = new FileOutputStream(
                m_rotationFileNames.get(0), true);
        m_logWriter = new PrintWriter(outStream);
    }

    /**
     * Rotate the log files by deleting the oldest log in the series and
     * renaming each remaining log to the next number.
     * <p>
     * E.g. test.log, test.1.log ... test.n.log, test.log being the newest,
     * and test.n.log being the oldest.
     * 
     * @throws Exception
     *             On log rotation failure.
     */
    private void rotateLogFiles() throws Exception {
        // The list holds at least two names whenever rotation is on, because it is built only when
        // the count is greater than one.
        assert (!m_rotationFileNames.isEmpty());

        // This will rotate the files as we go
        deleteOldestFile();
    }

    /**
     * PrepareLogWriter - Obtains a print writer in order to write log info
     * 
     * @throws Exception
     *             If the log writer cannot be obtained or created.
     */
    private void prepareLogWriter() throws Exception {
        // Read the possible log print writer
        m_logWriter = (PrintWriter) SettingReader
                .readAdditionalSetting(LOG_PRINT_WRITER_KEY);

        // If an override writer is not found, prepare a file writer
        if (null == m_logWriter) {

            // The writer opens the name as given, extension included. The rotation list built
            // later reuses this same path as index 0.
            String fullFilename = m_logDirectory + File.separator + m_fileName;

            if (null != fullFilename && 0 != fullFilename.length()) {
                // Open a handle to the log file
                FileOutputStream outStream = new FileOutputStream(
                        fullFilename, true);
                m_logWriter = new PrintWriter(outStream);
            } else {
                throw new Exception("Failed to create log writer");
            }
            
            // Rotation settings are read only for the file writer. An override PrintWriter from
            // LOG_PRINT_WRITER_KEY never rotates.
            updateLoggingFileSettings();
        }
    }

    /**
     * Private helper method to translate suffix input string into its
     * equivalent number. These are the only available suffixes.
     * 
     * "k"    multiply by 2 to the power of 10
     * "m"    multiply by 2 to the power of 20
     * "g"    multiply by 2 to the power of 30
     * 
     * Any other suffix causes a NumberFormatException, which the
     * calling method catches.
     * 
     * @param sizeChar
     *            "k", "m" or "g" which means Kilo, Mega and Giga.
     *            
     * @return The multiplier of input suffix string.
     */
    private Integer suffixToMultiplier(String sizeChar) {

        // The multipliers are powers of two: 2 << 29 = 1073741824, 2 << 19 = 1048576 and 2 << 9 =
        // 1024.
        if (sizeChar.equals("g")) {
            return 2 << 29;
        }

        if (sizeChar.equals("m")) {
            return 2 << 19;
        }

        if (sizeChar.equals("k")) {
            return 2 << 9;
        }
        
        // No matching suffix string found, throw an exception
        // Calling method should catch this exception
        throw new NumberFormatException("Invalid file size unit.");
    }
    
    /**
     * Private helper method to read the file count and file size settings
     * and set up log rotation.
     */
    private void updateLoggingFileSettings() {

        // The current file is tracked so that writeLog can compare its on-disk length against
        // m_maxFileSize.
        m_currentLogFile = new File(m_logDirectory + File.separator
                + m_fileName);

        m_maxFileCount = convertStringToMaxFileCount(SettingReader.readSetting("maxFileCount"));
        
        m_maxFileSize = convertStringToMaxFileSize(SettingReader.readSetting("maxFileSize"));

        // If user only specify one file, log rotation will not be turned on
        if (1 < m_maxFileCount) {
            // Rotation needs at least two names, one live file plus one backup to shift into.
            isRotationOn = true;

            m_rotationFileNames = initializeFileNamesForLogRotation(
                    m_logDirectory, LOG_FILE_EXTENSION, m_maxFileCount);
        }
    }
}
