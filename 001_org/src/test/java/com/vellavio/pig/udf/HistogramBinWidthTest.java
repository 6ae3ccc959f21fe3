/*
 * Checks HistogramBinWidth through its exec in three ways: a width derived from the bin count, a
 * given width that is kept, and two inputs it must reject with an IOException.
 */
package com.vellavio.pig.udf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;

import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.junit.Test;

public class HistogramBinWidthTest {

	private static Double binWidth(double min, double max, double width, int noOfBins) throws IOException {
		Tuple input = TupleFactory.getInstance().newTuple(Arrays.<Object> asList(min, max, width, noOfBins));
		return new HistogramBinWidth().exec(input);
	}

	@Test
	public void derivesTheWidthFromTheBinsOrKeepsTheGivenWidth() throws IOException {
		// A width of -1 derives (10 - 0) / 4 = 2.5, and a bin count of -1 keeps the width 3.0.
		assertEquals(2.5, binWidth(0.0, 10.0, -1.0, 4), 0.0);
		assertEquals(3.0, binWidth(0.0, 10.0, 3.0, -1), 0.0);
	}

	@Test
	public void rejectsAZeroWidthAndMoreThanAHundredBins() {
		// These inputs are expected to be rejected: a zero width, and width 1 over 0 to 1000,
		// which makes 1000 bins.
		double[][] rejected = { { 0.0, 10.0, 0.0, 4 }, { 0.0, 1000.0, 1.0, -1 } };
		for (double[] r : rejected) {
			try {
				binWidth(r[0], r[1], r[2], (int) r[3]);
				fail("accepted " + Arrays.toString(r));
			} catch (IOException expected) {
			}
		}
	}
}
