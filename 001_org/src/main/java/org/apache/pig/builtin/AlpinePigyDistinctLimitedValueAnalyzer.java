package org.apache.pig.builtin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.pig.Algebraic;
import org.apache.pig.EvalFunc;
import org.apache.pig.data.BagFactory;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;

/**
 * Analyzes every column of a bag of rows. The result holds 10 fields per column, the block of
 * column c starting at 10*c: +0 a non-null value of the column, +1 count of non-null values, +2
 * count of nulls, +3 count of zeros, +4 count of positives, +5 count of negatives, +6 sum, +7
 * count of distinct non-null values (-1 once past MAX_DISTINCT_VALUES), +8 max, +9 min. The
 * numeric fields +3 to +6, +8 and +9 stay null for a column without numbers.
 * <p>
 * A partial result of Initial and Intermediate is a one-field tuple holding a bag: first a tuple
 * wrapping a bag of the value tuple, then per column a tuple wrapping a bag of its distinct values.
 */
public class AlpinePigyDistinctLimitedValueAnalyzer extends EvalFunc<Tuple> implements Algebraic {
	/** A column keeps at most this many distinct values; past it, its distinct count is -1. */
	public static final int MAX_DISTINCT_VALUES = 1000;
	private static final int FIELDS_PER_COLUMN = 10;
	private static final TupleFactory tupleFactory = TupleFactory.getInstance();
	private static final BagFactory bagFactory = BagFactory.getInstance();

	@Override
	public Tuple exec(Tuple input) throws IOException {
		return toValueTuple(analyzeRows(input));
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
			return toPartialTuple(analyzeRows(input));
		}
	}

	public static class Intermediate extends EvalFunc<Tuple> {
		@Override
		public Tuple exec(Tuple input) throws IOException {
			return toPartialTuple(mergePartials(input));
		}
	}

	public static class Final extends EvalFunc<Tuple> {
		@Override
		public Tuple exec(Tuple input) throws IOException {
			return toValueTuple(mergePartials(input));
		}
	}

	/** Analyzes the rows in the bag of field 0. */
	private static List<ColumnAnalysis> analyzeRows(Tuple input) throws IOException {
		List<ColumnAnalysis> columns = new ArrayList<ColumnAnalysis>();
		for (Tuple row : (DataBag) input.get(0)) {
			for (int c = 0; c < row.size(); c++) {
				column(columns, c).add(row.get(c));
			}
		}
		return columns;
	}

	/** Merges the partial results in the bag of field 0. */
	private static List<ColumnAnalysis> mergePartials(Tuple input) throws IOException {
		List<ColumnAnalysis> columns = new ArrayList<ColumnAnalysis>();
		for (Tuple partial : (DataBag) input.get(0)) {
			Iterator<Tuple> it = ((DataBag) partial.get(0)).iterator();
			Tuple values = ((DataBag) it.next().get(0)).iterator().next();
			for (int c = 0; it.hasNext(); c++) {
				column(columns, c).merge(values, c * FIELDS_PER_COLUMN, (DataBag) it.next().get(0));
			}
		}
		return columns;
	}

	private static ColumnAnalysis column(List<ColumnAnalysis> columns, int c) {
		while (columns.size() <= c) {
			columns.add(new ColumnAnalysis());
		}
		return columns.get(c);
	}

	private static Tuple toValueTuple(List<ColumnAnalysis> columns) throws IOException {
		Tuple values = tupleFactory.newTuple(columns.size() * FIELDS_PER_COLUMN);
		for (int c = 0; c < columns.size(); c++) {
			columns.get(c).fill(values, c * FIELDS_PER_COLUMN);
		}
		return values;
	}

	private static Tuple toPartialTuple(List<ColumnAnalysis> columns) throws IOException {
		DataBag valueBag = bagFactory.newDefaultBag();
		valueBag.add(toValueTuple(columns));
		DataBag partial = bagFactory.newDefaultBag();
		partial.add(tupleFactory.newTuple(valueBag));
		for (ColumnAnalysis column : columns) {
			DataBag distinctBag = bagFactory.newDefaultBag();
			if (column.distinct != null) {
				for (Object value : column.distinct) {
					distinctBag.add(tupleFactory.newTuple(value));
				}
			}
			partial.add(tupleFactory.newTuple(distinctBag));
		}
		return tupleFactory.newTuple(partial);
	}

	/** Sums two numbers, as a Long while both are whole, a null standing for nothing. */
	private static Number plus(Number a, Number b) {
		if (a == null || b == null) {
			return a == null ? b : a;
		}
		if (isWhole(a) && isWhole(b)) {
			return a.longValue() + b.longValue();
		}
		return a.doubleValue() + b.doubleValue();
	}

	private static boolean isWhole(Number n) {
		return n instanceof Integer || n instanceof Long;
	}

	/** The larger of the two (the smaller when max is false), a null standing for nothing. */
	private static Number extreme(Number a, Number b, boolean max) {
		if (a == null || b == null) {
			return a == null ? b : a;
		}
		return (b.doubleValue() > a.doubleValue()) == max ? b : a;
	}

	private static class ColumnAnalysis {
		private Object value;
		private long count;
		private long nulls;
		private Number zeros;
		private Number positives;
		private Number negatives;
		private Number sum;
		private Number max;
		private Number min;
		/** Null once the column has more distinct values than MAX_DISTINCT_VALUES. */
		private Set<Object> distinct = new LinkedHashSet<Object>();

		/** Adds a value of a row; a null stays among the distinct values for Initial to pass on. */
		void add(Object v) {
			if (v == null) {
				nulls++;
			} else {
				if (value == null) {
					value = v;
				}
				count++;
				if (v instanceof Number) {
					Number n = (Number) v;
					double d = n.doubleValue();
					zeros = plus(zeros, d == 0 ? 1L : 0L);
					positives = plus(positives, d > 0 ? 1L : 0L);
					negatives = plus(negatives, d < 0 ? 1L : 0L);
					sum = plus(sum, isWhole(n) ? (Number) n.longValue() : (Number) d);
					max = extreme(max, n, true);
					min = extreme(min, n, false);
				}
			}
			addDistinct(v);
		}

		/** Merges the block at offset o of a partial's value tuple and its distinct values. */
		void merge(Tuple values, int o, DataBag distinctBag) throws IOException {
			if (value == null) {
				value = values.get(o);
			}
			count += (Long) values.get(o + 1);
			nulls += (Long) values.get(o + 2);
			zeros = plus(zeros, (Number) values.get(o + 3));
			positives = plus(positives, (Number) values.get(o + 4));
			negatives = plus(negatives, (Number) values.get(o + 5));
			sum = plus(sum, (Number) values.get(o + 6));
			max = extreme(max, (Number) values.get(o + 8), true);
			min = extreme(min, (Number) values.get(o + 9), false);
			if (((Number) values.get(o + 7)).intValue() == -1) {
				distinct = null;
			}
			for (Tuple t : distinctBag) {
				if (t.get(0) != null) {
					addDistinct(t.get(0));
				}
			}
		}

		private void addDistinct(Object v) {
			if (distinct != null) {
				distinct.add(v);
				if (distinctCount() > MAX_DISTINCT_VALUES) {
					distinct = null;
				}
			}
		}

		private int distinctCount() {
			if (distinct == null) {
				return -1;
			}
			return distinct.size() - (distinct.contains(null) ? 1 : 0);
		}

		void fill(Tuple values, int o) throws IOException {
			values.set(o, value);
			values.set(o + 1, count);
			values.set(o + 2, nulls);
			values.set(o + 3, zeros);
			values.set(o + 4, positives);
			values.set(o + 5, negatives);
			values.set(o + 6, sum);
			values.set(o + 7, (double) distinctCount());
			values.set(o + 8, max);
			values.set(o + 9, min);
		}
	}
}
