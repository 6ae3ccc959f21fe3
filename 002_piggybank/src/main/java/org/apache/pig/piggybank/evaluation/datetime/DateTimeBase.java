/*
 * Shared base for these date-time functions: it passes the Pig return type up and creates one
 * DateTimeCommon per function instance. The zone constructors fix the return type as DATETIME, and
 * a String zone ID is resolved with DateTimeZone.forID.
 */
package org.apache.pig.piggybank.evaluation.datetime;

import org.apache.pig.data.DataType;
import org.apache.pig.piggybank.impl.ErrorCatchingBase;
import org.joda.time.DateTimeZone;

abstract class DateTimeBase<T> extends ErrorCatchingBase<T> {
    /**
     * Holds the converters and parsers for this instance; the default zone stays fixed for the
     * life of the function.
     */
    protected final DateTimeCommon common;

    public DateTimeBase() {
        this(DataType.DATETIME);
    }

    public DateTimeBase(byte retType) {
        super(retType);
        common = new DateTimeCommon();
    }

    public DateTimeBase(String defaultTimeZone) {
        super(DataType.DATETIME);
        common = new DateTimeCommon(DateTimeZone.forID(defaultTimeZone));
    }

    public DateTimeBase(DateTimeZone defaultTimeZone) {
        super(DataType.DATETIME);
        common = new DateTimeCommon(defaultTimeZone);
    }
}
