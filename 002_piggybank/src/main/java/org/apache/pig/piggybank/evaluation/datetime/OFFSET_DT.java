/*
 * Shifts a date, time or date-time by an offset and returns the shifted value as text. The first
 * argument is converted to LocalDate, LocalTime or DateTime, and the second to a Long of
 * milliseconds or a Period. Each combination applies a plus method of the value's own type and
 * then the printer in common that matches that type.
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
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Period;

public class OFFSET_DT extends DateTimeBase<String> {

	public String execInner(Tuple input) throws IOException {

		// Exactly two arguments are accepted; any other count, or a null tuple, throws.
		if (input == null || input.size() != 2) {
			throw new RuntimeException("Expects at least 2 arguments");
		}

		Object t1 = common.forceConvertToOneOf(input.get(0), new Class[] { LocalDate.class, LocalTime.class, DateTime.class });
		Object t2 = common.forceConvertToOneOf(input.get(1), new Class[] { Long.class, Period.class });

		if (t1.getClass() == LocalDate.class) {
			if (t2.getClass() == Long.class) {
				int days = (int)(((Long) t2) / DateTimeConstants.MILLIS_PER_DAY); // we convert milliseconds into days for the plus to work (restricts functionality)
				// Integer division truncates toward zero, so 129600000 ms (a day and a half) adds
				// one day and -129600000 subtracts one.
				return common.localDatePrinter.print(((LocalDate)t1).plusDays(days));
			} else {
				return common.localDatePrinter.print(((LocalDate)t1).plus(((Period)t2)));
			}
		} else if ( t1.getClass() == LocalTime.class) {
			if (t2.getClass() == Long.class) {
				// Whole days are dropped before the long is narrowed to int. Joda LocalTime arithmetic
				// wraps past midnight, so 23:00 plus 7200000 gives 01:00.
				return common.localTimePrinter.print(((LocalTime)t1).plusMillis((int) (((Long)t2) % DateTimeConstants.MILLIS_PER_DAY)));
			} else {
				return common.localTimePrinter.print(((LocalTime)t1).plus(((Period)t2)));
			}
		} else {
			if (t2.getClass() == Long.class) {
				// A DateTime takes the full millisecond count with no rounding, so 90000000 moves
				// it exactly 25 hours.
				return common.dateTimePrinter.print(((DateTime)t1).plus((Long)t2));
			} else {
				return common.dateTimePrinter.print(((DateTime)t1).plus(((Period)t2)));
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
		funcList.add(createFuncSpec(DataType.CHARARRAY, DataType.LONG));
		funcList.add(createFuncSpec(DataType.CHARARRAY, DataType.CHARARRAY));
		return funcList;
	}

}
