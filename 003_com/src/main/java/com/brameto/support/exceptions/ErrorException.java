/*
 * Builds the SDK's checked error from either a message key or ready-made text. All public
 * constructors funnel into one private constructor, and the custom-SQLSTATE forms also look up the
 * DiagState that matches the string. A keyed error has no text until loadMessage runs against a
 * message source; before that, getMessage and getLocalizedMessage give the key and its parameters.
 * Loading may also replace the native error code with a number found in parentheses in the text.
 * Callers that need the real code should load first, or use the getNativeErrorCode overload that
 * does so. The exception type stays settable so subclasses can choose their SQLException family
 * after construction.
 */
package com.brameto.support.exceptions;

import com.brameto.support.IMessageSource;

import java.util.Locale;

/**
 * Root checked error of the SDK.
 * <p>
 * An ErrorException carries a diagnostic state (or a custom SQLSTATE), a native error code, the
 * row and column it applies to (-1 when none) and either a preformatted message or a message key
 * with its parameters and the id of the component whose message bundle holds the key. A keyed
 * message is resolved through an {@link IMessageSource} by {@link #loadMessage(IMessageSource,
 * Locale)}; until then the message is the key followed by its parameters.
 */
public class ErrorException extends Exception
{
    private static final long serialVersionUID = 2346158738261440195L;

    /** Row or column value meaning "not tied to a row or column". */
    protected static final int NON_ROW_COLUMN_SPECIFIC_ERROR = -1;

    /** The diagnostic state. */
    private final DiagState m_diagState;

    /** The custom SQLSTATE; null when the state comes from m_diagState. */
    private final String m_customState;

    /** The id of the component whose message bundle holds m_messageKey. */
    private final int m_componentId;

    /** The message key; null for a preformatted message. */
    private final String m_messageKey;

    /** The message parameters; null if none. */
    private final String[] m_messageParams;

    /** The row number the error applies to, -1 if none. */
    private final long m_rowNumber;

    /** The column number the error applies to, -1 if none. */
    private final int m_columnNumber;

    /** The native error code. */
    private int m_nativeErrorCode;

    /** The message: preformatted, or loaded from the message source; null if not loaded yet. */
    private String m_message;

    /** The SQLException family the error is reported as. */
    private ExceptionType m_exceptionType = ExceptionType.DEFAULT;

    /** Creates an exception with a keyed message (diagnostic state). */
    public ErrorException(DiagState diagState, int componentId, String msgKey)
    {
        // Keyed forms pass true, a native code of 0 and -1 for row and column, the same value as
        // NON_ROW_COLUMN_SPECIFIC_ERROR. A real code may come later from the loaded text.
        this(true, diagState, null, componentId, msgKey, null, -1, -1, 0, null);
    }

    /** Creates an exception with a keyed message (diagnostic state). */
    public ErrorException(DiagState diagState, int componentId, String msgKey, Throwable cause)
    {
        this(true, diagState, null, componentId, msgKey, null, -1, -1, 0, cause);
    }

    /** Creates an exception with a keyed message (diagnostic state). */
    public ErrorException(DiagState diagState, int componentId, String msgKey, String[] msgParams)
    {
        this(true, diagState, null, componentId, msgKey, msgParams, -1, -1, 0, null);
    }

    /** Creates an exception with a keyed message (diagnostic state). */
    public ErrorException(DiagState diagState, int componentId, String msgKey, String[] msgParams, Throwable cause)
    {
        this(true, diagState, null, componentId, msgKey, msgParams, -1, -1, 0, cause);
    }

    /** Creates an exception with a keyed message (diagnostic state). */
    public ErrorException(DiagState diagState, int componentId, String msgKey, long rowNumber, int columnNumber)
    {
        this(true, diagState, null, componentId, msgKey, null, rowNumber, columnNumber, 0, null);
    }

    /** Creates an exception with a keyed message (diagnostic state). */
    public ErrorException(DiagState diagState, int componentId, String msgKey, long rowNumber, int columnNumber, Throwable cause)
    {
        this(true, diagState, null, componentId, msgKey, null, rowNumber, columnNumber, 0, cause);
    }

    /** Creates an exception with a keyed message (diagnostic state). */
    public ErrorException(DiagState diagState, int componentId, String msgKey, String[] msgParams, long rowNumber, int columnNumber)
    {
        this(true, diagState, null, componentId, msgKey, msgParams, rowNumber, columnNumber, 0, null);
    }

    /** Creates an exception with a keyed message (diagnostic state). */
    public ErrorException(DiagState diagState, int componentId, String msgKey, String[] msgParams, long rowNumber, int columnNumber, Throwable cause)
    {
        this(true, diagState, null, componentId, msgKey, msgParams, rowNumber, columnNumber, 0, cause);
    }

    /** Creates an exception with a keyed message (custom SQLSTATE). */
    public ErrorException(String customState, int componentId, String msgKey)
    {
        // The custom string is kept exactly as given for getSqlState, while its DiagState is
        // looked up. "42000" gives DIAG_SYNTAX_ERR_OR_ACCESS_VIOLATION; an unlisted "01S02" gives
        // DIAG_GENERAL_ERROR.
        this(true, DiagState.getDiagStateFromString(customState), customState, componentId, msgKey, null, -1, -1, 0, null);
    }

    /** Creates an exception with a keyed message (custom SQLSTATE). */
    public ErrorException(String customState, int componentId, String msgKey, Throwable cause)
    {
        this(true, DiagState.getDiagStateFromString(customState), customState, componentId, msgKey, null, -1, -1, 0, cause);
    }

    /** Creates an exception with a keyed message (custom SQLSTATE). */
    public ErrorException(String customState, int componentId, String msgKey, String[] msgParams)
    {
        this(true, DiagState.getDiagStateFromString(customState), customState, componentId, msgKey, msgParams, -1, -1, 0, null);
    }

    /** Creates an exception with a keyed message (custom SQLSTATE). */
    public ErrorException(String customState, int componentId, String msgKey, String[] msgParams, Throwable cause)
    {
        this(true, DiagState.getDiagStateFromString(customState), customState, componentId, msgKey, msgParams, -1, -1, 0, cause);
    }

    /** Creates an exception with a keyed message (custom SQLSTATE). */
    public ErrorException(String customState, int componentId, String msgKey, long rowNumber, int columnNumber)
    {
        this(true, DiagState.getDiagStateFromString(customState), customState, componentId, msgKey, null, rowNumber, columnNumber, 0, null);
    }

    /** Creates an exception with a keyed message (custom SQLSTATE). */
    public ErrorException(String customState, int componentId, String msgKey, long rowNumber, int columnNumber, Throwable cause)
    {
        this(true, DiagState.getDiagStateFromString(customState), customState, componentId, msgKey, null, rowNumber, columnNumber, 0, cause);
    }

    /** Creates an exception with a keyed message (custom SQLSTATE). */
    public ErrorException(String customState, int componentId, String msgKey, String[] msgParams, long rowNumber, int columnNumber)
    {
        this(true, DiagState.getDiagStateFromString(customState), customState, componentId, msgKey, msgParams, rowNumber, columnNumber, 0, null);
    }

    /** Creates an exception with a keyed message (custom SQLSTATE). */
    public ErrorException(String customState, int componentId, String msgKey, String[] msgParams, long rowNumber, int columnNumber, Throwable cause)
    {
        this(true, DiagState.getDiagStateFromString(customState), customState, componentId, msgKey, msgParams, rowNumber, columnNumber, 0, cause);
    }

    /** Creates an exception with a preformatted message (diagnostic state). */
    public ErrorException(DiagState diagState, String message, int nativeErrorCode)
    {
        // Preformatted forms pass false and component id 0, because no message bundle is
        // consulted. The text becomes the message at once.
        this(false, diagState, null, 0, message, null, -1, -1, nativeErrorCode, null);
    }

    /** Creates an exception with a preformatted message (diagnostic state). */
    public ErrorException(DiagState diagState, String message, int nativeErrorCode, long rowNumber, int columnNumber)
    {
        this(false, diagState, null, 0, message, null, rowNumber, columnNumber, nativeErrorCode, null);
    }

    /** Creates an exception with a preformatted message (diagnostic state). */
    public ErrorException(DiagState diagState, String message, int nativeErrorCode, long rowNumber, int columnNumber, Throwable cause)
    {
        this(false, diagState, null, 0, message, null, rowNumber, columnNumber, nativeErrorCode, cause);
    }

    /** Creates an exception with a preformatted message (custom SQLSTATE). */
    public ErrorException(String customState, String message, int nativeErrorCode)
    {
        this(false, DiagState.getDiagStateFromString(customState), customState, 0, message, null, -1, -1, nativeErrorCode, null);
    }

    /** Creates an exception with a preformatted message (custom SQLSTATE). */
    public ErrorException(String customState, String message, int nativeErrorCode, long rowNumber, int columnNumber)
    {
        this(false, DiagState.getDiagStateFromString(customState), customState, 0, message, null, rowNumber, columnNumber, nativeErrorCode, null);
    }

    /** Creates an exception with a preformatted message (custom SQLSTATE). */
    public ErrorException(String customState, String message, int nativeErrorCode, long rowNumber, int columnNumber, Throwable cause)
    {
        this(false, DiagState.getDiagStateFromString(customState), customState, 0, message, null, rowNumber, columnNumber, nativeErrorCode, cause);
    }

    /**
     * Sets every field: a keyed message (text is the message key, resolved later) or a
     * preformatted one (text is the message).
     */
    private ErrorException(
        boolean keyed,
        DiagState diagState,
        String customState,
        int componentId,
        String text,
        String[] msgParams,
        long rowNumber,
        int columnNumber,
        int nativeErrorCode,
        Throwable cause)
    {
        // The Throwable detail is the key or the text, and a null key becomes an empty string.
        // getMessage and getLocalizedMessage are overridden, so this detail is not what callers
        // see.
        super((keyed && (null == text)) ? "" : text);
        // initCause may be called only once. Skipping it for a null cause leaves the cause unset,
        // so it can still be set later.
        if (null != cause)
        {
            initCause(cause);
        }
        m_diagState = diagState;
        m_customState = customState;
        m_componentId = componentId;
        // A keyed exception stores the text as its key and leaves m_message null until loadMessage
        // runs. A preformatted one has no key, which is what hasPreformattedMessage tests.
        m_messageKey = keyed ? text : null;
        m_messageParams = msgParams;
        m_rowNumber = rowNumber;
        m_columnNumber = columnNumber;
        m_nativeErrorCode = nativeErrorCode;
        // A null preformatted text becomes "". Otherwise it would look like an unloaded keyed
        // message, and getMessage would return the null key.
        m_message = keyed ? null : ((null == text) ? "" : text);
    }

    /**
     * @return the diagnostic state; for a custom SQLSTATE, the state matching it
     *         (DIAG_GENERAL_ERROR if none).
     */
    public DiagState getDiagState()
    {
        return m_diagState;
    }

    /**
     * @return the SQLSTATE: the custom one, or the one of the diagnostic state.
     */
    public String getSqlState()
    {
        // A custom state wins even when it matches no DiagState. An error built with "01S02"
        // reports "01S02", though getDiagState gives DIAG_GENERAL_ERROR.
        return (null != m_customState) ? m_customState : m_diagState.getSqlState();
    }

    /**
     * @return the custom SQLSTATE, or null if the state comes from a DiagState.
     */
    public String getCustomState()
    {
        return m_customState;
    }

    /**
     * @return the id of the component whose message bundle holds the message key.
     */
    public int getComponentId()
    {
        return m_componentId;
    }

    /**
     * @return the message key; null for a preformatted message.
     */
    public String getMessageKey()
    {
        return m_messageKey;
    }

    /**
     * @return the message parameters; null if none.
     */
    public String[] getMessageParams()
    {
        // A copy is returned, so edits to the result do not change the parameters used when the
        // message is loaded.
        return (null == m_messageParams) ? null : m_messageParams.clone();
    }

    /**
     * @return the row number the error applies to, -1 if none.
     */
    public long getRowNumber()
    {
        return m_rowNumber;
    }

    /**
     * @return the column number the error applies to, -1 if none.
     */
    public int getColumnNumber()
    {
        return m_columnNumber;
    }

    /**
     * @return the SQLException family the error is reported as.
     */
    public ExceptionType getExceptionType()
    {
        return m_exceptionType;
    }

    /**
     * Sets the SQLException family the error is reported as.
     *
     * @param exceptionType the family; null means DEFAULT.
     */
    public void setExceptionType(ExceptionType exceptionType)
    {
        // Null falls back to DEFAULT, so getExceptionType never returns null.
        m_exceptionType = (null == exceptionType) ? ExceptionType.DEFAULT : exceptionType;
    }

    /**
     * @return true if the message was given preformatted (no message key).
     */
    public boolean hasPreformattedMessage()
    {
        // Only the key tells the two kinds apart; a preformatted message may still be empty.
        return null == m_messageKey;
    }

    /**
     * @return the native error code.
     */
    public int getNativeErrorCode()
    {
        return m_nativeErrorCode;
    }

    /**
     * Returns the native error code, loading the keyed message first when a message source is
     * given and the message is not loaded yet.
     *
     * @param msgSource the message source, may be null.
     * @param locale the locale, may be null.
     * @return the native error code.
     */
    public int getNativeErrorCode(IMessageSource msgSource, Locale locale)
    {
        // m_message is null only for a keyed error that has not been loaded, so preformatted
        // errors never load here. Without a source, the stored code is returned: 0 for a keyed
        // error that has never been loaded.
        if ((null == m_message) && (null != msgSource))
        {
            loadMessage(msgSource, locale);
        }
        return m_nativeErrorCode;
    }

    /**
     * Resolves the keyed message through a message source. A preformatted message is kept.
     * When the loaded text holds a number in parentheses, e.g. "(10100)", that number becomes the
     * native error code.
     *
     * @param msgSource the message source.
     * @param locale the locale of the message; null for the default locale.
     */
    public void loadMessage(IMessageSource msgSource, Locale locale)
    {
        // Preformatted text or a missing source leaves the message and code unchanged. A later
        // call with a source loads again and may overwrite both, for example in another locale.
        if (hasPreformattedMessage() || (null == msgSource))
        {
            return;
        }

        // Null parameters become an empty array, so the source always receives a non-null
        // parameter list.
        Object[] params = (null == m_messageParams) ? new Object[0] : m_messageParams;
        m_message = msgSource.loadMessage(locale, m_componentId, m_messageKey, params);

        // Only the first '(' and the first ')' are used. "Error (10100) here" sets the code to
        // 10100, while "x (abc) (10100)" keeps the old code, because "abc" is not a number and the
        // later pair is not tried.
        int open = m_message.indexOf('(');
        int close = m_message.indexOf(')');
        // A ')' before the first '(' skips the parse, as in "a) (5)", and the code stays
        // unchanged.
        if ((-1 != open) && (open < close))
        {
            try
            {
                m_nativeErrorCode = Integer.parseInt(m_message.substring(open + 1, close));
            }
            catch (NumberFormatException e)
            {
                // Not a code: keep the current one.
            }
        }
    }

    /**
     * @return the message: the preformatted or loaded text, otherwise the key with its
     *         parameters.
     */
    @Override
    public String getMessage()
    {
        // Loaded or preformatted text takes priority over the key form.
        if (null != m_message)
        {
            return m_message;
        }
        if (null == m_messageParams || 0 == m_messageParams.length)
        {
            // With no parameters the bare key is returned. It is null only if a keyed constructor
            // was given a null key.
            return m_messageKey;
        }
        // Parameters follow the key after a colon, each after one space: key K with parameters "a"
        // and "b" reads "K: a b".
        StringBuilder text = new StringBuilder(m_messageKey).append(':');
        for (String param : m_messageParams)
        {
            text.append(' ').append(param);
        }
        return text.toString();
    }

    @Override
    public String getLocalizedMessage()
    {
        // Delegating keeps the localized form equal to getMessage, so both show the loaded text,
        // or the key form before loading. Throwable.toString uses this method, so it follows the
        // same rule.
        return getMessage();
    }
}
