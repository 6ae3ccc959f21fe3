/*
 * Exercises the histogram UDF's algebraic stages in-process, in the way a map, combine and reduce
 * run would. Generated rows get each column's min, max and step added as strings, and each row
 * goes through Initial on its own. The Initial outputs are dealt round-robin into three groups,
 * each group goes through one Intermediate call, and the merged Intermediate outputs feed a single
 * Final call. The test checks that each column's bin counts add up to the row count, and static
 * helpers at the end unpack nested bag and tuple layouts or classify a column's type.
 */
package org.apache.pig.builtin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.vellavio.datamining.operator.attributeanalysisresult.ColumnValueAnalysisResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.pig.backend.executionengine.ExecException;
import org.apache.pig.data.BagFactory;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.junit.Test;

public class AlpinePiggyHistogramTest {

	private static final double EPSILON = 1e-16;
	private TupleFactory mTupleFactory = TupleFactory.getInstance();
	private BagFactory bagFactory = BagFactory.getInstance();

	/**
	 * Builds the argument shape Initial expects: field 0 is a bag holding the single row, then
	 * min, max and step for every column as strings in column order, so two columns give 7 fields.
	 * Each result is wrapped in a one-field tuple, which runInintOnTuples unwraps with get(0).
	 */
	private List<Tuple> includeMinMaxStepSizesIntoOriginalTuples(
			List<Tuple> tuples, String minMaxStepSize) throws ExecException {
		String[] minMaxStepValuesForEachColumn = minMaxStepSize.split(",");
		assertEquals("Min Max Step total count is not ", 0L,
				minMaxStepValuesForEachColumn.length % 3);
		// The string must carry exactly three values per row field, so two columns need six
		// entries.
		assertEquals("For EachColumn Must Had min,max,stepsize", tuples.get(0)
				.size() * 3, minMaxStepValuesForEachColumn.length);
		List<Tuple> initedTuples = new ArrayList<Tuple>();
		for (Tuple t : tuples) {

			DataBag valueBag = bagFactory.newDefaultBag();
			DataBag vTup = bagFactory.newDefaultBag();
			vTup.add(t);

			Tuple tNew = mTupleFactory
					.newTuple(minMaxStepValuesForEachColumn.length + 1);
			tNew.set(0, vTup);
			for (int i = 0; i < minMaxStepValuesForEachColumn.length; i++) {
				tNew.set(i + 1, minMaxStepValuesForEachColumn[i]);
			}
			valueBag.add(tNew);
			initedTuples.add(mTupleFactory.newTuple(valueBag.iterator().next()));
		}
		return initedTuples;
	}

	/**
	 * Deals tuples round-robin, so element i goes to group i % reduceNumber and 100 tuples split
	 * into 3 give groups of 34, 33 and 33. Keying a new list by i works because only the first
	 * reduceNumber elements create lists, and for them i equals i % reduceNumber. Fewer tuples
	 * than reduceNumber yield fewer groups.
	 */
	private static Map<Integer, List<Tuple>> divideInitResultIntoNumberOfPieces(
			List<Tuple> tuples, int reduceNumber) {
		Map<Integer, List<Tuple>> map = new HashMap<Integer, List<Tuple>>();
		int i = 0;
		for (Tuple t : tuples) {
			List<Tuple> list = map.get(i % reduceNumber);
			if (list == null) {
				list = new ArrayList<Tuple>();
				map.put(i, list);
			}
			list.add(t);
			i++;
		}
		return map;
	}

	@Test
	public void testOneColumn() throws IOException {
		// Two integer columns of 100 generated rows, binned with width 1.0.
		ColumnType[] columns = { ColumnType.Integer,
				ColumnType.Integer };
		int rowNumber = 100;
		Double stepSize = 1.0;
		List<Tuple> tuples = AlpinePigyRowTupleCreationUtility.createTuples(
				rowNumber, Arrays.asList(columns));
		assertNotNull(tuples);

		Map<Integer, List<Double>> maxMins = extractMinMaxs(columns, tuples);
		assertEquals(columns.length, maxMins.size());

		// Lists min, max and step per column in TreeMap key order, each entry led by a comma that
		// the substring then drops. With min 3.0 and max 97.0 in both columns the result is
		// 3.0,97.0,1.0,3.0,97.0,1.0.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, List<Double>> set : maxMins.entrySet()) {
			sb.append(",").append(set.getValue().get(0)).append(",")
					.append(set.getValue().get(1)).append(",").append(stepSize);
		}
		String asString = sb.toString();
		String minMaxStepSize = sb.substring(1, asString.length());
		Tuple finalTuple = runUDF(tuples, minMaxStepSize);
		// Every value lies between its column's min and max, so each column's bins hold all rows.
		for (int c = 0; c < columns.length; c++) {
			long binned = 0;
			// Final yields one tuple per column whose fields are Long bin counts.
			for (Object count : ((Tuple) finalTuple.get(c)).getAll()) {
				binned += (Long) count;
			}
			assertEquals(rowNumber, binned);
		}
	}

  public static ColumnValueAnalysisResult parseTheResultFromTheTuple(Tuple tuple,int columnOrder,
      boolean isText) {
    ColumnValueAnalysisResult result = new ColumnValueAnalysisResult();
  
    return result;
  }
  
	private Tuple runUDF(List<Tuple> initTuplesList, String minMaxStepSize)
			throws IOException {
		int numberOfColumns = initTuplesList.get(0).size();
		// Run init on All Tuples
		List<Tuple> initResults = runInintOnTuples(initTuplesList, minMaxStepSize);
		// Divide Tuples into 3 partitions (Currently hard coded number 3)
		Map<Integer, List<Tuple>> tuplesToBeReduced = divideInitResultIntoNumberOfPieces(
				initResults, 3);

		// Run Intermediate on each Partitions
		List<Tuple> reduced = runIntermediate(tuplesToBeReduced,
				numberOfColumns);

		// Run Final
		Tuple t = AlpinePigyRowTupleCreationUtility
				.combineTuplesIntoANewTuple(reduced);
		// Final runs once on the merged Intermediate outputs, so its counts cover every row.
		Tuple finalTuple = runFinal(t);
		return finalTuple;
	}

	private Tuple runFinal(Tuple t) throws IOException {
		AlpinePiggyHistogram.Final finaReducer = new AlpinePiggyHistogram.Final();
		Tuple finalTuple = finaReducer.exec(t);
		return finalTuple;
	}

	private List<Tuple> runIntermediate(
			Map<Integer, List<Tuple>> tuplesToBeReduced, int numberOfColumns)
			throws IOException {
		List<Tuple> reduced = new ArrayList<Tuple>();
		Set<Integer> keys = tuplesToBeReduced.keySet();
		// Each group gets a fresh Intermediate instance and produces one partial result, so three
		// groups give Final three partials.
		for (Integer key : keys) {
			List<Tuple> toBeReduced = tuplesToBeReduced.get(key);
			AlpinePiggyHistogram.Intermediate intermediate = new AlpinePiggyHistogram.Intermediate();
			Tuple t = AlpinePigyRowTupleCreationUtility
					.combineTuplesIntoANewTuple(toBeReduced);
			Tuple red = intermediate.exec(t);
			reduced.add(red);
		}
		return reduced;
	}

	private List<Tuple> runInintOnTuples(List<Tuple> initTuplesList,
			String minMaxStepSize) throws IOException {
		int columnNumbers = initTuplesList.get(0).size();

		List<Tuple> tuplesWithMinMaxStepSize = includeMinMaxStepSizesIntoOriginalTuples(
				initTuplesList, minMaxStepSize);

		List<Tuple> initResults = new ArrayList<Tuple>();

		for (Tuple t : tuplesWithMinMaxStepSize) {
			AlpinePiggyHistogram.Initial init = new AlpinePiggyHistogram.Initial();
			// Initial runs once per row, as for each input record, and each output must have one
			// field per row column.
			Tuple inited = init.exec((Tuple) t.get(0));
			assertNotNull(inited);
			assertEquals("Each result columns on initilazier must be number of the columns",
					inited.size(), columnNumbers);
			initResults.add(inited);
		}
		assertEquals(initResults.size(), initTuplesList.size());
		assertNotNull(initResults.get(0));
		return initResults;
	}

	private static Map<Integer, List<Double>> extractMinMaxs(
			ColumnType[] columns, List<Tuple> tuples) throws ExecException {
		Map<Integer, List<Double>> initMaxMins = new TreeMap<Integer, List<Double>>();
		for (int j = 0; j < columns.length; j++) {
			List<Double> minMax = new ArrayList<Double>();
			minMax.add(null);
			minMax.add(null);
			initMaxMins.put(j, minMax);
		}
		for (Tuple t : tuples) {

			for (int j = 0; j < columns.length; j++) {
				Double val = DataType.toDouble(t.get(j));
				if (val != null) {
					List<Double> minMax = initMaxMins.get(j);
					Double min = minMax.get(0);
					Double max = minMax.get(1);
					if (min == null || min > val) {
						minMax.set(0, val);
					}
					if (max == null || max < val) {
						minMax.set(1, val);
					}
				}
			}
		}
		return initMaxMins;
	}

	/*
	 * Input is tuple of Initial result, Output is Tuple of Value Analyze
	 * Tuple
	 */
	public static Tuple extractValueAnalyzeTupleFromInitTuple(Tuple initTuple)
			throws ExecException {

		DataBag db = (DataBag) initTuple.get(0);// get Value Analyze Bag
		// Takes only the first tuple at each of two bag levels, so an empty bag makes next() throw
		// NoSuchElementException.
		Tuple zero = db.iterator().next();
		DataBag dbII = (DataBag) zero.get(0);
		Tuple zeroII = dbII.iterator().next();
		return zeroII;
	}

	/*
	 * Input is tuple of Initial result, Output is Tuples of Distinct Values
	 */

	public static List<Tuple> extractDistinctTuplesFromInitTuple(Tuple initTuple)
			throws ExecException {

		List<Tuple> arrList = new ArrayList<Tuple>();
		// The outer bag's first tuple holds the value-analysis part and is skipped. Each later
		// tuple wraps a bag whose first tuple is taken as one distinct-value entry.
		DataBag db = (DataBag) initTuple.get(0);
		Iterator<Tuple> it = db.iterator();
		it.next();// skip the first tuple
		while (it.hasNext()) {
			Tuple t2 = it.next();
			t2.size();
			DataBag db2 = (DataBag) t2.get(0);
			Tuple t3 = db2.iterator().next();// must be only one
			arrList.add(t3);

		}
		return arrList;
	}

	public static List<List<Object>> extractDistinctTuplesFromInterMediateTuple(
			Tuple initTuple) throws ExecException {

		// Same layout as the Initial variant, but every tuple of each inner bag contributes its
		// field 0, giving one list per outer tuple after the first.
		DataBag db = (DataBag) initTuple.get(0);
		Iterator<Tuple> it = db.iterator();
		it.next();// skip the first tuple
		List<List<Object>> listOfLists = new ArrayList<List<Object>>();
		while (it.hasNext()) {
			Tuple t2 = it.next();
			t2.size();
			DataBag db2 = (DataBag) t2.get(0);
			Iterator<Tuple> itIn = db2.iterator();

			List<Object> list = new ArrayList<Object>();
			while (itIn.hasNext()) {
				Tuple t3 = itIn.next();
				list.add(t3.get(0));
			}
			listOfLists.add(list);
		}
		return listOfLists;
	}

	/*
	 * Input Tuple is Final Tuple Output Tuple is summoned Value Analyze Tuple
	 */

	public static Tuple extractValueAnalyzeTupleFromSummonedTuple(Tuple initTuple)
			throws ExecException {

		// Same two-level first-element unpacking as the Initial variant, applied to a Final tuple.
		DataBag db = (DataBag) initTuple.get(0);// get Value Analyze Bag
		Tuple zero = db.iterator().next();
		DataBag dbII = (DataBag) zero.get(0);
		Tuple zeroII = dbII.iterator().next();
		return zeroII;
	}

	
	  public static boolean isColumnNumerical(Tuple t, int columnOrder)
	      throws ExecException {
	   
	    // Only CHARARRAY counts as text, so every other type byte returns true, including those
	    // for bags, tuples and null fields.
	    if (t.getType(columnOrder) != DataType.CHARARRAY)
	      return true;
	    else
	      return false;
	     
	   
	  }
	}
