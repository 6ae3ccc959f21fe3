/*
 * Returns a length of time in milliseconds as a Long. The first argument is converted to
 * LocalDate, LocalTime, DateTime or Period, in that order, and the type that succeeds decides how
 * many arguments are allowed. Two dates, two times or two date-times give the signed difference
 * from the first to the second. A single date-time gives its epoch millis, and a single period
 * gives its standard length.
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
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class DURATION extends DateTimeBase<Long> {
    public DURATION() { super(DataType.LONG); }

    @Override
    public Long execInner(Tuple input) throws IOException {
        if (input == null || input.size() < 1) {
            throw new RuntimeException("Expect at least 1 argument");
        }
        Object temp = common.forceConvertToOneOf(input.get(0), new Class<?>[]{LocalDate.class, LocalTime.class, DateTime.class, Period.class});
        if (temp.getClass() == DateTime.class) {
            // A single DateTime returns its epoch millis; a second one gives second minus first,
            // which is negative when the second is earlier.
            assertInputSizeIs(input, 1, 2);
            if (input.size() == 1) {
                return ((DateTime)temp).getMillis(); // Allows converting DATE_TIME; convenient shortcut
            } else {
                DateTime dt = common.forceConvertTo(input.get(1), DateTime.class);
                Duration dur = new Duration((DateTime)temp, dt);
                return dur.getMillis();
            }
        } else if (temp.getClass() == LocalTime.class) {
            // Times are measured as a millis-only period. For example, "10:00" to "10:30" is
            // 1800000.
            assertInputSizeIs(input, 2);
            LocalTime t = common.forceConvertTo(input.get(1), LocalTime.class);
            Period p = new Period((LocalTime)temp, t, PeriodType.millis());
            return p.toStandardDuration().getMillis();
        } else if (temp.getClass() == LocalDate.class) {
            // Counts whole days and converts them at 24 hours each. For example, "2010-01-01" to
            // "2010-01-03" is 2 days, which is 172800000.
            assertInputSizeIs(input, 2);
            LocalDate d = common.forceConvertTo(input.get(1), LocalDate.class);
            return Days.daysBetween((LocalDate)temp, d).toStandardDuration().getMillis();
        } else {
            assertInputSizeIs(input, 1);
            // Standard conversion assumes 24-hour days and 7-day weeks; a period holding months or
            // years cannot be converted, and Joda throws for it.
            return ((Period)temp).toStandardDuration().getMillis();
        }
    }

    @Override
    public List<FuncSpec> getArgToFuncMapping() throws FrontendException {
        // Both advertised signatures are chararrays: a pair of values, or a single date-time or
        // period.
        List<FuncSpec> funcList = new ArrayList<FuncSpec>();
        funcList.add(createFuncSpec(DataType.CHARARRAY, DataType.CHARARRAY));
        funcList.add(createFuncSpec(DataType.CHARARRAY));
        return funcList;
    }

}
