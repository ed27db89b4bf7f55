/*
 * Converts exceptions into java.sql.SQLExceptions for the JDBC layer, with toSQLException as the
 * entry point. An SQLException passes through unchanged. An ErrorException first loads its keyed
 * message from the warning listener's message source and locale; fromErrorException then picks a
 * subclass from the exception's class or, through typeOf, from its ExceptionType, and the
 * createSQLException override builds that subclass. Every converted result gets the original
 * exception as its cause and takes its stack trace, so reports point at where the original was
 * thrown.
 */
package com.brameto.support.exceptions;

import com.brameto.dsi.exceptions.InputOutputException;
import com.brameto.dsi.exceptions.InvalidArgumentException;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.support.IMessageSource;
import com.brameto.support.IWarningListener;

import java.sql.ClientInfoStatus;
import java.sql.SQLClientInfoException;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLNonTransientException;
import java.sql.SQLRecoverableException;
import java.sql.SQLSyntaxErrorException;
import java.sql.SQLTimeoutException;
import java.sql.SQLTransactionRollbackException;
import java.sql.SQLTransientConnectionException;
import java.sql.SQLTransientException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The ExceptionConverter of the SDK: turns the SDK's exceptions into java.sql.SQLExceptions.
 * <p>
 * Register it once with {@code ExceptionConverter.setInstance(new JDBCExceptionConverter())}
 * before any JDBC object is used.
 * <p>
 * An {@link ErrorException} keeps its SQLSTATE and native error code; its keyed message is loaded
 * through the message source and locale of the warning listener. The SQLException family follows
 * the exception's class (e.g. SyntaxErrorException gives SQLSyntaxErrorException) or its
 * {@link ExceptionType}; a ClientInfoException gives an SQLClientInfoException with its failed
 * properties. An SQLException is returned as it is; any other exception becomes an SQLException
 * with SQLSTATE HY000 and the exception as its cause.
 */
public class JDBCExceptionConverter extends ExceptionConverter
{
    /** SQLSTATE of general errors. */
    private static final String GENERAL_ERROR_STATE = DiagState.DIAG_GENERAL_ERROR.getSqlState();

    @Override
    public SQLException toSQLException(Exception exception, IWarningListener warningListener)
    {
        // An SQLException is returned untouched: no message is loaded, and its own cause and stack
        // trace are kept.
        if (exception instanceof SQLException)
        {
            return (SQLException) exception;
        }

        // With no warning listener, both message source and locale stay null and are still passed
        // to loadMessage for an ErrorException.
        IMessageSource messageSource =
            (null == warningListener) ? null : warningListener.getMessageSource();
        Locale locale = (null == warningListener) ? null : warningListener.getLocale();

        SQLException result;
        if (exception instanceof ErrorException)
        {
            ErrorException error = (ErrorException) exception;
            error.loadMessage(messageSource, locale);
            result = fromErrorException(error);
        }
        else
        {
            // These other exception kinds load their message only when a message source exists;
            // otherwise their existing message is used as it is.
            if ((exception instanceof InputOutputException) && (null != messageSource))
            {
                ((InputOutputException) exception).loadMessage(messageSource, locale);
            }
            else if ((exception instanceof InvalidArgumentException) && (null != messageSource))
            {
                ((InvalidArgumentException) exception).loadMessage(messageSource, locale);
            }
            // A null message falls back to the class name, so this SQLException never carries a
            // null message; the SQLSTATE is the general-error state and the native code is 0.
            String message = exception.getLocalizedMessage();
            result = new SQLException(
                (null == message) ? exception.getClass().getName() : message,
                GENERAL_ERROR_STATE,
                0);
        }

        // Every result reaching this line was just constructed without a cause, so initCause can
        // set it once; the original stays reachable through getCause.
        result.initCause(exception);
        // Copying the original stack trace makes the SQLException appear thrown where the original
        // was, not inside this converter.
        result.setStackTrace(exception.getStackTrace());
        return result;
    }

    /**
     * Builds the SQLException subclass for an ExceptionType, treating a null type as DEFAULT.
     * CANCELLED, DEFAULT and NONE all give a plain SQLException, and CLIENT_INFO is the only case
     * that uses failedProperties.
     */
    @Override
    protected SQLException createSQLException(
        String sqlState,
        String message,
        int nativeErrorCode,
        StackTraceElement[] callerStackTrace,
        ExceptionType exceptionType,
        Map<String, FailedPropertiesReason> failedProperties)
    {
        SQLException result;
        switch ((null == exceptionType) ? ExceptionType.DEFAULT : exceptionType)
        {
            case CLIENT_INFO:
                // failedProperties is converted to a status map that is never null; a null input
                // map gives an empty one.
                result = new SQLClientInfoException(
                    message,
                    sqlState,
                    nativeErrorCode,
                    toClientInfoStatus(failedProperties));
                break;

            case COMMLINK:
                result = new SQLRecoverableException(message, sqlState, nativeErrorCode);
                break;

            case DATA:
                result = new SQLDataException(message, sqlState, nativeErrorCode);
                break;

            case FEATURE_NOT_IMPLEMENTED:
                result = new SQLFeatureNotSupportedException(message, sqlState, nativeErrorCode);
                break;

            case NON_TRANSIENT:
                result = new SQLNonTransientException(message, sqlState, nativeErrorCode);
                break;

            case NON_TRANSIENT_CONNECTION:
                result = new SQLNonTransientConnectionException(message, sqlState, nativeErrorCode);
                break;

            case TIMEOUT:
                result = new SQLTimeoutException(message, sqlState, nativeErrorCode);
                break;

            case TRANSIENT:
                result = new SQLTransientException(message, sqlState, nativeErrorCode);
                break;

            case CANCELLED:
            case DEFAULT:
            case NONE:
            default:
                result = new SQLException(message, sqlState, nativeErrorCode);
                break;
        }

        // A null caller stack trace keeps the trace set at construction; fromErrorException always
        // passes null because toSQLException copies the original trace afterwards.
        if (null != callerStackTrace)
        {
            result.setStackTrace(callerStackTrace);
        }
        return result;
    }

    /**
     * Builds the SQLException of a loaded ErrorException.
     */
    private SQLException fromErrorException(ErrorException error)
    {
        // Read after toSQLException has called loadMessage on this error, so it reflects whatever
        // that call loaded.
        String message = error.getMessage();
        String sqlState = error.getSqlState();
        int code = error.getNativeErrorCode();

        // Families that have no ExceptionType follow the exception class.
        if (error instanceof IntegrityConstraintViolationException)
        {
            // These class checks run before typeOf, so a matching class wins over any
            // ExceptionType the error was created with.
            return new SQLIntegrityConstraintViolationException(message, sqlState, code);
        }
        if (error instanceof InvalidAuthorizationException)
        {
            return new SQLInvalidAuthorizationSpecException(message, sqlState, code);
        }
        if (error instanceof SyntaxErrorException)
        {
            return new SQLSyntaxErrorException(message, sqlState, code);
        }
        if (error instanceof TransactionRollbackException)
        {
            return new SQLTransactionRollbackException(message, sqlState, code);
        }
        if (error instanceof TransientConnectionException)
        {
            return new SQLTransientConnectionException(message, sqlState, code);
        }

        // Only a ClientInfoException supplies failed properties; for every other error the map
        // stays null.
        Map<String, FailedPropertiesReason> failedProperties = null;
        if (error instanceof ClientInfoException)
        {
            failedProperties = ((ClientInfoException) error).getFailedProperties();
        }
        // No caller stack trace is passed here; toSQLException sets the original trace on the
        // result.
        return createSQLException(
            sqlState,
            message,
            code,
            null,
            typeOf(error),
            failedProperties);
    }

    /**
     * @return the ExceptionType of an ErrorException: the one of its class, else the one it was
     *         created with.
     */
    private static ExceptionType typeOf(ErrorException error)
    {
        // The first matching class wins, so an error that is an instance of several of these
        // classes gets the earliest listed type. A matching class always overrides the type set
        // through setExceptionType.
        if (error instanceof FeatureNotSupportedException)
        {
            return ExceptionType.FEATURE_NOT_IMPLEMENTED;
        }
        if (error instanceof NonTransientConnectionException)
        {
            return ExceptionType.NON_TRANSIENT_CONNECTION;
        }
        if (error instanceof NonTransientException)
        {
            return ExceptionType.NON_TRANSIENT;
        }
        if (error instanceof RecoverableException)
        {
            return ExceptionType.COMMLINK;
        }
        if (error instanceof TimeOutException)
        {
            return ExceptionType.TIMEOUT;
        }
        if (error instanceof TransientException)
        {
            return ExceptionType.TRANSIENT;
        }
        if (error instanceof ClientInfoException)
        {
            return ExceptionType.CLIENT_INFO;
        }
        // Reached only for classes with no fixed family; the stored type may be null, which
        // createSQLException maps to DEFAULT.
        return error.getExceptionType();
    }

    private static Map<String, ClientInfoStatus> toClientInfoStatus(
        Map<String, FailedPropertiesReason> failedProperties)
    {
        // A fresh map is returned even for null input, so SQLClientInfoException always receives a
        // non-null map.
        Map<String, ClientInfoStatus> statuses = new HashMap<String, ClientInfoStatus>();
        if (null != failedProperties)
        {
            for (Map.Entry<String, FailedPropertiesReason> entry : failedProperties.entrySet())
            {
                FailedPropertiesReason reason = entry.getValue();
                // A null reason is reported as REASON_UNKNOWN; keys are copied as they are.
                statuses.put(
                    entry.getKey(),
                    (null == reason) ? ClientInfoStatus.REASON_UNKNOWN : reason.getClientInfoStatus());
            }
        }
        return statuses;
    }
}
