package com.brameto.dsi.exceptions;

/** This class implements a exception that is thrown when the conversion fails. */
public class ConversionFailed extends Exception
{
    /** this is the serial version UID. */
    private static final long serialVersionUID = -917891538070470108L;

    /**
     * This is the constructor for <code>ConversionFailed</code>.
     */
    public ConversionFailed() {
        // The no-argument form leaves both message and cause null, so callers that need a
        // description must wrap a cause instead.
        super();
    }

    /**
     * This is the constructor for <code>ConversionFailed</code>.
     *
     * @param inCause This is the cause of this exception.
     */
    public ConversionFailed(Throwable inCause) {
        // The message comes from the cause's toString when the cause is non-null, so it can be
        // null when the cause is null.
        super(inCause);
    }
}
