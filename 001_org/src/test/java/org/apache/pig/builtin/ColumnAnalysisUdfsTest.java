/*
 * Builds small rows by hand and checks the values traced from them. It also runs the analyzer and
 * the frequency UDF both in one call and through their Initial, Intermediate and Final stages, and
 * expects the two results to agree. The last test writes a tab-separated file to a temporary
 * folder and lets PigServer load and group it, so the UDFs are called from a real script.
 */
package org.apache.pig.builtin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.pig.EvalFunc;
import org.apache.pig.ExecType;
import org.apache.pig.PigServer;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules of the column-analysis UDFs, each checked on rows whose answer is known, and the three
 * algebraic UDFs run by Pig itself in local mode.
 */
public class ColumnAnalysisUdfsTest {
	private static final TupleFactory tupleFactory = TupleFactory.getInstance();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static Tuple row(Object... values) {
		return tupleFactory.newTuple(Arrays.asList(values));
	}

	private static List<Tuple> rows(Object[]... values) {
		List<Tuple> rows = new ArrayList<Tuple>();
		for (Object[] v : values) {
			rows.add(row(v));
		}
		return rows;
	}

	/**
	 * As Pig runs an algebraic UDF with its combiner: Initial per row (the row bagged, then the
	 * constant arguments), Intermediate on the first and on the other rows' results, then Final.
	 */
	private static Tuple runStages(List<Tuple> rows, EvalFunc<Tuple> initial, EvalFunc<Tuple> intermediate,
			EvalFunc<Tuple> last, Object... arguments) throws IOException {
		List<Tuple> partials = new ArrayList<Tuple>();
		for (Tuple r : rows) {
			Tuple input = AlpinePigyRowTupleCreationUtility.bagifyTheTuple(r);
			// The constant arguments follow the bag, so the histogram's min, max and step land at
			// field 1 onwards, where countRows reads them.
			for (Object argument : arguments) {
				input.append(argument);
			}
			partials.add(initial.exec(input));
		}
		List<Tuple> reduced = new ArrayList<Tuple>();
		// Splitting the partials into the first and the rest makes Intermediate merge both a
		// single partial and many. It needs at least one row, and with exactly one row the second
		// bag is empty.
		reduced.add(intermediate.exec(AlpinePigyRowTupleCreationUtility.combineTuplesIntoANewTuple(partials.subList(0, 1))));
		reduced.add(intermediate.exec(AlpinePigyRowTupleCreationUtility.combineTuplesIntoANewTuple(partials.subList(1, partials.size()))));
		return last.exec(AlpinePigyRowTupleCreationUtility.combineTuplesIntoANewTuple(reduced));
	}

	@Test
	public void analyzerCountsEachColumnOfTheRows() throws IOException {
		// Column 0 holds 1, -2, 0, null and 5: four values, one null, one zero, two positives, one
		// negative, sum 4, four distinct values, max 5 and min -2. Column 1 is all text, so its
		// numeric fields stay null and its distinct count is 3.
		List<Tuple> rows = rows(new Object[] { 1, "a" }, new Object[] { -2, "b" }, new Object[] { 0, "a" },
				new Object[] { null, "c" }, new Object[] { 5, "b" });
		Tuple all = AlpinePigyRowTupleCreationUtility.combineTuplesIntoANewTuple(rows);
		Tuple result = new AlpinePigyDistinctLimitedValueAnalyzer().exec(all);

		// Field 0 of each block, the first non-null value, is skipped. max and min keep the
		// input's Integer type, while the sum is a Long and the distinct count a Double.
		assertEquals(Arrays.<Object> asList(4L, 1L, 1L, 2L, 1L, 4L, 4.0, 5, -2), result.getAll().subList(1, 10));
		assertEquals(Arrays.<Object> asList(5L, 0L, null, null, null, null, 3.0, null, null),
				result.getAll().subList(11, 20));
		assertEquals(result, runStages(rows, new AlpinePigyDistinctLimitedValueAnalyzer.Initial(),
				new AlpinePigyDistinctLimitedValueAnalyzer.Intermediate(), new AlpinePigyDistinctLimitedValueAnalyzer.Final()));
	}

	@Test
	public void analyzerGivesUpTheDistinctCountPastTheLimit() throws IOException {
		int limit = AlpinePigyDistinctLimitedValueAnalyzer.MAX_DISTINCT_VALUES;
		List<Tuple> partials = new ArrayList<Tuple>();
		// Makes limit + 1 rows, each a different integer.
		for (int i = 0; i <= limit; i++) {
			partials.add(new AlpinePigyDistinctLimitedValueAnalyzer.Initial().exec(AlpinePigyRowTupleCreationUtility.bagifyTheTuple(row(i))));
		}
		EvalFunc<Tuple> intermediate = new AlpinePigyDistinctLimitedValueAnalyzer.Intermediate();
		// The first limit partials hold exactly limit distinct values, which is not above the
		// limit, so the set is kept. All of them hold one more, so the set is dropped.
		Tuple atLimit = intermediate.exec(AlpinePigyRowTupleCreationUtility.combineTuplesIntoANewTuple(partials.subList(0, limit)));
		Tuple pastLimit = intermediate.exec(AlpinePigyRowTupleCreationUtility.combineTuplesIntoANewTuple(partials));
		Iterator<Tuple> it = ((DataBag) pastLimit.get(0)).iterator();
		it.next();
		assertEquals(0, ((DataBag) it.next().get(0)).size());

		EvalFunc<Tuple> last = new AlpinePigyDistinctLimitedValueAnalyzer.Final();
		assertEquals((double) limit, last.exec(AlpinePigyRowTupleCreationUtility.bagifyTheTuple(atLimit)).get(7));
		// Merging pastLimit's -1 drops the set, and atLimit's values then have nowhere to go, so
		// the -1 would survive in either order.
		assertEquals(-1.0, last.exec(AlpinePigyRowTupleCreationUtility.combineTuplesIntoANewTuple(Arrays.asList(pastLimit, atLimit))).get(7));
	}

	@Test
	public void frequencyCountsEveryValueTextThroughItsTextForm() throws IOException {
		// Holds the characters of the map's text form, so the test shows that URL-encoding lets
		// the value be read back whole.
		String odd = "x,=:{}\" y";
		List<Tuple> rows = rows(new Object[] { "a", 1 }, new Object[] { "b", 1 }, new Object[] { "a", 2 },
				new Object[] { null, 2 }, new Object[] { odd, 3 });
		Tuple result = runStages(rows, new AlpinePiggyFrequency.Initial(), new AlpinePiggyFrequency.Intermediate(),
				new AlpinePiggyFrequency.Final());
		String text = (String) result.get(0);
		assertTrue(text.startsWith(AlpinePiggyFrequency.ALPINE_PIGGY_FREQUENCY_MAP_PREFIX));

		// The null row is not counted, and column 1's integers are counted by their text.
		Map<String, Integer> column0 = new HashMap<String, Integer>();
		column0.put("a", 2);
		column0.put("b", 1);
		column0.put(odd, 1);
		Map<String, Integer> column1 = new HashMap<String, Integer>();
		column1.put("1", 2);
		column1.put("2", 2);
		column1.put("3", 1);
		Map<Integer, Map<String, Integer>> expected = new HashMap<Integer, Map<String, Integer>>();
		expected.put(0, column0);
		expected.put(1, column1);
		assertEquals(expected, AlpinePiggyFrequency.desiralizeTheMap(
				text.substring(AlpinePiggyFrequency.ALPINE_PIGGY_FREQUENCY_MAP_PREFIX.length())));
		// The staged and one-call texts match because the final map is sorted by column and by
		// encoded value, not by merge order.
		assertEquals(result, new AlpinePiggyFrequency().exec(AlpinePigyRowTupleCreationUtility.combineTuplesIntoANewTuple(rows)));
	}

	@Test
	public void histogramCountsOnlyTheNumbersInRangeIntoTheirBins() throws IOException {
		// Column 0 has width-1 bins over [0, 4]: 0 and 0.5 go to bin 0, 1 to bin 1 and 2.5 to bin
		// 2. The value 4 equals max, so it goes to the last bin, while null, "abc" and 4.5 go
		// nowhere. Column 1 has ceil(10 / 3) = 4 bins: 0.0 goes to bin 0, both 3.0 values to bin
		// 1, and 9.0 and 10.0 to bin 3.
		List<Tuple> rows = rows(new Object[] { 0, 0.0 }, new Object[] { 0.5, 3.0 }, new Object[] { 1, 9.0 },
				new Object[] { 2.5, 10.0 }, new Object[] { 4, null }, new Object[] { null, 11.0 },
				new Object[] { "abc", -1.0 }, new Object[] { 4.5, 3.0 });
		Tuple result = runStages(rows, new AlpinePiggyHistogram.Initial(), new AlpinePiggyHistogram.Intermediate(),
				new AlpinePiggyHistogram.Final(), "0", "4", "1", "0", "10", "3");
		assertEquals(row(row(2L, 1L, 1L, 1L), row(1L, 2L, 0L, 2L)), result);

		Tuple all = AlpinePigyRowTupleCreationUtility.combineTuplesIntoANewTuple(rows);
		// min = max = 5 gives ceil(0) = 0 bins, which is raised to one. Only column 0 is binned,
		// since three arguments cover one column, and no value is 5.
		all.append("5");
		all.append("5");
		all.append("1");
		assertEquals(row(row(0L)), new AlpinePiggyHistogram().exec(all));
	}

	@Test
	public void pigRunsTheAlgebraicUdfsWithItsCombiner() throws IOException {
		File data = folder.newFile("rows.txt");
		Files.write(data.toPath(), "1\ta\n-2\tb\n0\ta\n\tc\n5\tb\n".getBytes(StandardCharsets.UTF_8));
		PigServer pig = new PigServer(ExecType.LOCAL);
		pig.registerQuery("A = LOAD '" + data.toURI() + "' AS (n:int, s:chararray);");
		pig.registerQuery("R = FOREACH (GROUP A ALL) GENERATE org.apache.pig.builtin.AlpinePigyDistinctLimitedValueAnalyzer(A), "
				+ "org.apache.pig.builtin.AlpinePiggyFrequency(A), org.apache.pig.builtin.AlpinePiggyHistogram(A, '-2', '6', '2', '0', '1', '1');");
		Tuple result = pig.openIterator("R").next();
		pig.shutdown();

		assertEquals(Arrays.<Object> asList(4L, 1L, 1L, 2L, 1L, 4L, 4.0, 5, -2), ((Tuple) result.get(0)).getAll().subList(1, 10));
		String text = (String) ((Tuple) result.get(1)).get(0);
		assertEquals(Integer.valueOf(2), AlpinePiggyFrequency.desiralizeTheMap(
				text.substring(AlpinePiggyFrequency.ALPINE_PIGGY_FREQUENCY_MAP_PREFIX.length())).get(1).get("b"));
		// With width-2 bins from -2, -2 goes to bin 0, 0 and 1 to bin 1, and 5 to bin 3. Column 1
		// is text, so its one bin stays empty.
		assertEquals(row(row(1L, 2L, 0L, 1L), row(0L)), result.get(2));
	}
}
