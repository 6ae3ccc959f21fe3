/*
 * Pins the expected results of the piggybank date and time UDFs on small fixed inputs. It also
 * checks that bad calls give null rather than an exception, and that text results are declared
 * chararray.
 */
package org.apache.pig.piggybank.evaluation.datetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.util.Arrays;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

/**
 * Calls each date/time function through its own exec, with fixed zones so that no result depends
 * on the machine's zone.
 */
public class DateTimeFunctionsTest {

	private static Object call(EvalFunc<?> function, Object... arguments) throws IOException {
		Tuple input = TupleFactory.getInstance().newTuple(Arrays.asList(arguments));
		return function.exec(input);
	}

	@Test
	public void dateTimeKeepsAGivenOffsetAndPlacesMillisInAZone() throws IOException {
		DATE_TIME dateTime = new DATE_TIME("UTC");
		assertEquals("2010-01-05T12:00:00.000+01:00", call(dateTime, "2010-01-05 12:00:00+01:00").toString());
		// Zero millis is the epoch. Placed in Europe/Paris, one hour ahead of UTC in January, it
		// prints as 01:00 with offset +01:00.
		assertEquals("1970-01-01T01:00:00.000+01:00", call(dateTime, 0L, "Europe/Paris").toString());
		// A date with no time or offset is expected at midnight in the constructor's zone, UTC.
		assertEquals(new DateTime(2010, 1, 5, 0, 0, 0, 0, DateTimeZone.UTC), call(dateTime, "2010-01-05"));
	}

	@Test
	public void durationBetweenTimesAndBetweenDates() throws IOException {
		// 90 minutes is 5,400,000 ms, and two days are 172,800,000 ms.
		assertEquals(5400000L, call(new DURATION(), "10:00", "11:30"));
		assertEquals(172800000L, call(new DURATION(), "2010-01-01", "2010-01-03"));
	}

	@Test
	public void extractReadsADateFieldOrADurationInOneField() throws IOException {
		assertEquals(15, call(new EXTRACT_DT(), "2011-03-15", "dayOfMonth"));
		// 90,000,000 ms is 25 hours, so the hours of a duration are not wrapped at 24.
		assertEquals(25, call(new EXTRACT_DT(), 90000000L, "hours"));
	}

	@Test
	public void formatPrintsWithThePattern() throws IOException {
		assertEquals("2010/01/07", call(new FORMAT_DT(), "yyyy/MM/dd", "2010-01-07"));
	}

	@Test
	public void localDateAndTimeFromTheirFields() throws IOException {
		assertEquals("2011-03-15", call(new LOCAL_DATE("UTC"), 2011, 3, 15));
		assertEquals("09:30:15.000", call(new LOCAL_TIME("UTC"), 9, 30, 15));
	}

	@Test
	public void offsetWrapsATimeAndAddsAPeriodToADate() throws IOException {
		// 23:00 plus 7,200,000 ms, which is two hours, wraps past midnight to 01:00.
		assertEquals("01:00:00.000", call(new OFFSET_DT(), "23:00", 7200000L));
		assertEquals("2010-01-08", call(new OFFSET_DT(), "2010-01-07", "1 day"));
	}

	@Test
	public void periodBetweenTwoDates() throws IOException {
		// 2010-01-07 plus one year and 11 months reaches 2011-12-07, and the remaining 18 days
		// split into 2 weeks and 4 days.
		assertEquals("1 year, 11 months, 2 weeks and 4 days", call(new PERIOD(), "2010-01-07", "2011-12-25"));
	}

	@Test
	public void aRejectedCallGivesNull() throws IOException {
		assertNull(call(new EXTRACT_DT(), "2011-03-15"));
		assertNull(call(new EXTRACT_DT(), "2011-03-15", "noSuchField"));
		// Too few arguments, an unknown field name and five time fields are each expected to give
		// null.
		assertNull(call(new LOCAL_TIME("UTC"), 9, 30, 15, 0, 0));
	}

	@Test
	public void textResultsAreDeclaredChararray() throws IOException {
		EvalFunc<?>[] functions = { new LOCAL_DATE(), new LOCAL_TIME(), new OFFSET_DT(), new PERIOD() };
		for (EvalFunc<?> function : functions) {
			assertEquals(DataType.CHARARRAY, function.outputSchema(null).getField(0).type);
		}
		assertEquals(DataType.DATETIME, new DATE_TIME().outputSchema(null).getField(0).type);
	}
}
