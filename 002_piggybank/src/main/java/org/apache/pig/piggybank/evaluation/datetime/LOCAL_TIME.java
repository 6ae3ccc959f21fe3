/*
 * Produces a time of day without a date or zone and returns it as text through
 * common.localTimePrinter. execInner2 chooses how to build it from the converted first argument. A
 * zone gives the current time there, and Integers give time fields or an instant paired with a
 * zone. A DateTime gives its time part, a LocalTime passes through, and a String is parsed with
 * the constructor's format or a pattern given as the second argument. A null or empty tuple gives
 * the current time in the default zone.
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
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class LOCAL_TIME extends DateTimeBase<String> {

	/**
	 * Parser for single-string input. It is null unless a format-taking constructor ran, and while
	 * it is null, one-argument string calls throw.
	 */
	DateTimeFormatter defaultFormat = null;

	public LOCAL_TIME() {
		super();
	}

	public LOCAL_TIME(String defaultTimeZone) {
		super(defaultTimeZone);
	}

	public LOCAL_TIME(DateTimeZone defaultTimeZone) {
		super(defaultTimeZone);
	}

	public LOCAL_TIME(String defaultTimeZone, String defaultFormat) {
		super(defaultTimeZone);
		this.defaultFormat = DateTimeFormat.forPattern(defaultFormat).withZone(common.defaultTimeZone);
	}

	public LOCAL_TIME(DateTimeZone defaultTimeZone, String defaultFormat) {
		super(defaultTimeZone);
		this.defaultFormat = DateTimeFormat.forPattern(defaultFormat).withZone(defaultTimeZone);
	}

	public String execInner(Tuple input) throws IOException {

		return common.localTimePrinter.print(execInner2(input));
	}

	LocalTime execInner2(Tuple input) throws IOException {

		Integer hour = null, minute = null, second = null, millisecond = null;

		if (input == null || input.size() == 0) {
			return new LocalTime(common.defaultTimeZone);
		}

		Object t1 = common.forceConvertToOneOf(input.get(0), new Class[] { DateTimeZone.class, Integer.class, LocalTime.class, DateTime.class, String.class });

		if (t1 instanceof DateTimeZone) {
			return new LocalTime((DateTimeZone) t1);
		} else if (t1.getClass() == Integer.class) {
			// With an Integer first, the argument count selects the meaning: two gives hour-minute
			// or instant-plus-zone, three gives hour-minute-second, and four gives
			// hour-minute-second-millisecond.
			assertInputSizeIs(input, 2,3,4);

			if (input.size() == 2) {

				// The second argument's type decides the two-argument meaning. An Integer is the
				// minute, while a zone makes the first value milliseconds since the epoch, so
				// 3600000 with UTC gives 01:00.
				Object t2 = common.forceConvertToOneOf(input.get(1), new Class[] { Integer.class, DateTimeZone.class });

				if (t2.getClass() == Integer.class) {
					hour = common.forceConvertTo(input.get(0), Integer.class);
					return new LocalTime(hour, (Integer)t2);
				} else {
					// first argument is an instant in milliseconds
					return new LocalTime(((Integer) t1).longValue(), (DateTimeZone) t2);

				}

			} else if (input.size() == 3) {
				hour = common.forceConvertTo(input.get(0), Integer.class);
				minute = common.forceConvertTo(input.get(1), Integer.class);
				second = common.forceConvertTo(input.get(2), Integer.class);
				return new LocalTime(hour, minute, second);

			} else { // input.size() == 4
				hour = common.forceConvertTo(input.get(0), Integer.class);
				minute = common.forceConvertTo(input.get(1), Integer.class);
				second = common.forceConvertTo(input.get(2), Integer.class);
				millisecond = common.forceConvertTo(input.get(3), Integer.class);
				// LocalTime checks each field's range, so hour 24 or minute 60 throws rather than
				// rolling over.
				return new LocalTime(hour, minute, second, millisecond);
			}

		} else if (t1.getClass() == DateTime.class) {
			assertInputSizeIs(input, 1);

			return ((DateTime)t1).toLocalTime();
		} else if (t1.getClass() == LocalTime.class) {
			// An already converted LocalTime is returned unchanged, but still only as the sole
			// argument.
			assertInputSizeIs(input, 1);

			return (LocalTime)t1;
		} else {
			assertInputSizeIs(input, 1, 2);
			if (input.size() == 1) {
				if (defaultFormat == null) {
					throw new RuntimeException("Unable to parse as LocalTime and no defaultFormat set");
				}
				// Parsing yields a full date-time in the default zone, and only its time-of-day
				// fields are kept.
				return defaultFormat.parseDateTime((String)t1).toLocalTime();
			} else {
				String format = common.forceConvertTo(input.get(1), String.class);
				return DateTimeFormat.forPattern(format).withZone(common.defaultTimeZone)
						.parseDateTime((String)t1).toLocalTime();
			}
		}

	}

	@Override
	public Schema outputSchema(Schema input) {
		return new Schema(new Schema.FieldSchema(null, DataType.CHARARRAY));
	}

	@Override
	public List<FuncSpec> getArgToFuncMapping() throws FrontendException {
		List<FuncSpec> funcList = new ArrayList<FuncSpec>();
		funcList.add(createFuncSpec());
		funcList.add(createFuncSpec(DataType.CHARARRAY));
		funcList.add(createFuncSpec(DataType.CHARARRAY, DataType.CHARARRAY));
		funcList.add(createFuncSpec(DataType.INTEGER, DataType.INTEGER));
		funcList.add(createFuncSpec(DataType.INTEGER, DataType.INTEGER, DataType.INTEGER));
		funcList.add(createFuncSpec(DataType.INTEGER, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER));
		return funcList;
	}

}
