package com.brameto.dsi.core.utilities.future;

import com.brameto.dsi.core.impl.DSIDriver;
import com.brameto.dsi.core.impl.DSIDriverSingleton;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.dataengine.utilities.DSIMonthSpan;
import com.brameto.dsi.dataengine.utilities.DSITimeSpan;
import com.brameto.dsi.exceptions.InvalidArgumentException;
import com.brameto.dsi.utilities.DSIMessageKey;
import com.brameto.support.IWarningListener;

import java.util.Arrays;
import java.util.Collections;

/**
 * Converts DSITimeSpan and DSIMonthSpan values to and from their interval string forms, and
 * renormalizes them to a given interval type. Every parse and normalize reports OVERFLOW,
 * FRACTIONAL_TRUNCATION or SUCCESS to the listener, in that order of precedence. The span is
 * returned even when OVERFLOW is reported.
 */
public final class IntervalConverter {
    /**
     * A helper class for storing a time interval with at most a Day field.
     */
    private static class DaySecondValue {
        /**
         * Fields may exceed their natural limits until normalize() carries them. The sign is kept
         * only in IsNegative, so field values are expected to be non-negative.
         */
        public int Day;
        public int Hour;
        public int Minute;
        public int Second;
        public int Fraction;
        /**
         * Incremented once for each field the parser reads. The translators use it to tell a lone
         * number ("5") from a two-field form ("02:10").
         */
        public short NumFields;
        public boolean IsNegative;
        /**
         * Set when fractional digits beyond the requested precision were dropped. normalize()
         * starts its truncation flag from this value.
         */
        public boolean FractionalTruncationOccurred;
    }

    /**
     * A helper class for storing a time interval with at most a Year field.
     */
    private static class YearMonthValue {
        /**
         * The leading field, which is years or months depending on the target type. Second is only
         * meaningful when NumFields is 2.
         */
        public int First;
        public int Second;
        public short NumFields;
        public boolean IsNegative;
    }

    /**
     * An enum representing the possible fields of an interval. Used during string parsing & conversions. 
     *
     */
    private enum IntervalFieldType {
        /**
         * Constants must stay in order from largest to smallest field. normalize() relies on
         * ordinal() equalling the index into s_fieldsInOrderOfDecreasingSize.
         */
        DAY(0) {
            @Override
            public int getField(DaySecondValue value) {
                return value.Day;
            }

            @Override
            public void setField(DaySecondValue value, int toSet) {
                value.Day = toSet;
            }
        },
        /**
         * Each limit is how many of this field make up one of the next larger field: 24 hours to a
         * day, 60 minutes to an hour, and so on. DAY has no larger field, so its 0 is never used
         * as a multiplier or divisor.
         */
        HOUR(HOURS_PER_DAY) {
            @Override
            public int getField(DaySecondValue value) {
                return value.Hour;
            }

            @Override
            public void setField(DaySecondValue value, int toSet) {
                value.Hour = toSet;
            }
        },
        MINUTE(MINUTES_PER_HOUR) {
            @Override
            public int getField(DaySecondValue value) {
                return value.Minute;
            }

            @Override
            public void setField(DaySecondValue value, int toSet) {
                value.Minute = toSet;
            }
        },
        SECOND(SECONDS_PER_MINUTE) {
            @Override
            public int getField(DaySecondValue value) {
                return value.Second;
            }

            @Override
            public void setField(DaySecondValue value, int toSet) {
                value.Second = toSet;
            }
        },
        FRACTION(NANOS_PER_SECOND) {
            @Override
            public int getField(DaySecondValue value) {
                return value.Fraction;
            }

            @Override
            public void setField(DaySecondValue value, int toSet) {
                value.Fraction = toSet;
            }
        };

        /**
         * The upper limit of the field.
         */
        int m_limit;

        /**
         * Constructor
         * @param limit The upper limit of the field.
         */
        IntervalFieldType(int limit) {
            // The limit arguments are compile-time constants, so they can be used here even though
            // they are declared after the enum.
            m_limit = limit;
        }

        /**
         * @return The upper limit of the given field.
         */
        public int getNaturalLimit() {
            return m_limit;
        }

        /**
         * @param value The interval from which to extract a field
         * @return Extract the field associated with this field from the given interval.
         */
        public abstract int getField(DaySecondValue value);

        /**
         * @param value The interval on which to set a field
         * @param toSet The value to which to set the field.
         */
        public abstract void setField(DaySecondValue value, int toSet);
    }

    /**
     * An array of IntervalFieldTypes in order of decreasing size, used for normalizing.
     */
    private static final IntervalFieldType[] s_fieldsInOrderOfDecreasingSize;

    /**
     * An array of IntervalFieldTypes in order of increasing size, used for normalizing.
     */
    private static final IntervalFieldType[] s_fieldsInOrderOfIncreasingSize;

    /**
     * Defines character separator values for fields of an interval:
     *
     * <ul>
     * <li>Between Day and Hour</li>
     * <li>Between Hour and Minute</li>
     * <li>Between Minute and Second</li>
     * <li>Between Second and Fraction</li>
     * <li>Between Year and Month</li>
     * <li>For negative intervals (up front)</li>
     * <li>The zero digit, used to convert digits to characters</li>
     * </ul>
     */
    private static final char
        DAY_HOUR_SEPARATOR = ' ',
        HOUR_MINUTE_SECOND_SEPARATOR = ':',
        SECOND_FRACTION_SEPARATOR = '.',
        YEAR_MONTH_SEPARATOR = '-',
        MINUS_SIGN = '-',
        ZERO_DIGIT = '0';

    /**
     * An array of zero-padded Strings whose length corresponds to a given value
     * I.e. index 10 will contain a String of 10 zeros: "0000000000"
     */
    static final String[] ZERO_BUFFER;

    /**
     * The number of months in year, as a constant.
     */
    private static final int MONTHS_PER_YEAR = 12;

    /**
     * The number of hours in a day, as a constant.
     */
    private static final int HOURS_PER_DAY = 24;

    /**
     * The number of minutes in an hour, as a constant.
     */
    private static final int MINUTES_PER_HOUR = 60;

    /**
     * The number of seconds in a minute, as a constant.
     */
    private static final int SECONDS_PER_MINUTE = 60;

    /**
     * The number of nanoseconds in a second, as a constant.
     */
    private static final int NANOS_PER_SECOND = 1000000000;

    /**
     * Default max digits allowed in the leading field of an Interval.
     */
    public static final int INTERVAL_LEADING_PRECISION = 9;

    /**
     * Default max digits allowed in the fractional portion of an interval
     */
    public static final short INTERVAL_FRACTIONAL_PRECISION = 9;

    /**
     * The singleton instance of IntervalConverter
     */
    public static final IntervalConverter INSTANCE;

    /**
     * Whether leading fields should be padded with zeros
     */
    private final boolean m_padLeadingField;

    /**
     * Constructor
     */
    public IntervalConverter(boolean padLeadingField) {
        m_padLeadingField = padLeadingField;
    }

    static {
        // values() returns a fresh array on each call. That is why reversing the second array
        // leaves the first in declaration order.
        s_fieldsInOrderOfDecreasingSize = IntervalFieldType.values();
        s_fieldsInOrderOfIncreasingSize = IntervalFieldType.values();
        // Arrays.asList writes through to the array, so this reverses
        // s_fieldsInOrderOfIncreasingSize in place, giving FRACTION, SECOND, MINUTE, HOUR, DAY.
        Collections.reverse(Arrays.asList(s_fieldsInOrderOfIncreasingSize));
    }

    static {
        // Index n holds n zeros. formatLeadingField indexes it with (precision - digit count), so
        // the precision may be at most 10.
        ZERO_BUFFER = new String[]{"", "0", "00", "000", "0000", "00000", "000000", "0000000", "00000000", "000000000", "0000000000"};
    }

    static {
        // Any failure here, including a missing property, fails class initialization and makes the
        // class unusable.
        Variant property = null;
        try {
            // Driver property 21 decides whether the leading field is zero-padded.
            property = DSIDriverSingleton.getInstance().getProperty(DSIDriver.PROP_INTERVAL_LEADING_PADDING);
            // Padding is turned on only when the property's long value is exactly 1. Every other
            // value leaves the leading field unpadded.
            INSTANCE = new IntervalConverter(1 == property.getLong());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * To String Methods
     */

    public String daySecondToString(DSITimeSpan interval, int leadingFieldPrecision, final int fractionalSecondsPrecision){
        assert interval != null;

        // The capacity allows one sign, the separators and the three two-digit inner fields: 1 + 1
        // + 2 + 1 + 2 + 1 + 2 + 1 = 11, plus the leading digits and the fraction digits. Example:
        // "-3 04:05:06.250" with leading precision 1 and fraction precision 3.
        StringBuilder builder = new StringBuilder(11 + leadingFieldPrecision + fractionalSecondsPrecision);

        // The sign is written once, ahead of the leading field, and never on the inner fields.
        formatLeadingField(builder, interval.getDay(), interval.isNegative(), leadingFieldPrecision);

        builder.append(DAY_HOUR_SEPARATOR);

        formatInnerField(builder, interval.getHour());

        builder.append(HOUR_MINUTE_SECOND_SEPARATOR);

        formatInnerField(builder, interval.getMinute());

        builder.append(HOUR_MINUTE_SECOND_SEPARATOR);

        formatInnerField(builder, interval.getSecond());

        formatFractionField(builder, interval.getFraction(), fractionalSecondsPrecision);

        return builder.toString();
    }

    public String dayMinuteToString(DSITimeSpan interval, int leadingFieldPrecision){
        assert interval != null;
        assert 0 == interval.getSecond();
        assert 0 == interval.getFraction();

        // Room for sign, space, hh, colon and mm: 7 characters plus the leading digits.
        StringBuilder builder = new StringBuilder(7 + leadingFieldPrecision);

        formatLeadingField(builder, interval.getDay(), interval.isNegative(), leadingFieldPrecision);

        builder.append(DAY_HOUR_SEPARATOR);

        formatInnerField(builder, interval.getHour());

        builder.append(HOUR_MINUTE_SECOND_SEPARATOR);

        formatInnerField(builder, interval.getMinute());

        return builder.toString();
    }

    public String dayHourToString(DSITimeSpan interval, int leadingFieldPrecision){
        assert interval != null;
        assert 0 == interval.getMinute();
        assert 0 == interval.getSecond();
        assert 0 == interval.getFraction();


        // Room for sign, space and hh: 4 characters plus the leading digits.
        StringBuilder builder = new StringBuilder(4 + leadingFieldPrecision);

        formatLeadingField(builder, interval.getDay(), interval.isNegative(), leadingFieldPrecision);

        builder.append(DAY_HOUR_SEPARATOR);

        formatInnerField(builder, interval.getHour());

        return builder.toString();
    }

    public String dayToString(DSITimeSpan interval, int leadingFieldPrecision){
        assert interval != null;
        assert 0 == interval.getHour();
        assert 0 == interval.getMinute();
        assert 0 == interval.getSecond();
        assert 0 == interval.getFraction();

        StringBuilder builder = new StringBuilder(1 + leadingFieldPrecision);

        formatLeadingField(builder, interval.getDay(), interval.isNegative(), leadingFieldPrecision);

        return builder.toString();
    }

    public String hourSecondToString(DSITimeSpan interval, int leadingFieldPrecision, final int fractionalSecondsPrecision){
        assert interval != null;
        assert 0 == interval.getDay();

        // Room for sign, two colons with mm and ss, and the decimal point: 8 characters plus the
        // digits.
        StringBuilder builder = new StringBuilder(8 + leadingFieldPrecision + fractionalSecondsPrecision);

        formatLeadingField(builder, interval.getHour(), interval.isNegative(), leadingFieldPrecision);

        builder.append(HOUR_MINUTE_SECOND_SEPARATOR);

        formatInnerField(builder, interval.getMinute());

        builder.append(HOUR_MINUTE_SECOND_SEPARATOR);

        formatInnerField(builder, interval.getSecond());

        formatFractionField(builder, interval.getFraction(), fractionalSecondsPrecision);

        return builder.toString();
    }

    public String hourMinuteToString(DSITimeSpan interval, int leadingFieldPrecision){
        assert interval != null;
        assert 0 == interval.getDay();
        assert 0 == interval.getSecond();
        assert 0 == interval.getFraction();

        // Room for sign, colon and mm: 4 characters plus the leading digits.
        StringBuilder builder = new StringBuilder(4 + leadingFieldPrecision);

        formatLeadingField(builder, interval.getHour(), interval.isNegative(), leadingFieldPrecision);

        builder.append(HOUR_MINUTE_SECOND_SEPARATOR);

        formatInnerField(builder, interval.getMinute());

        return builder.toString();
    }

    public String hourToString(DSITimeSpan interval, int leadingFieldPrecision){
        assert interval != null;
        assert 0 == interval.getDay();
        assert 0 == interval.getMinute();
        assert 0 == interval.getSecond();
        assert 0 == interval.getFraction();

        StringBuilder builder = new StringBuilder(1 + leadingFieldPrecision);

        formatLeadingField(builder, interval.getHour(), interval.isNegative(), leadingFieldPrecision);

        return builder.toString();
    }

    public String minuteSecondToString(DSITimeSpan interval, int leadingFieldPrecision, final int fractionalSecondsPrecision){
        assert interval != null;
        assert 0 == interval.getDay();
        assert 0 == interval.getHour();

        // Room for sign, colon, ss and the decimal point: 5 characters plus the digits.
        StringBuilder builder = new StringBuilder(5 + leadingFieldPrecision + fractionalSecondsPrecision);

        formatLeadingField(builder, interval.getMinute(), interval.isNegative(), leadingFieldPrecision);

        builder.append(HOUR_MINUTE_SECOND_SEPARATOR);

        formatInnerField(builder, interval.getSecond());

        formatFractionField(builder, interval.getFraction(), fractionalSecondsPrecision);

        return builder.toString();
    }

    public String minuteToString(DSITimeSpan interval, int leadingFieldPrecision){
        assert interval != null;
        assert 0 == interval.getDay();
        assert 0 == interval.getHour();
        assert 0 == interval.getSecond();
        assert 0 == interval.getFraction();

        StringBuilder builder = new StringBuilder(1 + leadingFieldPrecision);

        formatLeadingField(builder, interval.getMinute(), interval.isNegative(), leadingFieldPrecision);

        return builder.toString();
    }

    public String secondToString(DSITimeSpan interval, int leadingFieldPrecision, final int fractionalSecondsPrecision){
        assert interval != null;
        assert 0 == interval.getDay();
        assert 0 == interval.getHour();
        assert 0 == interval.getMinute();

        // Room for sign and decimal point: 2 characters plus the leading and fraction digits.
        StringBuilder builder = new StringBuilder(2 + leadingFieldPrecision + fractionalSecondsPrecision);

        formatLeadingField(builder, interval.getSecond(), interval.isNegative(), leadingFieldPrecision);

        formatFractionField(builder, interval.getFraction(), fractionalSecondsPrecision);

        return builder.toString();
    }

    public String yearMonthToString(DSIMonthSpan interval, int leadingFieldPrecision){
        assert interval != null;

        // Room for sign, the year-month hyphen and a two-digit month.
        StringBuilder builder = new StringBuilder(4 + leadingFieldPrecision);

        formatLeadingField(builder, interval.getYear(), interval.isNegative(), leadingFieldPrecision);

        builder.append(YEAR_MONTH_SEPARATOR);

        // The month is written as two digits. formatInnerField asserts 0..99, so an unnormalized
        // month above 99 fails the assertion.
        formatInnerField(builder, interval.getMonth());

        return builder.toString();
    }

    public String yearToString(DSIMonthSpan interval, int leadingFieldPrecision){
        assert interval != null;
        assert 0 == interval.getMonth();

        StringBuilder builder = new StringBuilder(1 + leadingFieldPrecision);

        formatLeadingField(builder, interval.getYear(), interval.isNegative(), leadingFieldPrecision);

        return builder.toString();
    }

    public String monthToString(DSIMonthSpan interval, int leadingFieldPrecision){
        assert interval != null;
        assert 0 == interval.getYear();

        StringBuilder builder = new StringBuilder(1 + leadingFieldPrecision);

        formatLeadingField(builder, interval.getMonth(), interval.isNegative(), leadingFieldPrecision);

        return builder.toString();
    }


    /**
     * Helper Functions for String Conversions
     *
     */


    /**
     * Adds two integers and throws an exception if integer overflow occurs
     * @param a The first integer to add
     * @param b The second integer to add
     * @return The integer sum of a and b
     */
    private static int checkedAdd(int a, int b) {
        // Widening to long before adding means the result cannot wrap, so the range test is exact.
        // Example: MAX_VALUE + 1 gives 2147483648L, which throws instead of becoming negative.
        long result = (long) a + b;
        if (result >= Integer.MIN_VALUE && result <= Integer.MAX_VALUE) {
            return (int) result;
        } else {
            throw new ArithmeticException(String.format(
                    "Failed to add %d and %d as integers, as this caused overflow.", a, b));
        }
    }

    /**
     * Multiplies two integers and throws an exception if integer overflow occurs
     * @param a The first integer to multiply
     * @param b The second integer to multiply
     * @return The integer product of a and b
     */
    private static int checkedMultiply(int a, int b) {
        // Same approach as checkedAdd. Example: 100000000 days * 24 exceeds int range and throws,
        // instead of producing a wrapped hour count.
        long result = (long) a * b;
        if (result >= Integer.MIN_VALUE && result <= Integer.MAX_VALUE) {
            return (int) result;
        } else {
            throw new ArithmeticException(String.format(
                    "Failed to multiply %d and %d as integers, as this caused overflow.",
                    a, b));
        }
    }

    /**
     * Normalizes an interval so that each individual field is within its natural limits.
     *
     * NOTE: It is up to the CALLER to check for leading field overflow.
     * @param leadingField
     *          The field to be allowed as the leading field
     * @param trailingField
     *          The field to be allowed as the trailing field
     * @param toNormalize
     *          The DaySecondValue to normalize
     * @return
     *          Whether truncation occurred during normalization (required when 
     *          converting to DSIMonthSpan or DSITimeSpan)
     */
    private static boolean normalize(DaySecondValue toNormalize, IntervalFieldType leadingField, IntervalFieldType trailingField) {
        // FRACTION cannot lead, and the trailing field may not be larger than the leading one. The
        // loops below depend on both.
        assert !leadingField.equals(IntervalFieldType.FRACTION);
        assert leadingField.ordinal() <= trailingField.ordinal();

        // Truncation already noted while parsing or rounding the fraction carries through, even if
        // normalization itself drops nothing.
        boolean truncated = toNormalize.FractionalTruncationOccurred;
        int toAddToNextField = 0;

        /**
         * This code folds every field larger than the leading field into the leading field:
         * with HOUR leading, 1 day and 2 hours become 26 hours.
         */
        for (int i = 0; i <= leadingField.ordinal(); i++) {
            // Because the array is in declaration order, index i is the field with ordinal i.
            IntervalFieldType field = s_fieldsInOrderOfDecreasingSize[i];
            int fieldValue = checkedAdd(field.getField(toNormalize), toAddToNextField);

            if (i < leadingField.ordinal()) {
                // Convert the accumulated value into units of the next smaller field. Example:
                // with MINUTE leading, 2 days become 48 hours, then (48 + hours) * 60 minutes.
                toAddToNextField = checkedMultiply(fieldValue, s_fieldsInOrderOfDecreasingSize[i + 1].getNaturalLimit());

                // The field is being carried to the next field, set to 0.
                field.setField(toNormalize, 0);
            } else {

                // Set the leading field to the accumulated value.
                field.setField(toNormalize, fieldValue);
            }
        }

        // After the first loop, i points at the trailing field in increasing-size order. The
        // second loop continues from that position.
        int i;
        int toAddToPreviousField = 0;

        // Set all finer-grained fields than the trailing field to 0, accurately reporting
        // the fact that we need to truncate if any non-zeros are discarded.
        for (i = 0; s_fieldsInOrderOfIncreasingSize[i] != trailingField; i++) {
            IntervalFieldType field = s_fieldsInOrderOfIncreasingSize[i];
            int fieldValue = checkedAdd(field.getField(toNormalize),
                    toAddToPreviousField);
            // Integer division gives the whole units carried into the next larger field. The
            // remainder is what gets discarded. Example: with trailing MINUTE, 90 seconds carry 1
            // minute and drop 30 seconds, which counts as truncation.
            toAddToPreviousField = fieldValue / field.getNaturalLimit();
            // Any nonzero remainder means data is lost, so the result must be reported as
            // truncated.
            if (toAddToPreviousField * field.getNaturalLimit() != fieldValue) {
                truncated = true;
            }

            // The field is being carried to the previous field, set to 0.
            field.setField(toNormalize, 0);
        }

        /**
         * For example, setting the trailing field to be MINUTE, if we are normalizing 
         * a DSITimeSpan of {hour=5, minute=65, second=20}, indicating 5 hours, 65 minutes, and 20 seconds,
         * first the seconds are discarded (noting the truncation) and whole minutes in them are carried:
         * {hour=5, minute=65}. Now we need to carry the minutes in turn to hours, so that the
         * minutes are within limits: {hour=6, minute=5}.
         */
        while (s_fieldsInOrderOfIncreasingSize[i] != leadingField) {
            IntervalFieldType field = s_fieldsInOrderOfIncreasingSize[i];
            int fieldValue = checkedAdd(field.getField(toNormalize),
                    toAddToPreviousField);
            // Unlike the loop above, the remainder is kept here because these fields are inside
            // the retained range. Only the overflow above the limit moves up.
            toAddToPreviousField = fieldValue / field.getNaturalLimit();
            field.setField(toNormalize, fieldValue % field.getNaturalLimit());
            i++;
        }

        // Carry to the leading field.
        leadingField.setField(toNormalize, checkedAdd(leadingField.getField(toNormalize), toAddToPreviousField));

        return truncated;
    }

    /**
     * Converts a DaySecondValue to a DSITimeSpan with a given sqlType.
     * @param dsValue
     *          The value to convert
     * @param sqlType
     *          The interval type of the result
     * @return
     *          The DSITimeSpan holding the fields of dsValue
     */
    private static DSITimeSpan toTimeSpan(DaySecondValue dsValue, int sqlType) {
        return new DSITimeSpan(sqlType, dsValue.Day, dsValue.Hour, dsValue.Minute,
                dsValue.Second, dsValue.Fraction, dsValue.IsNegative);
    }

    private static DSITimeSpan stringToTimeSpan(String value, int sqlType, int leadingFieldPrecision, int fractionalSecondsPrecision,
                                                IntervalFieldType leadingField, IntervalFieldType trailingField,
                                                DSIMessageKey messageKey,
                                                IWarningListener warningListener,
                                                NonTrivialJDBCConversions.Listener listener){
        return stringToTimeSpan(value, sqlType, leadingFieldPrecision, fractionalSecondsPrecision, leadingField,
                trailingField, messageKey, warningListener, listener, s_noOpTranslator);
    }

    private static DSITimeSpan stringToTimeSpan(String value, int sqlType, int leadingFieldPrecision, int fractionalSecondsPrecision,
                                                IntervalFieldType leadingField, IntervalFieldType trailingField,
                                                DSIMessageKey messageKey,
                                                IWarningListener warningListener,
                                                NonTrivialJDBCConversions.Listener listener,
                                                DaySecondValueTranslator translator){
        assert value != null;

        // Parsing rejects malformed text by throwing the message-key exception. Range problems are
        // only reported through the listener, never thrown.
        DaySecondValue dsValue = translator.translateIfNeeded(
                stringToDaySecondValue(value, fractionalSecondsPrecision, warningListener, messageKey));
        // Normalizing before the precision check means a value like "0 30:00" is checked as 1 day
        // 6 hours, not as 30 hours.
        boolean truncated = normalize(dsValue, leadingField, trailingField);

        // Check for leading field overflow
        if (!checkLeadingField(leadingField.getField(dsValue), leadingFieldPrecision)){
            listener.notifyConversionResult(NonTrivialJDBCConversions.ConversionStatus.OVERFLOW);
        }else if(truncated) {
            listener.notifyConversionResult(NonTrivialJDBCConversions.ConversionStatus.FRACTIONAL_TRUNCATION);
        }else{
            listener.notifyConversionResult(NonTrivialJDBCConversions.ConversionStatus.SUCCESS);
        }
        return toTimeSpan(dsValue, sqlType);
    }

    public DSITimeSpan stringToDaySecond(String value, int leadingFieldPrecision, final int fractionalSecondsPrecision,
                                         IWarningListener warningListener,
                                         NonTrivialJDBCConversions.Listener listener){
        return stringToTimeSpan(value, 110, leadingFieldPrecision, fractionalSecondsPrecision,
                IntervalFieldType.DAY, IntervalFieldType.FRACTION, DSIMessageKey.INVALID_INTERVAL_DAY_SECOND_FORMAT,
                warningListener, listener);
    }

    public DSITimeSpan stringToDayMinute(String value, int leadingFieldPrecision,
                                         IWarningListener warningListener,
                                         NonTrivialJDBCConversions.Listener listener){
        return stringToTimeSpan(value, 109, leadingFieldPrecision, 0,
                IntervalFieldType.DAY, IntervalFieldType.MINUTE, DSIMessageKey.INVALID_INTERVAL_DAY_MINUTE_FORMAT,
                warningListener, listener);
    }

    public DSITimeSpan stringToDayHour(String value, int leadingFieldPrecision,
                                       IWarningListener warningListener,
                                       NonTrivialJDBCConversions.Listener listener){
        return stringToTimeSpan(value, 108, leadingFieldPrecision, 0,
                IntervalFieldType.DAY, IntervalFieldType.HOUR, DSIMessageKey.INVALID_INTERVAL_DAY_HOUR_FORMAT,
                warningListener, listener);
    }

    public DSITimeSpan stringToDay(String value, int leadingFieldPrecision,
                                   IWarningListener warningListener,
                                   NonTrivialJDBCConversions.Listener listener){
        return stringToTimeSpan(value, 103, leadingFieldPrecision, 0,
                IntervalFieldType.DAY, IntervalFieldType.DAY, DSIMessageKey.INVALID_INTERVAL_DAY_FORMAT,
                warningListener, listener);
    }

    public DSITimeSpan stringToHourSecond(String value, int leadingFieldPrecision, final int fractionalSecondsPrecision,
                                          IWarningListener warningListener,
                                          NonTrivialJDBCConversions.Listener listener){
        return stringToTimeSpan(value, 112, leadingFieldPrecision, fractionalSecondsPrecision,
                IntervalFieldType.HOUR, IntervalFieldType.FRACTION, DSIMessageKey.INVALID_INTERVAL_HOUR_SECOND_FORMAT,
                warningListener, listener, s_leadingHourTranslator);
    }

    public DSITimeSpan stringToHourMinute(String value, int leadingFieldPrecision,
                                          IWarningListener warningListener,
                                          NonTrivialJDBCConversions.Listener listener){
        return stringToTimeSpan(value, 111, leadingFieldPrecision, 0,
                IntervalFieldType.HOUR, IntervalFieldType.MINUTE, DSIMessageKey.INVALID_INTERVAL_HOUR_MINUTE_FORMAT,
                warningListener, listener, s_leadingHourTranslator);
    }

    public DSITimeSpan stringToHour(String value, int leadingFieldPrecision,
                                    IWarningListener warningListener,
                                    NonTrivialJDBCConversions.Listener listener){
        return stringToTimeSpan(value, 104, leadingFieldPrecision, 0,
                IntervalFieldType.HOUR, IntervalFieldType.HOUR, DSIMessageKey.INVALID_INTERVAL_HOUR_FORMAT,
                warningListener, listener, s_leadingHourTranslator);
    }

    public DSITimeSpan stringToMinuteSecond(String value, int leadingFieldPrecision, final int fractionalSecondsPrecision,
                                            IWarningListener warningListener,
                                            NonTrivialJDBCConversions.Listener listener){
        return stringToTimeSpan(value, 113, leadingFieldPrecision, fractionalSecondsPrecision,
                IntervalFieldType.MINUTE, IntervalFieldType.FRACTION, DSIMessageKey.INVALID_INTERVAL_MINUTE_SECOND_FORMAT,
                warningListener, listener, s_leadingMinuteTranslator);
    }

    public DSITimeSpan stringToMinute(String value, int leadingFieldPrecision,
                                      IWarningListener warningListener,
                                      NonTrivialJDBCConversions.Listener listener){
        return stringToTimeSpan(value, 105, leadingFieldPrecision, 0,
                IntervalFieldType.MINUTE, IntervalFieldType.MINUTE, DSIMessageKey.INVALID_INTERVAL_MINUTE_FORMAT,
                warningListener, listener, s_leadingMinuteTranslator);
    }

    public DSITimeSpan stringToSecond(String value, int leadingFieldPrecision, final int fractionalSecondsPrecision,
                                      IWarningListener warningListener,
                                      NonTrivialJDBCConversions.Listener listener){
        return stringToTimeSpan(value, 106, leadingFieldPrecision, fractionalSecondsPrecision, IntervalFieldType.SECOND,
                IntervalFieldType.FRACTION, DSIMessageKey.INVALID_INTERVAL_SECOND_FORMAT, warningListener,
                listener, s_secondTranslator);
    }

    public DSIMonthSpan stringToYearMonth(String value, int leadingFieldPrecision,
                                          IWarningListener warningListener,
                                          NonTrivialJDBCConversions.Listener listener){
        assert value != null;
        YearMonthValue ymValue = stringToYearMonthValue(value, DSIMessageKey.INVALID_INTERVAL_YEAR_MONTH_FORMAT,
                warningListener);

        // Check for leading field overflow
        if (!checkLeadingField(ymValue.First, leadingFieldPrecision)) {
            listener.notifyConversionResult(NonTrivialJDBCConversions.ConversionStatus.OVERFLOW);
        }else{
            listener.notifyConversionResult(NonTrivialJDBCConversions.ConversionStatus.SUCCESS);
        }

        return new DSIMonthSpan(107, ymValue.First, ymValue.Second, ymValue.IsNegative);
    }

    public DSIMonthSpan stringToYear(String value, int leadingFieldPrecision,
                                     IWarningListener warningListener,
                                     NonTrivialJDBCConversions.Listener listener){
        assert value != null;

        YearMonthValue ymValue = stringToYearMonthValue(value, DSIMessageKey.INVALID_INTERVAL_YEAR_FORMAT,
                warningListener);
        boolean truncated = false;
        DSIMonthSpan monthSpan;

        // YEAR without a TO clause and YEAR TO YEAR have only one field.
        if (1 == ymValue.NumFields) {
            monthSpan = new DSIMonthSpan(101, ymValue.First, 0, ymValue.IsNegative);
        } else {
            // Months that do not fill a whole year are dropped. Example: "1-18" becomes 2 years,
            // with 6 months lost, so the result is reported as truncated.
            truncated = (ymValue.Second % MONTHS_PER_YEAR != 0);
            monthSpan = new DSIMonthSpan(101, ymValue.First
                    + (ymValue.Second / MONTHS_PER_YEAR), 0, ymValue.IsNegative);
        }

        // Check for leading field overflow.
        if (!checkLeadingField(monthSpan.getYear(), leadingFieldPrecision)) {
            listener.notifyConversionResult(NonTrivialJDBCConversions.ConversionStatus.OVERFLOW);
        }else if(truncated){
            listener.notifyConversionResult(NonTrivialJDBCConversions.ConversionStatus.FRACTIONAL_TRUNCATION);
        }else{
            listener.notifyConversionResult(NonTrivialJDBCConversions.ConversionStatus.SUCCESS);
        }

        return monthSpan;
    }

    public DSIMonthSpan stringToMonth(String value, int leadingFieldPrecision,
                                      IWarningListener warningListener,
                                      NonTrivialJDBCConversions.Listener listener){
        assert value != null;
        YearMonthValue ymValue = stringToYearMonthValue(value, DSIMessageKey.INVALID_INTERVAL_MONTH_FORMAT,
                warningListener);
        DSIMonthSpan monthSpan;

        // MONTH without a TO clause and MONTH TO MONTH have only one field.
        if (1 == ymValue.NumFields) {
            monthSpan = new DSIMonthSpan(102, 0, ymValue.First, ymValue.IsNegative);
        } else {
            // Years are folded into months. Example: "1-6" becomes 18 months. Nothing is dropped,
            // so there is no truncation case.
            monthSpan = new DSIMonthSpan(102, 0, ymValue.First
                    * MONTHS_PER_YEAR + ymValue.Second, ymValue.IsNegative);
        }

        // Check for leading field overflow.
        if (!checkLeadingField(monthSpan.getMonth(), leadingFieldPrecision)) {
            listener.notifyConversionResult(NonTrivialJDBCConversions.ConversionStatus.OVERFLOW);
        }else{
            listener.notifyConversionResult(NonTrivialJDBCConversions.ConversionStatus.SUCCESS);
        }

        return monthSpan;
    }

    /**
     * Constructs an exception that might be thrown during interval parsing
     * 
     * @param key
     *        The message key of the error
     * @param value
     *        The value causing the exception
     * @param warningListener
     *        The listener for errors
     * @return An IllegalArgumentException loaded with an error message.
     */
    private static IllegalArgumentException createException(DSIMessageKey key, String value, IWarningListener warningListener) {
        // The string 2 passed to loadMessage selects the message component. The offending text is
        // substituted into the message.
        return new IllegalArgumentException(warningListener.getMessageSource()
                .loadMessage(warningListener.getLocale(), 2, key.toString(), value));
    }


    /**
     * Helper Functions for String Conversions
     *
     */

    private static DaySecondValue stringToDaySecondValue(String value, int fractionalSecondsPrecision,
                                                         IWarningListener warningListener, DSIMessageKey messageKey) {
        // Surrounding whitespace is ignored. A string that is empty after trimming is rejected
        // with the type-specific message key.
        value = value.trim();
        if (0 == value.length()) {
            throw createException(messageKey, value, warningListener);
        }

        DaySecondValue dsValue = new DaySecondValue();
        int index = 0;
        int strLength = value.length();

        // Parse the optional leading sign character.
        if (MINUS_SIGN == value.charAt(0)) {
            dsValue.IsNegative = true;
            index++;
        }

        // Parse the leading field.
        for (; index < strLength && Character.isDigit(value.charAt(index)); index++)
            ;

        // Marks the end of the first digit run. All later branches that parse the leading field
        // read up to this index.
        int leadingTerminatorIndex = index;

        // Character following the leading field indicates what we'll parse next.
        IntervalFieldType indicator = IntervalFieldType.DAY;

        if (index < strLength) {
            switch (value.charAt(index)) {
                case DAY_HOUR_SEPARATOR:
                    indicator = IntervalFieldType.DAY;
                    break;
                case HOUR_MINUTE_SECOND_SEPARATOR:
                    // The leading field is either an hour or a minute; look past the
                    // next digits to tell them apart.
                    index++; // next character after the leading field.

                    for (; index < strLength && Character.isDigit(value.charAt(index)); index++)
                        ;

                    // "2:10.5" is read as minute:second.fraction, while "2:10" and "2:10:30" start
                    // at the hour.
                    if (index < strLength && SECOND_FRACTION_SEPARATOR == value.charAt(index)) {
                        // A minute and second separated by a colon followed by
                        // a fraction
                        indicator = IntervalFieldType.MINUTE;
                    } else {
                        // Either the string ends here or we have the minute
                        indicator = IntervalFieldType.HOUR;
                    }
                    break;
                case SECOND_FRACTION_SEPARATOR:
                    indicator = IntervalFieldType.SECOND;
                    break;
                default:
                    throw createException(messageKey, value, warningListener);
            }
        }

        boolean hasLeadingField = false;

        // Now parse each field as a sequence of digits.
        for (index = (dsValue.IsNegative) ? 1 : 0; index < strLength; index++) {
            dsValue.NumFields++;
            switch (indicator) {
                case DAY:
                    // Example: "-3 04:05" parses Day = 3 here. The minus is already recorded in
                    // IsNegative.
                    dsValue.Day = Integer.parseInt(value.substring(index, leadingTerminatorIndex));
                    hasLeadingField = true;
                    indicator = IntervalFieldType.HOUR;
                    index = leadingTerminatorIndex;

                    if (index != strLength && DAY_HOUR_SEPARATOR != value.charAt(index)) {
                        throw createException(messageKey, value, warningListener);
                    }
                    break;
                case HOUR:
                    if (hasLeadingField) {

                        // Two character hour follows a leading field
                        dsValue.Hour = Integer.parseInt(value.substring(index, index + 2));
                        index += 2;
                    } else {

                        // Potentially one or two character hour (when it is the leading
                        // field).
                        dsValue.Hour = Integer.parseInt(value.substring(index, leadingTerminatorIndex));
                        hasLeadingField = true;
                        index = leadingTerminatorIndex;
                    }
                    indicator = IntervalFieldType.MINUTE;

                    if (index != strLength && HOUR_MINUTE_SECOND_SEPARATOR != value.charAt(index)) {
                        throw createException(messageKey, value, warningListener);
                    }
                    break;
                case MINUTE:
                    if (hasLeadingField) {

                        // Two character minute.
                        dsValue.Minute = Integer.parseInt(value.substring(index, index + 2));
                        index += 2;
                    } else {

                        // One or two character minute when it is the leading field.
                        dsValue.Minute = Integer.parseInt(value.substring(index, leadingTerminatorIndex));
                        hasLeadingField = true;
                        index = leadingTerminatorIndex;
                    }
                    indicator = IntervalFieldType.SECOND;

                    if (index != strLength && HOUR_MINUTE_SECOND_SEPARATOR != value.charAt(index)) {
                        throw createException(messageKey, value, warningListener);
                    }
                    break;
                case SECOND:
                    if (hasLeadingField) {

                        // Two character second.
                        dsValue.Second = Integer.parseInt(value.substring(index, index + 2));
                        index += 2;
                    } else {

                        // One or two character second when it is the leading field.
                        dsValue.Second = Integer.parseInt(value.substring(index, leadingTerminatorIndex));
                        hasLeadingField = true;
                        index = leadingTerminatorIndex;
                    }
                    indicator = IntervalFieldType.FRACTION;

                    if (index != strLength && SECOND_FRACTION_SEPARATOR != value.charAt(index)) {
                        throw createException(messageKey, value, warningListener);
                    }
                    break;
                case FRACTION:
                    if (!hasLeadingField) {

                        // A fraction cannot appear without a leading field.
                        throw createException(messageKey, value, warningListener);
                    }
                    // Everything after the decimal point is handed to getFractionField, so the
                    // fraction always ends the parse.
                    dsValue.Fraction = getFractionField(value.substring(index), fractionalSecondsPrecision);
                    if (dsValue.Fraction < 0) {
                        // getFractionField marks lost digits by returning a negative number. The
                        // sign is stripped here and the loss is kept in the flag.
                        dsValue.Fraction = -dsValue.Fraction;
                        dsValue.FractionalTruncationOccurred = true;
                    }
                    return dsValue;
                default:
                    throw createException(messageKey, value, warningListener);
            }
        }
        return dsValue;
    }

    private static YearMonthValue stringToYearMonthValue(String value, DSIMessageKey messageKey,
                                                         IWarningListener warningListener) {
        value = value.trim();
        if (0 == value.length()) {
            throw createException(messageKey, value, warningListener);
        }

        YearMonthValue ymValue = new YearMonthValue();
        // The sign is stripped before searching for the separator, so the hyphen found below is
        // the year-month separator and never the minus sign.
        ymValue.IsNegative = MINUS_SIGN == value.charAt(0);

        if (ymValue.IsNegative) {
            value = value.substring(1);
        }

        // lastIndexOf is used so that any further hyphen stays in the year text and is rejected by
        // parseInt.
        int terminatorIndex = value.lastIndexOf(YEAR_MONTH_SEPARATOR);
        try {
            if (-1 == terminatorIndex) {
                ymValue.First = Integer.parseInt(value);
                ymValue.NumFields = 1;
            } else {
                ymValue.First = Integer.parseInt(value.substring(0, terminatorIndex));
                ymValue.Second = Integer.parseInt(value.substring(terminatorIndex + 1));
                ymValue.NumFields = 2;
            }
        } catch (NumberFormatException nfe) {
            throw createException(messageKey, value, warningListener);
        }
        return ymValue;
    }

    private static int getFractionField(String str, final int precision) {
        int fraction = 0;

        // With precision 0 the fraction digits are ignored entirely and the result is 0, with no
        // truncation flag.
        if (0 < precision) {
            int length = str.length();

            if (length == precision) {
                fraction = Integer.parseInt(str);
            } else if (length > precision) {
                // Example: "12345" at precision 3 keeps 123. Because "45" is nonzero, -123 is
                // returned to signal the loss. Trailing zeros such as "12300" are not treated as a
                // loss.
                fraction = Integer.parseInt(str.substring(0, precision));
                if (0 != Integer.parseInt(str.substring(precision))) {

                    // The user wishes to retain a certain number of digits of the fraction
                    // which we cannot accommodate. Note the truncation. A negative
                    // value indicates truncation.
                    fraction = -fraction;
                }
            } else {
                // Shorter input is scaled up to the requested precision. Example: "5" at precision
                // 3 is 5 tenths, stored as 500.
                int digitsToAdd = precision - length;

                fraction = Integer.parseInt(str);

                while (digitsToAdd-- > 0) {
                    fraction *= 10;
                }
            }
        }

        return fraction;
    }

    /**
     * Checks whether the leading field can be accommodated by the field precision requirements.
     * @param leadingField
     *          The leading field of an interval to be checked
     * @param intervalPrecision
     *          The maximum allowed digits for the precision
     * @return
     *          Whether the leading field can be accommodated.
     */
    private static boolean checkLeadingField(int leadingField, int intervalPrecision) {
        // Some educated guessing to provide a semblance of O(1) rather than
        // O(number_of_digits).
        int numDigits = 0;
        // Counts decimal digits with comparisons instead of a loop. Any negative value counts as 1
        // digit, and values of 1000000000 or more count as 10.
        if (leadingField < 100000) {
            if (leadingField < 100) {
                numDigits = leadingField < 10 ? 1 : 2;
            } else {
                numDigits = leadingField < 1000 ? 3 : leadingField < 10000 ? 4 : 5;
            }
        } else if (leadingField < 10000000) {
            numDigits = leadingField < 1000000 ? 6 : 7;
        } else {
            numDigits = leadingField < 100000000 ? 8 : leadingField < 1000000000 ? 9 : 10;
        }

        // Does the user require enough digits in the leading field to accommodate the
        // value of the leading portion of the interval.
        return numDigits <= intervalPrecision;
    }

    /**
     * Helper Functions for to String
     *
     */

    protected final void formatInnerField(StringBuilder builder, int value) {
        assert value >= 0;
        assert value <= 99;

        // Always writes two digits, so 7 becomes "07".
        builder.append(digitToChar(value / 10));
        builder.append(digitToChar(value % 10));
    }

    protected void formatLeadingField(StringBuilder builder, int value, boolean isNegative, long leadingPrecision) {
        if (isNegative) {
            builder.append(MINUS_SIGN);
        }

        if( m_padLeadingField) {
            String str = Integer.toString(value);
            // Example: value 5 with leadingPrecision 3 produces "005". The value must fit the
            // precision, or the index goes negative.
            builder.
                    append(ZERO_BUFFER[(int)leadingPrecision - str.length()]).
                    append(str);
        }else{
            builder.append(value);
        }
    }

    protected final char digitToChar(int digit) {
        assert digit >= 0;
        assert digit <= 9;

        return (char) (ZERO_DIGIT + digit);
    }

    protected void formatFractionField(StringBuilder builder, int fraction, int precision) {
        if (0 < precision) {
            builder.append(SECOND_FRACTION_SEPARATOR);

            // Fraction is properly left aligned.
            int index = precision;
            // Nine characters cover the largest fractional precision. The digits are filled from
            // the right end of the requested width.
            StringBuilder fracBuilder = new StringBuilder("000000000");
            while (index > 0) {
                --index;
                // Example: fraction 5000 at precision 6 produces "005000".
                fracBuilder.setCharAt(index, digitToChar(fraction % 10));
                fraction = fraction / 10;
            }

            // Digits left over mean the fraction did not fit in the requested width, so formatting
            // fails instead of silently dropping high digits.
            if (fraction > 0) {

                // The fractional value expects more digits than what is requested for.
                throw new InvalidArgumentException(1, DSIMessageKey.INTERVAL_FIELD_OVERFLOW.name(), null);
            }
            builder.append(fracBuilder.substring(0, precision));
        }
    }

    /**
     * Normalization Functions
     *
     */


    public DSIMonthSpan normalize(DSIMonthSpan value, int sqlType, int intervalLeadingPrecision,
                                  IWarningListener warningListener, NonTrivialJDBCConversions.Listener listener){
        assert value != null;
        boolean truncated = false;
        DSIMonthSpan result;
        int leadingField;

        switch (sqlType){
            case 101:
                // Example: 1 year 18 months becomes 2 years. The leftover 6 months are reported as
                // truncation.
                truncated = (value.getMonth() % 12 != 0);
                result = new DSIMonthSpan(sqlType, value.getYear() + value.getMonth() / 12, 0, value.isNegative());
                leadingField = result.getYear();
                break;
            case 107:
                result = new DSIMonthSpan(sqlType, value.getYear(), value.getMonth(), value.isNegative());
                leadingField = result.getYear();
                break;
            case 102:
                // The year is folded into months, with no loss.
                result = new DSIMonthSpan(sqlType, 0, value.getMonth() + 12 * value.getYear(), value.isNegative());
                leadingField =  result.getMonth();
                break;
            default:
                throw new IllegalArgumentException();
        }


        if (!checkLeadingField(leadingField, intervalLeadingPrecision)){
            // Check for leading field overflow
            listener.notifyConversionResult(NonTrivialJDBCConversions.ConversionStatus.OVERFLOW);
        }else if(truncated){
            listener.notifyConversionResult(NonTrivialJDBCConversions.ConversionStatus.FRACTIONAL_TRUNCATION);
        }else{
            listener.notifyConversionResult(NonTrivialJDBCConversions.ConversionStatus.SUCCESS);
        }

        return result;
    }

    public DSITimeSpan normalize(DSITimeSpan value, int sqlType, int intervalLeadingPrecision, int fractionalSecondsPrecision,
                                 IWarningListener warningListener,
                                 NonTrivialJDBCConversions.Listener listener){
        assert value != null;
        assert intervalLeadingPrecision >= 0 && intervalLeadingPrecision <= INTERVAL_LEADING_PRECISION;
        assert fractionalSecondsPrecision >= 0 && fractionalSecondsPrecision <= INTERVAL_FRACTIONAL_PRECISION;

        IntervalFieldType leadingField;
        IntervalFieldType trailingField;

        switch (sqlType){
            case 103:
                leadingField = IntervalFieldType.DAY;
                trailingField = IntervalFieldType.DAY;
                break;
            case 104:
                leadingField = IntervalFieldType.HOUR;
                trailingField = IntervalFieldType.HOUR;
                break;
            case 105:
                leadingField = IntervalFieldType.MINUTE;
                trailingField = IntervalFieldType.MINUTE;
                break;
            case 106:
                leadingField = IntervalFieldType.SECOND;
                trailingField = IntervalFieldType.FRACTION;
                break;
            case 108:
                leadingField = IntervalFieldType.DAY;
                trailingField = IntervalFieldType.HOUR;
                break;
            case 109:
                leadingField = IntervalFieldType.DAY;
                trailingField = IntervalFieldType.MINUTE;
                break;
            case 110:
                leadingField = IntervalFieldType.DAY;
                trailingField = IntervalFieldType.FRACTION;
                break;
            case 111:
                leadingField = IntervalFieldType.HOUR;
                trailingField = IntervalFieldType.MINUTE;
                break;
            case 112:
                leadingField = IntervalFieldType.HOUR;
                trailingField = IntervalFieldType.FRACTION;
                break;
            case 113:
                leadingField = IntervalFieldType.MINUTE;
                trailingField = IntervalFieldType.FRACTION;
                break;
            default:
                throw new IllegalArgumentException();
        }

        DaySecondValue asDSValue = new DaySecondValue();
        asDSValue.Day = value.getDay();
        asDSValue.Hour = value.getHour();
        asDSValue.Minute = value.getMinute();
        asDSValue.Second = value.getSecond();
        asDSValue.IsNegative = value.isNegative();
        // The fraction is rounded to the target precision first. If rounding changed it, the
        // result counts as truncated even when normalize drops nothing else.
        asDSValue.Fraction = NonTrivialJDBCConversions.roundNanosecondsToPrecision(value.getFraction(), fractionalSecondsPrecision);
        asDSValue.FractionalTruncationOccurred = asDSValue.Fraction != value.getFraction();

        // The DaySecondValue is built fresh, so normalizing never modifies the caller's span.
        boolean truncated = normalize(asDSValue, leadingField, trailingField);

        if (!checkLeadingField(leadingField.getField(asDSValue), intervalLeadingPrecision)){
            // Check for leading field overflow
            listener.notifyConversionResult(NonTrivialJDBCConversions.ConversionStatus.OVERFLOW);
        }else if(truncated){
            listener.notifyConversionResult(NonTrivialJDBCConversions.ConversionStatus.FRACTIONAL_TRUNCATION);
        }else{
            listener.notifyConversionResult(NonTrivialJDBCConversions.ConversionStatus.SUCCESS);
        }

        return toTimeSpan(asDSValue, sqlType);
    }



    /**
     * Class to translate an interval from a shorter format interval to a longer format interval.
     *
     * This is special ONLY to handle the case of parsing "02:10"
     * and having it be treated as <em>minutes</em> and <em>seconds</em> as opposed to <em>hours</em> and <em>minutes</em>
     */
    private interface DaySecondValueTranslator{
        DaySecondValue translateIfNeeded(DaySecondValue toTranslate);
    }

    /**
     * A no-op translator, returns the value unchanged.
     */
    private static DaySecondValueTranslator s_noOpTranslator = new DaySecondValueTranslator() {
        @Override
        public DaySecondValue translateIfNeeded(DaySecondValue toTranslate) {
            return toTranslate;
        }
    };

    /**
     * Translator that moves a single parsed value into the hour field ("01" parses as 1 hour)
     */
    private static DaySecondValueTranslator s_leadingHourTranslator = new DaySecondValueTranslator() {
        @Override
        public DaySecondValue translateIfNeeded(DaySecondValue toTranslate) {
            // A lone number is parsed into Day. For hour-leading types it is moved into Hour.
            if (toTranslate.NumFields == 1) {
                toTranslate.Hour = toTranslate.Day;
                toTranslate.Day = 0;
            }
            return toTranslate;
        }
    };

    /**
     * Translator that translates MINUTE into MINUTE:SECOND ("01:01" parses to M:S as 01:01)
     * Used for both MINUTE and MINUTE TO SECOND
     */
    private static DaySecondValueTranslator s_leadingMinuteTranslator = new DaySecondValueTranslator() {
        @Override
        public DaySecondValue translateIfNeeded(DaySecondValue toTranslate) {
            // Example: "7" becomes 7 minutes. "02:10", which parses as Hour = 2 and Minute = 10,
            // becomes 2 minutes 10 seconds.
            if (1 == toTranslate.NumFields) {
                toTranslate.Minute = toTranslate.Day;
                toTranslate.Day = 0;
            } else if (2 == toTranslate.NumFields && 0 == toTranslate.Day && 0 == toTranslate.Second && 0 == toTranslate.Fraction) {
                // "hh:mm"
                toTranslate.Second = toTranslate.Minute;
                toTranslate.Minute = toTranslate.Hour;
                toTranslate.Hour = 0;
            }
            return toTranslate;
        }
    };

    /**
     * Translator that translates SECOND into H:M:S ("02:10" parses to 2m:10s)
     */
    private static DaySecondValueTranslator s_secondTranslator = new DaySecondValueTranslator() {
        @Override
        public DaySecondValue translateIfNeeded(DaySecondValue toTranslate) {
            // Example: "02:10", which parses as Hour = 2 and Minute = 10, becomes 2 * 60 + 10 =
            // 130 seconds. A lone "45" moves from Day into Second.
            if (1 == toTranslate.NumFields) {
                toTranslate.Second = toTranslate.Day;
                toTranslate.Day = 0;
            } else if (2 == toTranslate.NumFields && 0 == toTranslate.Day && 0 == toTranslate.Second && 0 == toTranslate.Fraction) {
                // "hh:mm"
                toTranslate.Second = toTranslate.Hour * MINUTES_PER_HOUR + toTranslate.Minute;
                toTranslate.Hour = 0;
                toTranslate.Minute = 0;
            }
            return toTranslate;
        }
    };
}
