/*
 * Builds ErrorExceptions for one component. Each public overload forwards its key, optional
 * parameters, cause and ExceptionType to the private create. create picks a GeneralException
 * constructor by whether parameters were given and stamps in the component id fixed at
 * construction. JDBCExceptionConverter later reads the ExceptionType set here to choose the
 * SQLException family.
 */
package com.brameto.support.exceptions;

/**
 * Creates the {@link ErrorException}s of one component from message keys.
 * <p>
 * The exceptions carry the component id, so their messages are loaded from the message bundle the
 * component registered. Their diagnostic state is DIAG_GENERAL_ERROR.
 */
public class ExceptionBuilder
{
    /** The id of the component. */
    private final int m_componentId;

    /**
     * @param componentId the id of the component whose message bundle holds the keys.
     */
    public ExceptionBuilder(int componentId)
    {
        m_componentId = componentId;
    }

    /**
     * @return the id of the component.
     */
    public int getComponentId()
    {
        return m_componentId;
    }

    public ErrorException createGeneralException(String key)
    {
        return create(key, null, null, null);
    }

    public ErrorException createGeneralException(String key, Throwable cause)
    {
        return create(key, null, cause, null);
    }

    public ErrorException createGeneralException(String key, ExceptionType type)
    {
        return create(key, null, null, type);
    }

    public ErrorException createGeneralException(String key, String param)
    {
        // The single parameter is wrapped in a one-element array, so even a null param takes the
        // parameter-carrying constructor in create.
        return create(key, new String[] { param }, null, null);
    }

    public ErrorException createGeneralException(String key, String param, Throwable cause)
    {
        return create(key, new String[] { param }, cause, null);
    }

    public ErrorException createGeneralException(String key, String param, ExceptionType type)
    {
        return create(key, new String[] { param }, null, type);
    }

    public ErrorException createGeneralException(String key, String[] params)
    {
        return create(key, params, null, null);
    }

    public ErrorException createGeneralException(String key, String[] params, Throwable cause)
    {
        return create(key, params, cause, null);
    }

    public ErrorException createGeneralException(
        String key,
        String[] params,
        ExceptionType type)
    {
        return create(key, params, null, type);
    }

    private ErrorException create(
        String key,
        String[] params,
        Throwable cause,
        ExceptionType type)
    {
        // A null params array selects the constructor without parameters; any non-null array,
        // including an empty one, selects the one with them.
        ErrorException exception = (null == params)
            ? new GeneralException(m_componentId, key, cause)
            : new GeneralException(m_componentId, key, params, cause);
        // The type is set after construction and may be null; JDBCExceptionConverter treats a null
        // type as DEFAULT, which gives a plain SQLException.
        exception.setExceptionType(type);
        return exception;
    }
}
