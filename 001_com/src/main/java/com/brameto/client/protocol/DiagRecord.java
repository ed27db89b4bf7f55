package com.brameto.client.protocol;

import com.brameto.support.IWarningListener;
import com.brameto.support.Warning;
import com.brameto.support.WarningCode;
import com.brameto.support.exceptions.DiagState;
import com.brameto.support.exceptions.ErrorException;

/**
 * Class to hold information about a diagnostic record that was received from
 * the server.
 */
public class DiagRecord
{
    /** The row of the diagnostic. */
    public final long m_row;

    /** The column of the diagnostic. */
    public final int m_column;

    /** The native error code. */
    public final int m_nativeErrorCode;

    /** The associated sql state. */
    public final DiagState m_diagState;

    /** The diagnostic message. */
    public final String m_message;

    /** Whether this record represents an error condition. */
    public final boolean m_isError;

    /**
     * Create a new instance of DiagRecord.
     *
     * @param in_row the row where the warning occurred.
     * @param in_column the column where the warning occurred.
     * @param in_nativeErrorCode the database native error code.
     * @param in_sqlState the SQL State associated with the result.
     * @param in_message the diagnostic message associated with the error.
     * @param in_isError whether or not the info message represents an error condition.
     */
    public DiagRecord(long in_row,
                      int in_column,
                      int in_nativeErrorCode,
                      String in_sqlState,
                      String in_message,
                      boolean in_isError)
    {
        // The row and column locate the diagnostic, and both are handed to the listener with every
        // posted warning.
        m_row = in_row;
        m_column = in_column;
        m_nativeErrorCode = in_nativeErrorCode;
        // The SQL state text is turned into a DiagState here, once, so that every exception and
        // warning built from this record shares it.
        m_diagState = DiagState.getDiagStateFromString(in_sqlState);
        m_message = in_message;
        m_isError = in_isError;
    }

    /**
     * Generates and returns an ErrorException based on this DiagRecord.
     *
     * @return the generated exception.
     */
    public ErrorException generateException()
    {
        return new ErrorException(m_diagState,
                                  m_message,
                                  m_nativeErrorCode);
    }

    /**
     * Posts a warning to the given IWarningListener listener.
     *
     * @param listener the IWarningListener to post warnings to.
     */
    public void postWarning(IWarningListener listener)
    {
        // Always posts with GENERAL_WARNING, whatever the SQL state is, and it is called for error
        // records too. A null listener causes a NullPointerException.
        listener.postWarning(new Warning(WarningCode.GENERAL_WARNING,
            m_message,
            m_nativeErrorCode,
            m_row,
            m_column));
    }
}
