package com.brameto.dsi.exceptions;

import com.brameto.dsi.utilities.DSIMessageKey;
import com.brameto.support.exceptions.DiagState;
import com.brameto.support.exceptions.ErrorException;

/**
 * Represents an invalid default parameter error.
 */
public final class BadDefaultParamException extends ErrorException {

    private static final long serialVersionUID = 7200216309316498576L;

    /**
     * Constructs an invalid default parameter exception using the
     * invalid pushed default parameter message key.
     *
     * @param errorNumber - the component id.
     * @param paramIndex - the parameter set number.
     * @param parameterType - the parameter number.
     */
    public BadDefaultParamException(final int errorNumber, final int paramIndex,
        final int parameterType) {

        // The message key is fixed, and the two ints are passed through as its row and column
        // positions.
        super(DiagState.DIAG_INVALID_DFLT_PARAM, errorNumber,
            DSIMessageKey.INVALID_PUSHED_DEFAULT_PARAM.name(), paramIndex, parameterType);
    }

    /**
     * Constructs an invalid default parameter exception with a
     * user supplied message.
     *
     * @param message - the exception message.
     * @param errorNumber - the native error code.
     * @param paramIndex - the parameter set number.
     * @param parameterType - the parameter number.
     */
    public BadDefaultParamException(final String message, final int errorNumber,
        final int paramIndex, final int parameterType) {

        // This form keeps the same positions, but the caller's message replaces the fixed key.
        super(DiagState.DIAG_INVALID_DFLT_PARAM, message, errorNumber, paramIndex, parameterType);
    }
}
