/*
 * Returns one integer field from a date, a time, a date-time, a period, or a millisecond length.
 * Exactly two arguments are required: the value and a field name. The value is converted by trying
 * Long first, then LocalDate, LocalTime, DateTime and Period, so a numeric string is treated as
 * milliseconds. Date-like values look the name up in the date-time field map, while periods and
 * millisecond lengths use the duration field map.
 */
package org.apache.pig.piggybank.evaluation.datetime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pig.FuncSpec;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.logicalLayer.FrontendException;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.DurationFieldType;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class EXTRACT_DT extends DateTimeBase<Integer> {
    public EXTRACT_DT() { super(DataType.INTEGER); }

    @Override
    public Integer execInner(Tuple input) throws IOException {
        if (input == null || input.size() != 2) {
            throw new RuntimeException("Expects 2 arguments");
        }
        // Long comes first, so "90061000" is a length in millis and never reaches the date
        // parsers.
        Object temp = common.forceConvertToOneOf(input.get(0), new Class<?>[]{Long.class, LocalDate.class, LocalTime.class, DateTime.class, Period.class});
        String field = common.forceConvertTo(input.get(1), String.class);
        if (temp instanceof LocalDate) {
            // Asking a value for a field it lacks, such as hourOfDay on a LocalDate, makes Joda
            // throw.
            return ((LocalDate)temp).get(DateTimeCommon.extractDateTimeField(field));
        } else if (temp instanceof LocalTime) {
            return ((LocalTime)temp).get(DateTimeCommon.extractDateTimeField(field));
        } else if (temp instanceof DateTime) {
            return ((DateTime)temp).get(DateTimeCommon.extractDateTimeField(field));
        } else if (temp.getClass() == Period.class) {
            // Period fields are not normalised, so a period of 2 days and 3 hours gives 3 for
            // "hours", not 51.
            return ((Period)temp).get(DateTimeCommon.extractDurationField(field));
        } else {
            // The millis are expressed in a period made of only the requested field, and the
            // remainder is dropped. For example, 90061000 ms with "hours" is 25 hours plus 61000
            // ms, so the result is 25.
            Duration d = new Duration(temp);
            DurationFieldType t = DateTimeCommon.extractDurationField(field);
            return d.toPeriod(PeriodType.forFields(new DurationFieldType[]{t})).get(t);
        }
    }

    @Override
    public List<FuncSpec> getArgToFuncMapping() throws FrontendException {
        // Advertises a chararray value or a long value, each followed by a chararray field name.
        List<FuncSpec> funcList = new ArrayList<FuncSpec>();
        funcList.add(createFuncSpec(DataType.CHARARRAY, DataType.CHARARRAY));
        funcList.add(createFuncSpec(DataType.LONG, DataType.CHARARRAY));
        return funcList;
    }

}
