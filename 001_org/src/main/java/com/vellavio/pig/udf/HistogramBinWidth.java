/*
 * Pig eval function that returns a histogram bin width from a tuple of min, max, width and bin
 * count, where -1 in width or in bin count marks the value to derive from the other; a bin count
 * above 100 is rejected.
 */
package com.vellavio.pig.udf;

import java.io.IOException;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.Tuple;

/**
 * Calculates the bin width of a histogram given the data range,
 * bin width, and number of bins provided by user.
 * 
 */
public class HistogramBinWidth extends EvalFunc<Double> {
	
	@Override
	public Double exec(Tuple tuple) throws IOException {
		double binWidth;
		try {
			double min = (Double) tuple.get(0);
			double max = (Double) tuple.get(1);
			double range = max - min;
			double width = (Double) tuple.get(2);
			int noOfBins = (Integer) tuple.get(3);
	
			if (width == 0 || noOfBins == 0 || (width < 0 && noOfBins < 0)) {
				throw new IOException("Invalid input: Please check the input parameters, bin width and/or # of bins" +
						"must be greater than 0");
			}
			
			if (width == -1){
				// Width comes from the range: min 0, max 50 and 10 bins give 5.
				binWidth = range / noOfBins;
			} else if (noOfBins == -1) {
				binWidth = width;
				// The derived count only feeds the limit check below: range 50 and width 7 give
				// ceil(7.14) = 8.
				noOfBins = (int)Math.ceil(range / binWidth);
			} else {
				binWidth = width;
			}
			
			if (noOfBins > 100) {
				throw new IOException("Invalid number of bins (" + noOfBins + "): Maximum number of bins is 100, please choose " +
				"a smaller data range or larger bin width");
			}
		}
		catch (Exception e) {
			// Also catches the IOExceptions thrown above and any cast or unboxing failure,
			// wrapping each under this message.
			throw new IOException("Invalid input: Please check the input parameters", e);
		}
		
		return binWidth;
	}

}
