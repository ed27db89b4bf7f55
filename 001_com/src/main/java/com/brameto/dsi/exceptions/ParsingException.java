package com.brameto.dsi.exceptions;

import com.brameto.support.exceptions.DiagState;
import com.brameto.support.exceptions.ErrorException;

/**
 * Represents an SQL syntax error or access violation error.
 */
public final class ParsingException extends ErrorException {

    private static final long serialVersionUID = 4979595851261026155L;
    /**
     * This subcode is kept apart from the diagnostic state, which is always syntax error or access
     * violation.
     */
    private ParsingErrorID m_subcode;

    /**
     * Constructs an SQL syntax error or access violation exception with a
     * resource key and no formatting parameters.
     *
     * @param subCode - the subcode for this exception.
     * @param componentId - the component id.
     * @param key - the resource key.
     */
    public ParsingException(final ParsingErrorID subCode, final int componentId, final String key) {
        super(DiagState.DIAG_SYNTAX_ERR_OR_ACCESS_VIOLATION, componentId, key);
        m_subcode = subCode;
    }

    /**
     * Constructs an SQL syntax error or access violation exception
     * with a user supplied message.
     *
     * @param subCode - the subcode for this exception.
     * @param message - the exception message.
     * @param errorCode - the native error code.
     */
    public ParsingException(final ParsingErrorID subCode, final String message,
        final int errorCode) {

        super(DiagState.DIAG_SYNTAX_ERR_OR_ACCESS_VIOLATION, message, errorCode);
        m_subcode = subCode;
    }

    /**
     * Constructs an SQL syntax error or access violation exception with a
     * resource key containing formatting substitutions.
     *
     * @param subCode - the subcode for this exception.
     * @param componentId - the component id.
     * @param key - the resource key.
     * @param params - the formatting parameters.
     */
    public ParsingException(final ParsingErrorID subCode, final int componentId, final String key,
        final String[] params) {
        super(DiagState.DIAG_SYNTAX_ERR_OR_ACCESS_VIOLATION, componentId, key, params);
        m_subcode = subCode;
    }

    public int getSubcode() {
        // This fails if the exception was built with a null subCode, since nothing checks it.
        return m_subcode.getIdentifier();
    }
}
