/*
 * Builds a Joda Period from a millisecond duration or from the span between two dates, times or
 * date-times, and returns it as text through common.periodPrinter. execInner2 chooses the
 * constructor from the type the first argument converts to. An optional trailing argument names
 * the period fields to use, which extract turns into a PeriodType.
 */
package org.apache.pig.piggybank.evaluation.datetime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pig.FuncSpec;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.logicalLayer.FrontendException;
import org.apache.pig.impl.logicalLayer.schema.Schema;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.DurationFieldType;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * Create a period to use with a joda.org object, an interval, or offset function.
 * Supports various signatures corresponding to Duration, Period, and Interval constructors.
 */
public class PERIOD extends DateTimeBase<String> {

	/**
	 * Throw an entire period type definition into one argument, as a comma delimited set of definitions.
	 */
	PeriodType extract(Object o) {
		// The argument is split on commas and each token is mapped by
		// DateTimeCommon.extractDurationField, so a value like hours,minutes limits the period to
		// those two fields.
		String s = common.forceConvertTo(o, String.class);
		ArrayList<DurationFieldType> l = new ArrayList<DurationFieldType>();
		for (String tok: s.split(",")) l.add(DateTimeCommon.extractDurationField(tok));
		return PeriodType.forFields(l.toArray(new DurationFieldType[0]));
	}

	public String execInner(Tuple input) throws IOException {
		return common.periodPrinter.print(execInner2(input).toPeriod());
	}

	Period execInner2(Tuple input) throws IOException {
				
		if (input == null || input.size() == 0) {
			throw new RuntimeException("Expect at least 1 argument");
		}

		Object t1 = common.forceConvertToOneOf(input.get(0), new Class[] { Long.class, LocalDate.class, LocalTime.class, DateTime.class });

		if (t1.getClass() == Long.class) {
			assertInputSizeIs(input, 1, 2);

			if (input.size() == 1) {
				// Without a type, Duration.toPeriod fills only precise fields, so 90000000 ms
				// becomes 25 hours rather than 1 day and 1 hour.
				return new Duration(t1).toPeriod();
			} else {
				return new Duration(t1).toPeriod(extract(input.get(1)));
			}
			
		} else if (t1.getClass() == DateTime.class) { // Interval and Duration
			// Two end points are required and a third names the fields. The second end point is
			// converted to the same class as the first.
			assertInputSizeIs(input, 2, 3);

			DateTime t2 = common.forceConvertTo(input.get(1), DateTime.class);
			if (input.size() == 3)
				return new Period((DateTime)t1, t2, extract(input.get(2)));
			else
				return new Period((DateTime)t1, t2);
			
		} else if (t1.getClass() == LocalTime.class) { // Interval and Duration
			assertInputSizeIs(input, 2, 3);

			LocalTime t2 = common.forceConvertTo(input.get(1), LocalTime.class);
			if (input.size() == 3)
				return new Period((LocalTime)t1, t2, extract(input.get(2)));
			else
				return new Period((LocalTime)t1, t2);
			
		} else {
			// Any other converted type is handled as a LocalDate pair. A span between two dates
			// leaves time fields at zero, and an end before the start gives negative values.
			assertInputSizeIs(input, 2, 3);

			LocalDate t2 = common.forceConvertTo(input.get(1), LocalDate.class);
			if (input.size() == 3)
				return new Period((LocalDate)t1, t2, extract(input.get(2)));
			else
				return new Period((LocalDate)t1, t2);
			
		}

	}

	@Override
	public Schema outputSchema(Schema input) {
		return new Schema(new Schema.FieldSchema(null, DataType.CHARARRAY));
	}

	@Override
	public List<FuncSpec> getArgToFuncMapping() throws FrontendException {
		List<FuncSpec> funcList = new ArrayList<FuncSpec>();
		funcList.add(createFuncSpec(DataType.CHARARRAY, DataType.CHARARRAY, DataType.CHARARRAY)); // with period units
		funcList.add(createFuncSpec(DataType.CHARARRAY, DataType.CHARARRAY)); // interval or duration
		funcList.add(createFuncSpec(DataType.LONG)); // duration
		funcList.add(createFuncSpec(DataType.CHARARRAY));
		return funcList;
	}

}
