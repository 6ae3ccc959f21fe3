/*
 * Drives the algebraic Initial, Intermediate and Final steps of AlpinePiggyFrequency by hand, as a
 * Pig combiner would. runUDF sends each generated row through its own Initial, deals the results
 * into three groups, reduces each group with Intermediate, merges those outputs into one tuple for
 * Final, and basicTest checks the serialized per-column frequency map that comes back. The static
 * helpers read fixed positions inside the nested bag layouts of the Initial and Intermediate
 * results.
 */
package org.apache.pig.builtin;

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
import org.apache.pig.data.DataBag;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.junit.Assert;
import org.junit.Test;

public class AlpinePiggyFrequencyTest {

	/**
	 * Deals tuples round robin into i lists keyed 0 to i-1; with i = 3, tuples 0, 3 and 6 share
	 * key 0.
	 */
	private static Map<Integer, List<Tuple>> divideInitResultIntoNumberOfPieces(
			List<Tuple> initResults, int i) {
		int j = 0;
		Map<Integer, List<Tuple>> tempMain = new HashMap<Integer, List<Tuple>>();

		for (Tuple tuple : initResults) {
			List<Tuple> tuples = tempMain.get(j % i);
			if (tuples == null) {
				tuples = new ArrayList<Tuple>();
				// Keying by j instead of j % i still gives the right key, because each list is
				// first created while j < i, where j equals j % i.
				tempMain.put(j, tuples);
			}
			tuples.add(tuple);
			j++;

		}
		return tempMain;

	}

	@Test
	public void basicTest() throws IOException {

		ColumnType arr[] = {
				ColumnType.Chararray,
				ColumnType.Integer,
				};

		// Two columns over 100000 rows, so every group passed to Intermediate holds more than
		// 33000 Initial results.
		int rowNumber = 100000;
		List<Tuple> list = AlpinePigyRowTupleCreationUtility.createTuples(
				rowNumber, Arrays.asList(arr));
		Assert.assertNotNull(list);
		Tuple finalTuple = runUDF(list);
		Assert.assertNotNull(finalTuple);
		Assert.assertEquals(1, finalTuple.size());

		String mapString = DataType.toString(finalTuple.get(0));

		// Final returns the map as one string that starts with this prefix, and the prefix must be
		// stripped before deserializing.
		Assert.assertEquals(true, mapString.startsWith("ALPINE_PIGGY_FREQUENCY_MAP_PREFIX"));

		// strip the prefix
		mapString = mapString.substring("ALPINE_PIGGY_FREQUENCY_MAP_PREFIX".length(), mapString.length());
		
		// The TreeMap sorts the deserialized map by column index so the key check below can walk
		// the keys in order.
		TreeMap<Integer, Map<String, Integer>> initMap = new TreeMap<Integer, Map<String, Integer>>(AlpinePiggyFrequency.desiralizeTheMap(mapString));

		Assert.assertNotNull(initMap);
		// Expects exactly one entry per input column, keyed 0, 1 and so on without gaps.
		Assert.assertEquals(arr.length, initMap.size());
		Integer i = Integer.valueOf(0);
		Set<Integer> keySet2 = initMap.keySet();
		for (Integer k : keySet2) {
			Assert.assertEquals(k, i++);

		}
		
		Map<Integer, Map<String, Integer>> sortedMap = new HashMap<Integer, Map<String,Integer>>();
		Set<Integer> keySet = initMap.keySet();
		for (Integer k : keySet) {
			// Each column's value counts are copied into a TreeMap ordered by value.
			TreeMap<String, Integer> treeMap = new TreeMap<String, Integer>(initMap.get(k));
			sortedMap.put(k,treeMap);
		}

	}

	public static ColumnValueAnalysisResult parseTheResultFromTheTuple(
			Tuple summonedTuple, int i, boolean isRatio) {
		ColumnValueAnalysisResult result = new ColumnValueAnalysisResult();
		return result;
	}

	private Tuple runUDF(List<Tuple> list) throws IOException {
		int columnNumbers = list.get(0).size();
		List<Tuple> initResults = runInintOnTuples(list);
		// Three groups, so Intermediate runs three times and Final merges three partial results.
		int i = 3;
		Map<Integer, List<Tuple>> tempMain = divideInitResultIntoNumberOfPieces(
				initResults, i);
		List<Tuple> intermediateTuples = runIntermediate(tempMain, columnNumbers);
		Tuple t = AlpinePigyRowTupleCreationUtility.combineTuplesIntoANewTuple(intermediateTuples);
		Tuple finalTuple = runFinal(t);
		return finalTuple;

	}

	private Tuple runFinal(Tuple t) throws IOException {
		AlpinePiggyFrequency.Final finaReducer = new AlpinePiggyFrequency.Final();
		Tuple finalTuple = finaReducer.exec(t);
		return finalTuple;

	}

	/**
	 * Groups are visited in HashMap key order; each gets a fresh Intermediate instance and yields
	 * one reduced tuple.
	 */
	private List<Tuple> runIntermediate(Map<Integer, List<Tuple>> tuplesToBeReduced, int columnNumbers) throws IOException {
		List<Tuple> intermediateTuples = new ArrayList<Tuple>();
		Set<Integer> keySet = tuplesToBeReduced.keySet();
		for (Integer i : keySet) {
			List<Tuple> list = tuplesToBeReduced.get(i);
			AlpinePiggyFrequency.Intermediate ir2 = new AlpinePiggyFrequency.Intermediate();
			Tuple t = AlpinePigyRowTupleCreationUtility.combineTuplesIntoANewTuple(list);
			Tuple red = ir2.exec(t);
			intermediateTuples.add(red);

		}
		return intermediateTuples;

	}

	/**
	 * Each row is wrapped in a bag, as Pig passes Initial a bag of input tuples, and given a fresh
	 * Initial instance.
	 */
	private List<Tuple> runInintOnTuples(List<Tuple> list) throws IOException {
		int columnNumbers = list.get(0).size();
		List<Tuple> initResults = new ArrayList<Tuple>();

		for (Tuple tuple : list) {
			AlpinePiggyFrequency.Initial init = new AlpinePiggyFrequency.Initial();
			Tuple inited = init.exec(AlpinePigyRowTupleCreationUtility.bagifyTheTuple(tuple));

			Assert.assertNotNull(inited);
			// Initial must emit one field per input column.
			Assert.assertEquals("Each result columns on initilazier must be number of the columns", inited.size(), columnNumbers);
			
			initResults.add(inited);

		}

		Assert.assertEquals(initResults.size(), list.size());
		Assert.assertNotNull(initResults.get(0));

		return initResults;

	}

	/**
	 * Reads the first tuple of the bag in field 0, then the first tuple of the bag in that tuple's
	 * field 0.
	 */
	public static Tuple extractValueAnalyzeTupleFromInitTuple(Tuple tuple)
			throws ExecException {

		DataBag db = (DataBag) tuple.get(0); // get the bag with all the tuples
												// we want
		Tuple zero = db.iterator().next(); // get the first tuple
		DataBag dbII = (DataBag) zero.get(0);
		Tuple zeroII = dbII.iterator().next();

		return zeroII;

	}

	/**
	 * The first tuple in the outer bag is skipped; from each later tuple, the first tuple of the
	 * bag in its field 0 is collected.
	 */
	public static List<Tuple> extractDistinctTuplesFromInitTuple(Tuple tuple)
			throws ExecException {

		List<Tuple> arrList = new ArrayList<Tuple>();
		DataBag db = (DataBag) tuple.get(0);

		Iterator<Tuple> it = db.iterator();
		// skip the first tuple
		it.next();
		while (it.hasNext()) {
			Tuple t2 = it.next();
			DataBag db2 = (DataBag) t2.get(0);
			Tuple t3 = db2.iterator().next();
			arrList.add(t3);
		}
		return arrList;
	}

	/**
	 * Like the Initial variant, but takes field 0 of every tuple in each inner bag, giving one
	 * list of values per outer tuple after the first.
	 */
	public static List<List<Object>> extractDistinctTuplesFromInterMediateTuple(
			Tuple tuple) throws ExecException {

		DataBag db = (DataBag) tuple.get(0);

		Iterator<Tuple> it = db.iterator();
		// skip the first tuple
		it.next();

		List<List<Object>> listOfLists = new ArrayList<List<Object>>();

		while (it.hasNext()) { // outer
			Tuple t2 = it.next();

			DataBag db2 = (DataBag) t2.get(0);
			Iterator<Tuple> itIn = db2.iterator();
			List<Object> list = new ArrayList<Object>();

			while (itIn.hasNext()) { // will have the distinct values

				Tuple t3 = itIn.next();

				list.add(t3.get(0));

			}

			listOfLists.add(list);

		}
		return listOfLists;
	}

	/**
	 * Follows the same path as extractValueAnalyzeTupleFromInitTuple.
	 */
	public static Tuple extractValueAnalyzeTupleFromSummonedTuple(Tuple tuple)
			throws ExecException {

		DataBag db = (DataBag) tuple.get(0); // get the bag with all the tuples
												// we want
		Tuple zero = db.iterator().next(); // get the first tuple
		DataBag dbII = (DataBag) zero.get(0);
		Tuple zeroII = dbII.iterator().next();

		return zeroII;
	}

	/**
	 * Only a CHARARRAY field counts as non-numerical; every other type code returns true.
	 */
	public static boolean isColumnNumerical(Tuple t, int i)
			throws ExecException {
		if (t.getType(i) == DataType.CHARARRAY) {
			return false;
		} else {
			return true;
		}

	}

}
