/*
 * Gathers the warnings posted for one JDBC object into a singly linked SQLWarning chain. It also
 * carries the message source, locale and current JDBC function used when messages for that object
 * are built. postWarning converts each Warning and appends it through the kept tail reference, and
 * getSQLWarnings hands out the head. clear and clearAndSetFunction drop the whole chain. The chain
 * and the current function are guarded by the instance lock; the locale and message source are
 * read without it.
 */
package com.brameto.jdbc.common;

import com.brameto.support.IMessageSource;
import com.brameto.support.IWarningListener;
import com.brameto.support.Warning;
import com.brameto.utilities.FunctionID;

import java.sql.SQLWarning;
import java.util.Locale;

/**
 * Collects the warnings posted to one JDBC object (connection, statement, result set) as a chain
 * of {@link SQLWarning}, and supplies the message source and locale that error messages for that
 * object are loaded with.
 */
public class SWarningListener implements IWarningListener
{
    /**
     * The message source that messages are loaded from.
     */
    private final IMessageSource m_messageSource;

    /**
     * The locale messages are loaded in; null means the default locale.
     */
    private Locale m_locale = null;

    /**
     * The JDBC function currently running, if known.
     */
    private FunctionID m_currentFunction;

    /**
     * The first warning of the chain, null if there is none.
     */
    private SQLWarning m_firstWarning = null;

    /**
     * The last warning of the chain, to append in constant time.
     */
    private SQLWarning m_lastWarning = null;

    /**
     * Constructor.
     *
     * @param messageSource
     *            The message source that messages are loaded from.
     * @param currentFunction
     *            The JDBC function running at first, may be null.
     */
    public SWarningListener(IMessageSource messageSource, FunctionID currentFunction)
    {
        m_messageSource = messageSource;
        m_currentFunction = currentFunction;
    }

    /**
     * Removes every warning collected so far.
     */
    public synchronized void clear()
    {
        // Both ends are reset together, which keeps the rule that m_lastWarning is null exactly
        // when m_firstWarning is null; a chain already handed out by getSQLWarnings keeps its own
        // links but is no longer reached from here.
        m_firstWarning = null;
        m_lastWarning = null;
    }

    @Override
    public synchronized void clearAndSetFunction(FunctionID functionId)
    {
        clear();
        m_currentFunction = functionId;
    }

    @Override
    public synchronized void setCurrentFunction(FunctionID functionId)
    {
        m_currentFunction = functionId;
    }

    /**
     * @return The JDBC function currently running, or null if not known.
     */
    public synchronized FunctionID getCurrentFunction()
    {
        return m_currentFunction;
    }

    @Override
    public Locale getLocale()
    {
        // A null locale is resolved on every call, so a later change of the JVM default locale is
        // picked up until setLocale stores a specific locale.
        return (null == m_locale) ? Locale.getDefault() : m_locale;
    }

    @Override
    public void setLocale(Locale locale)
    {
        m_locale = locale;
    }

    @Override
    public IMessageSource getMessageSource()
    {
        return m_messageSource;
    }

    /**
     * Appends the warning to the chain as an SQLWarning.
     */
    @Override
    public synchronized void postWarning(Warning warning)
    {
        // A null warning is ignored and adds no entry to the chain.
        if (null == warning)
        {
            return;
        }

        SQLWarning sqlWarning = new SQLWarning(
            warning.getMessage(),
            warning.getSqlState(),
            warning.getNativeErrorCode());

        // With A already posted, posting B takes the else branch and A.setNextWarning(B) links it;
        // both branches then move the tail to B, so the head stays A and the next post links onto
        // B.
        if (null == m_firstWarning)
        {
            m_firstWarning = sqlWarning;
        }
        else
        {
            m_lastWarning.setNextWarning(sqlWarning);
        }
        m_lastWarning = sqlWarning;
    }

    /**
     * @return The first warning of the chain (the others follow through getNextWarning()), or
     *         null if none has been posted since the last clear.
     */
    public synchronized SQLWarning getSQLWarnings()
    {
        return m_firstWarning;
    }
}
