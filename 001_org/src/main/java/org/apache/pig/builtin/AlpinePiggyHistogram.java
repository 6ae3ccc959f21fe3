package org.apache.pig.builtin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pig.Algebraic;
import org.apache.pig.EvalFunc;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;

/**
 * Counts the values of each column of a bag of rows into bins. Called as
 * AlpinePiggyHistogram(rows, min0, max0, step0, min1, max1, step1, ...), one min, max and step per
 * column. A column has ceil((max - min) / step) bins, at least one; bin k holds the values in
 * [min + k*step, min + (k+1)*step), and a value equal to max goes in the last bin. A null, a value
 * that is not a number, or one outside [min, max] falls in no bin.
 * <p>
 * The result, and each partial result, holds per column a tuple of its bin counts.
 */
public class AlpinePiggyHistogram extends EvalFunc<Tuple> implements Algebraic {
	private static final TupleFactory tupleFactory = TupleFactory.getInstance();

	@Override
	public Tuple exec(Tuple input) throws IOException {
		return countRows(input);
	}

	public String getInitial() {
		return Initial.class.getName();
	}

	public String getIntermed() {
		return Intermediate.class.getName();
	}

	public String getFinal() {
		return Final.class.getName();
	}

	public static class Initial extends EvalFunc<Tuple> {
		@Override
		public Tuple exec(Tuple input) throws IOException {
			return countRows(input);
		}
	}

	public static class Intermediate extends EvalFunc<Tuple> {
		@Override
		public Tuple exec(Tuple input) throws IOException {
			return sumPartials(input);
		}
	}

	public static class Final extends EvalFunc<Tuple> {
		@Override
		public Tuple exec(Tuple input) throws IOException {
			return sumPartials(input);
		}
	}

	/** Counts the rows in the bag of field 0 into the bins that the later fields give. */
	private static Tuple countRows(Tuple input) throws IOException {
		int columns = (input.size() - 1) / 3;
		double[] min = new double[columns];
		double[] max = new double[columns];
		double[] step = new double[columns];
		long[][] bins = new long[columns][];
		for (int c = 0; c < columns; c++) {
			min[c] = DataType.toDouble(input.get(1 + 3 * c));
			max[c] = DataType.toDouble(input.get(2 + 3 * c));
			step[c] = DataType.toDouble(input.get(3 + 3 * c));
			bins[c] = new long[Math.max(1, (int) Math.ceil((max[c] - min[c]) / step[c]))];
		}
		for (Tuple row : (DataBag) input.get(0)) {
			for (int c = 0; c < columns; c++) {
				Double value = toNumber(row.get(c));
				if (value != null && value >= min[c] && value <= max[c]) {
					bins[c][Math.min(bins[c].length - 1, (int) ((value - min[c]) / step[c]))]++;
				}
			}
		}
		Tuple result = tupleFactory.newTuple(columns);
		for (int c = 0; c < columns; c++) {
			result.set(c, toTuple(bins[c]));
		}
		return result;
	}

	private static Double toNumber(Object value) {
		try {
			return DataType.toDouble(value);
		} catch (Exception e) {
			return null;
		}
	}

	/** Sums the partial results in the bag of field 0, bin by bin. */
	private static Tuple sumPartials(Tuple input) throws IOException {
		List<long[]> sums = new ArrayList<long[]>();
		for (Tuple partial : (DataBag) input.get(0)) {
			for (int c = 0; c < partial.size(); c++) {
				Tuple bins = (Tuple) partial.get(c);
				if (sums.size() <= c) {
					sums.add(new long[bins.size()]);
				}
				for (int k = 0; k < bins.size(); k++) {
					sums.get(c)[k] += (Long) bins.get(k);
				}
			}
		}
		Tuple result = tupleFactory.newTuple(sums.size());
		for (int c = 0; c < sums.size(); c++) {
			result.set(c, toTuple(sums.get(c)));
		}
		return result;
	}

	private static Tuple toTuple(long[] bins) throws IOException {
		Tuple tuple = tupleFactory.newTuple(bins.length);
		for (int k = 0; k < bins.length; k++) {
			tuple.set(k, bins[k]);
		}
		return tuple;
	}
}
