/*
 * Produces a calendar date without a time or zone and returns it as text through
 * common.localDatePrinter. execInner2 chooses the construction from the converted first argument.
 * A zone gives today's date there, and an Integer starts a year, month, day triple. A DateTime
 * gives its date part, and a String is parsed with the format set at construction or with a
 * pattern passed as the second argument. A null or empty tuple gives today's date in the default
 * zone.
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
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class LOCAL_DATE extends DateTimeBase<String> {

	/**
	 * Parser for single-string input. It stays null unless a constructor taking a format pattern
	 * is used, and while it is null, one-argument string calls throw.
	 */
	DateTimeFormatter defaultFormat = null;

	public LOCAL_DATE() {
		super();
	}

	public LOCAL_DATE(String defaultTimeZone) {
		super(defaultTimeZone);
	}

	public LOCAL_DATE(DateTimeZone defaultTimeZone) {
		super(defaultTimeZone);
	}

	public LOCAL_DATE(String defaultTimeZone, String defaultFormat) {
		super(defaultTimeZone);
		// The pattern is bound to common.defaultTimeZone, so text without a zone is read in that
		// zone before its date is taken.
		this.defaultFormat = DateTimeFormat.forPattern(defaultFormat).withZone(common.defaultTimeZone);
	}

	public LOCAL_DATE(DateTimeZone defaultTimeZone, String defaultFormat) {
		super(defaultTimeZone);
		this.defaultFormat = DateTimeFormat.forPattern(defaultFormat).withZone(defaultTimeZone);
	}

	public String execInner(Tuple input) throws IOException {
		return common.localDatePrinter.print(execInner2(input));
	}

	LocalDate execInner2(Tuple input) throws IOException {
		Integer year = null, month = null, day = null;

		if (input == null || input.size() == 0) {
			return new LocalDate(common.defaultTimeZone);
		}

		Object t1 = common.forceConvertToOneOf(input.get(0), new Class[] { DateTimeZone.class, Integer.class, DateTime.class, String.class });

		if (t1 instanceof DateTimeZone) {
			return new LocalDate((DateTimeZone) t1);
		} else if (t1.getClass() == Integer.class) {
			// All three parts must be present. LocalDate rejects out-of-range values such as month
			// 13 with an exception.
			assertInputSizeIs(input, 3);
			year = common.forceConvertTo(input.get(0), Integer.class);
			month = common.forceConvertTo(input.get(1), Integer.class);
			day = common.forceConvertTo(input.get(2), Integer.class);

			return new LocalDate(year, month, day);
		} else if (t1.getClass() == DateTime.class) {
			assertInputSizeIs(input, 1);

			return ((DateTime)t1).toLocalDate();
		} else {
			assertInputSizeIs(input, 1, 2);
			if (input.size() == 1) {
				if (defaultFormat == null) {
					throw new RuntimeException("Unable to parse as LocalDate and no defaultFormat set");
				}
				return defaultFormat.parseDateTime((String)t1).toLocalDate();
			} else {
				String format = common.forceConvertTo(input.get(1), String.class);
				// A pattern given per call takes the place of defaultFormat and is also read in
				// the default zone.
				return DateTimeFormat.forPattern(format).withZone(common.defaultTimeZone)
						.parseDateTime((String)t1).toLocalDate();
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
		funcList.add(createFuncSpec(DataType.INTEGER, DataType.INTEGER, DataType.INTEGER));
		return funcList;
	}

}
