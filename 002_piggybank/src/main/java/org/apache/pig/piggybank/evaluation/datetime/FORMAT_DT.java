/*
 * Formats a date, time or date-time value as text using a Joda pattern given as the first
 * argument. The second argument is converted to a LocalDate, LocalTime or DateTime, and the
 * matching print overload of a formatter built from the pattern produces the result.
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
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class FORMAT_DT extends DateTimeBase<String> {

	public FORMAT_DT() {
		super(DataType.CHARARRAY);
	}

	public String execInner(Tuple input) throws IOException {

		String format = null;
		Object t2 = null;

		// Fewer than two arguments fail before any conversion. The exact count of two is checked
		// only after the value's type is known.
		if (input == null || input.size() < 2) {
			throw new RuntimeException("Expects at least 2 arguments");
		}

		format = common.forceConvertTo(input.get(0), String.class);

		t2 = common.forceConvertToOneOf(input.get(1), new Class[] { LocalDate.class, LocalTime.class, DateTime.class });

		if (t2 instanceof LocalDate) {
			assertInputSizeIs(input, 2);

			// The formatter is built on every call from the pattern argument, so each row may
			// carry its own pattern. For example, pattern HH:mm on a time of 9:05 prints 09:05.
			DateTimeFormatter formatter = DateTimeFormat.forPattern(format);
			return formatter.print((LocalDate) t2);
		} else if (t2 instanceof LocalTime) {
			assertInputSizeIs(input, 2);

			DateTimeFormatter formatter = DateTimeFormat.forPattern(format);
			return formatter.print((LocalTime) t2);
		} else {
			assertInputSizeIs(input, 2);

			DateTimeFormatter formatter = DateTimeFormat.forPattern(format);
			return formatter.print((DateTime) t2);
		}
	}

	@Override
	public Schema outputSchema(Schema input) {
		return new Schema(new Schema.FieldSchema(null, DataType.CHARARRAY));
	}

	@Override
	public List<FuncSpec> getArgToFuncMapping() throws FrontendException {
		List<FuncSpec> funcList = new ArrayList<FuncSpec>();
		funcList.add(createFuncSpec(DataType.CHARARRAY, DataType.CHARARRAY));
		funcList.add(createFuncSpec(DataType.CHARARRAY, DataType.DATETIME));
		return funcList;
	}

}
