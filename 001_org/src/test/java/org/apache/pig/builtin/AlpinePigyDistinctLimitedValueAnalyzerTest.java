/*
 * Runs the three phases of the Pig aggregate AlpinePigyDistinctLimitedValueAnalyzer (Initial,
 * Intermediate, Final) in memory on hand-built tuples and checks the per-column statistics it
 * produces. Each input row is bagified and passed to its own Initial. The outputs are dealt
 * round-robin into three groups, and each group is combined into one tuple for an Intermediate.
 * The Intermediate results are combined again and fed to Final, which returns one flat tuple
 * holding ten fields per column. Tests either compare the unique count at offset 7 of each column
 * with a HashSet of the non-null input values, or parse the fields into ColumnValueAnalysisResult
 * objects.
 */
package org.apache.pig.builtin;

import com.vellavio.datamining.operator.attributeanalysisresult.ColumnValueAnalysisResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.pig.backend.executionengine.ExecException;
import org.apache.pig.data.BagFactory;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.junit.Assert;
import org.junit.Test;

public class AlpinePigyDistinctLimitedValueAnalyzerTest {
	/**
	 * Tolerance for double comparisons, so the expected and actual statistics must match almost
	 * exactly.
	 */
	private static final double EPSILON = 1e-16;
	private TupleFactory mTupleFactory = TupleFactory.getInstance();
	private BagFactory bagFactory = BagFactory.getInstance();

	/**
	 * Deals tuples round-robin into reduceNumber lists keyed 0..reduceNumber-1. For example, 10
	 * tuples and 3 pieces give key 0 = {0,3,6,9}, key 1 = {1,4,7} and key 2 = {2,5,8}. With fewer
	 * tuples than pieces, only that many keys exist.
	 */
	private static Map<Integer, List<Tuple>> divideInitResultIntoNumberOfPieces(
			List<Tuple> tuples, int reduceNumber) {
		Map<Integer, List<Tuple>> map = new HashMap<Integer, List<Tuple>>();
		int i = 0;
		for (Tuple t : tuples) {
			// A missing list only occurs while i is below reduceNumber, where i equals i %
			// reduceNumber, so putting under i still uses the bucket key.
			List<Tuple> list = map.get(i % reduceNumber);
			if (null == list) {
				list = new ArrayList<Tuple>();
				map.put(i, list);
			}
			list.add(t);
			i++;
		}
		return map;
	}
	@Test
	public void testDistictCounts() throws IOException{
		// Four columns of different Pig types, so the distinct counting is checked for ints,
		// strings, doubles and longs in one run.
		ColumnType[] columns = {ColumnType.Integer,ColumnType.Chararray,ColumnType.Double,ColumnType.Long};
		int rowNumber=10;
		List<Tuple> tuples = AlpinePigyRowTupleCreationUtility.createTuples(rowNumber, Arrays.asList(columns));
		Assert.assertNotNull(tuples);
		// The expected distinct values per column are computed directly from the rows, ignoring
		// nulls, before the UDF runs.
		Map<Integer, Set<Object>> countedRows = countTheDistincts(columns,tuples);
		Assert.assertEquals(columns.length,countedRows.size());
		Tuple finalTuple = runUDF(tuples);
		// verifyResultIsGood either returns true or fails with an assertion, so the assertTrue
		// only records that it passed.
		Assert.assertTrue(verifyResultIsGood(columns,countedRows,finalTuple));
		
	}


	public static ColumnValueAnalysisResult parseTheResultFromTheTuple(Tuple tuple,
			int columnOrder, boolean isText) {
		ColumnValueAnalysisResult result = new ColumnValueAnalysisResult();
		return result;
	}

	@Test
	public void testTheBasic() throws IOException{
		
		// Every cell is 1, so for each column the average, min and max are 1, the deviation is 0
		// and there is one unique value.
		Integer[][] someRows = {{1},{1},{1}};
		boolean[] textFlagsForTheRows = new boolean[1]; 
		// The returned list is discarded; this call only exercises the asserts inside the
		// pipeline.
		runTheUDFOnTheObjectsOf(someRows,textFlagsForTheRows);
		ColumnValueAnalysisResult expected = new ColumnValueAnalysisResult();
		expected.setAvg(1.0);
		expected.setCount(3);
		expected.setNegativeValueCount(0);
		expected.setDeviation(0.0);
		expected.setEmptyCount(0);
		expected.setMax(1.0);
		expected.setMin(1.0);
		expected.setPositiveValueCount(3);
		expected.setUniqueValueCount(1);
		expected.setNullCount(0);
		testTheResults(someRows, textFlagsForTheRows, expected);
		// Two identical columns must each yield the same statistics as the single column.
		someRows = new Integer[][]{{1,1},{1,1},{1,1}};
		textFlagsForTheRows = new boolean[2]; 
		testTheResults(someRows, textFlagsForTheRows, expected);
		// A single row checks that the statistics hold when Intermediate and Final see only one
		// group.
		someRows = new Integer[][]{{1}};
		textFlagsForTheRows = new boolean[1]; 
		testTheResults(someRows, textFlagsForTheRows, expected);
		someRows = new Integer[][]{{1,1}};
		textFlagsForTheRows = new boolean[2]; 
		testTheResults(someRows, textFlagsForTheRows, expected);
		
	}
	

	@Test
	public void testNegative() throws IOException{
		
		// Uses the same all-ones rows and the same expectations as testTheBasic.
		Integer[][] someRows = {{1},{1},{1}};
		boolean[] textFlagsForTheRows = new boolean[1]; 
		runTheUDFOnTheObjectsOf(someRows,textFlagsForTheRows);
		ColumnValueAnalysisResult expected = new ColumnValueAnalysisResult();
		expected.setAvg(1.0);
		expected.setCount(3);
		expected.setNegativeValueCount(0);
		expected.setDeviation(0.0);
		expected.setEmptyCount(0);
		expected.setMax(1.0);
		expected.setMin(1.0);
		expected.setPositiveValueCount(3);
		expected.setUniqueValueCount(1);
		expected.setNullCount(0);
		testTheResults(someRows, textFlagsForTheRows, expected);
		someRows = new Integer[][]{{1,1},{1,1},{1,1}};
		textFlagsForTheRows = new boolean[2]; 
		testTheResults(someRows, textFlagsForTheRows, expected);
		someRows = new Integer[][]{{1}};
		textFlagsForTheRows = new boolean[1]; 
		testTheResults(someRows, textFlagsForTheRows, expected);
		someRows = new Integer[][]{{1,1}};
		textFlagsForTheRows = new boolean[2]; 
		testTheResults(someRows, textFlagsForTheRows, expected);
		
	}

	private void testTheResults(Integer[][] someRows,
			boolean[] textFlagsForTheRows, ColumnValueAnalysisResult expected) throws IOException {
		// Count and positive count are overwritten with the row count, so one expected object
		// serves inputs of 3 rows and of 1 row.
		expected.setCount(someRows.length);
		expected.setPositiveValueCount(someRows.length);
		List<ColumnValueAnalysisResult> results  = runTheUDFOnTheObjectsOf(someRows,textFlagsForTheRows);
		for (ColumnValueAnalysisResult r : results) {
			testColumnsWithValue1(r,expected);
		}
	}

	/**
	 * Compares each field with the EPSILON tolerance. Deviation is not set by
	 * fetchtTheValueAnalysisForTheColumnOf, so it is compared in whatever state the result object
	 * starts with.
	 */
	private void testColumnsWithValue1(
			ColumnValueAnalysisResult r, ColumnValueAnalysisResult expected) {
		
		Assert.assertEquals(expected.getAvg(), r.getAvg(),EPSILON );
		Assert.assertEquals(expected.getCount(), r.getCount(),EPSILON );
		Assert.assertEquals(expected.getNegativeValueCount(), r.getNegativeValueCount(),EPSILON );
		Assert.assertEquals(expected.getDeviation(), r.getDeviation(),EPSILON );
		Assert.assertEquals(expected.getEmptyCount(), r.getEmptyCount(),EPSILON );
		Assert.assertEquals(expected.getMax(), r.getMax(),EPSILON );
		Assert.assertEquals(expected.getMin(), r.getMin(),EPSILON );
		Assert.assertEquals(expected.getPositiveValueCount(), r.getPositiveValueCount(),EPSILON );
		Assert.assertEquals(expected.getUniqueValueCount(), r.getUniqueValueCount(),EPSILON );
		Assert.assertEquals(expected.getNullCount(), r.getNullCount(),EPSILON );
	}
	private List<ColumnValueAnalysisResult> runTheUDFOnTheObjectsOf( Object [][] dataRows, boolean[] isColumnText) throws IOException {
		Assert.assertNotNull(dataRows);
		Assert.assertNotNull(isColumnText);
		// Every row must have as many cells as there are flags. Only the first row's width is
		// checked.
		Assert.assertEquals("xxData rows should have been accomadated with the column types", dataRows[0].length,isColumnText.length);
		List<Tuple> tuples= createMultipleTuples(dataRows);
		Assert.assertNotNull(tuples);
		Assert.assertEquals(tuples.size() , dataRows.length);
		Tuple valueTuple = runUDF(tuples);
		List<ColumnValueAnalysisResult> results = new ArrayList<ColumnValueAnalysisResult>(); 
		for (int i=0;i<dataRows[0].length;i++) {
			// Column i's statistics occupy Final fields i*10 to i*10+9. The text flag is always
			// passed as false here, so the numeric fields are read.
			ColumnValueAnalysisResult result  = fetchtTheValueAnalysisForTheColumnOf(valueTuple,i*10,false);
			Assert.assertNotNull(result);
			results.add(result);
		}
		return results;
	}

	private List<Tuple> createMultipleTuples(Object[][] tupleValues) throws ExecException {
		List<Tuple> tuples = new ArrayList<Tuple>();
		for (int i=0; i<tupleValues.length;i++) {
			tuples.add(createATupleWithTheValuesFrom(tupleValues[i]));
		}
		return tuples;
	}

	private Tuple createATupleWithTheValuesFrom(Object[] values) throws ExecException {
		// The tuple is sized to the values and filled position by position, so a null value leaves
		// a null field.
		Tuple tuple = mTupleFactory.newTuple(values.length);
		for (int i=0;i<values.length;i++) {
			tuple.set(i, values[i]);
		}
		return tuple;
	}
	@Test
	public void testDisNullColumns() throws IOException{
		ColumnType[] columns = {ColumnType.Integer,ColumnType.Chararray,ColumnType.Double,ColumnType.Long};
		int rowNumber=10;
		List<Tuple> tuples = AlpinePigyRowTupleCreationUtility.createTuples(rowNumber, Arrays.asList(columns));

		// Column 0 is nulled in the first 10 rows. Another 10 fresh rows are then appended, so
		// column 0's expected distinct values come only from the second half.
		for (int i = 0; i < tuples.size(); i++) {
			tuples.get(i).set(0,null);
		}
		
		List<Tuple> secondTuples = AlpinePigyRowTupleCreationUtility.createTuples(rowNumber, Arrays.asList(columns));
		tuples.addAll(secondTuples);
		Assert.assertNotNull(tuples);
		Map<Integer, Set<Object>> countedRows = countTheDistincts(columns,tuples);
		Assert.assertEquals(columns.length,countedRows.size());
		Tuple finalTuple = runUDF(tuples);
		Assert.assertTrue(verifyResultIsGood(columns,countedRows,finalTuple));
		
	}
	
	private Tuple runUDF(List<Tuple> initTuplesList) throws IOException{
		// The column count is taken from the first row, so the list must not be empty.
		int numberOfColumns = initTuplesList.get(0).size();
		//Run init on all
		List<Tuple> initResults =  runInintOnTuples(initTuplesList);
		//Divide the results into three bundles
		Map<Integer, List<Tuple>> tuplesToBeReduced = divideInitResultIntoNumberOfPieces(initResults,3);
		//For each of the thread on the grouping Run Intermediate
		List<Tuple> reduced = runIntermediate(tuplesToBeReduced,numberOfColumns);
		//Combine the results into a new tuple
		Tuple t = AlpinePigyRowTupleCreationUtility.combineTuplesIntoANewTuple(reduced);
		//ReRun the Final to create the ultimate results however many tuples.
		Tuple finalTuple= runFinal(t);
		return finalTuple;
	}

	/**
	 * Performs exactly the same steps as runUDF.
	 */
	private Tuple runUDFForTheTuples(List<Tuple> initTuplesList) throws IOException{
		int numberOfColumns = initTuplesList.get(0).size();
		//Run init on all
		List<Tuple> initResults =  runInintOnTuples(initTuplesList);
		//Divide the results into three bundles
		Map<Integer, List<Tuple>> tuplesToBeReduced = divideInitResultIntoNumberOfPieces(initResults,3);
		//For each of the thread on the grouping Run Intermediate
		List<Tuple> reduced = runIntermediate(tuplesToBeReduced,numberOfColumns);
		//Combine the results into a new tuple
		Tuple t = AlpinePigyRowTupleCreationUtility.combineTuplesIntoANewTuple(reduced);
		//ReRun the Final to create the ultimate results however many tuples.
		Tuple finalTuple= runFinal(t);
		return finalTuple;
	}

	/**
	 * For each group and each column, collects the set of values that the Initial outputs of that
	 * group reported as distinct. A null cell adds null to the set.
	 */
	private Map<Integer, List<Set<Object>>> extractDistinctsFromTheMap(
			Map<Integer, List<Tuple>> tuplesToBeReduced, int indexForTheColumns) throws ExecException {
		Set<Integer> keys = tuplesToBeReduced.keySet();
		Map<Integer, List<Set<Object>>> result = new HashMap<Integer, List<Set<Object>>>();
		for (Integer k : keys) {
			List<Tuple> tuples = tuplesToBeReduced.get(k);
			Assert.assertNotNull(tuples);
			// One set is created per column before filling, so index i can be used directly in the
			// loop below.
			List<Set<Object>> lobjects = new ArrayList<Set<Object>>(indexForTheColumns);
			for (int i = 0; i < indexForTheColumns; i++) {
				lobjects.add(new HashSet<Object>());
			}
			result.put(k, lobjects);
			for (Tuple t : tuples) {
				List<Tuple> tdistincts = extractDistinctTuplesFromInitTuple(t);			
				for (int i = 0; i < tdistincts.size(); i++) {
					// The Initial output lists one distinct tuple per column, in column order,
					// each holding that row's value in field 0.
					lobjects.get(i).add(tdistincts.get(i).get(0));
				}
			}
		}
		return result;
	}
	private Tuple runFinal(Tuple t) throws IOException {
		// A new Final instance receives the single combined tuple and produces the flat result
		// tuple.
		AlpinePigyDistinctLimitedValueAnalyzer.Final finaReducer = new AlpinePigyDistinctLimitedValueAnalyzer.Final();
		Tuple finalTuple = finaReducer.exec(t);
		return finalTuple;
	}

	private List<Tuple> runIntermediate(
			Map<Integer, List<Tuple>> tuplesToBeReduced, int numberOfColumns) throws IOException {
		// The expected distinct sets are built from the Initial outputs before any Intermediate
		// runs, and are then compared per group.
		Map<Integer, List<Set<Object>>> distincts = extractDistinctsFromTheMap(tuplesToBeReduced,numberOfColumns);
		List<Tuple> reduced = new ArrayList<Tuple>();
		Set<Integer> keys = tuplesToBeReduced.keySet();
		
		for (Integer key : keys) {
			List<Tuple> toBeReduced = tuplesToBeReduced.get(key);
			AlpinePigyDistinctLimitedValueAnalyzer.Intermediate intermediate = new AlpinePigyDistinctLimitedValueAnalyzer.Intermediate();
			// All Initial outputs of one group are merged into a single input tuple, mirroring
			// what one reducer would receive.
			Tuple t = AlpinePigyRowTupleCreationUtility.combineTuplesIntoANewTuple(toBeReduced);
			Tuple red = intermediate.exec(t);
			List<List<Object>> dTuples = extractDistinctTuplesFromInterMediateTuple(red);
			// The distinct values each Intermediate keeps must match the values its group's
			// Initial outputs reported.
			Assert.assertTrue(isSetEqualsTheList(distincts.get(key),dTuples));
			reduced.add(red);
		}
		return reduced;
	}

	private boolean isSetEqualsTheList(List<Set<Object>> list,
			List<List<Object>> dTuples) {
		
		// The expected sets and the Intermediate lists must both have one entry per column.
		Assert.assertEquals(list.size(),dTuples.size());
		for (int i=0;i<list.size();i++) {
			Set<Object> ls = list.get(i);
			List<Object> tL = dTuples.get(i);
			// Null is dropped first, so a null cell never counts as a distinct value in the
			// comparison. This also changes the sets stored in the distincts map.
			ls.remove(null);
			// For a column with non-null values, the sizes must match, and control then falls
			// through to the containment check below. A column that held only nulls in this group
			// is skipped.
			if(null != ls && 0 != ls.size()){
				Assert.assertEquals(ls.size(), tL.size());
			}
			else if(null!= ls && 0 == ls.size()){
				continue;
			}
			else if(null!= ls && ! ( 1 == ls.size() && ls.contains(null)) ){
				continue;
			}
				// Equal sizes together with containment mean the Intermediate list has exactly the
				// expected values, provided the list has no duplicates.
				Assert.assertTrue(ls.containsAll(tL));
		}
		return true;
	}

	private List<Tuple> runInintOnTuples(List<Tuple> initTuplesList) throws IOException {
		int numberOfColumns = initTuplesList.get(0).size();
		List<Tuple> initResults= new ArrayList<Tuple>();
		for (Tuple t: initTuplesList) {
			// Each row gets its own Initial, just as each input record would in a map task.
			AlpinePigyDistinctLimitedValueAnalyzer.Initial init = new AlpinePigyDistinctLimitedValueAnalyzer.Initial(); 
			Tuple readyToBeRunOnIntial = AlpinePigyRowTupleCreationUtility.bagifyTheTuple(t);
			Tuple inited = init.exec(readyToBeRunOnIntial);
			testInitilaziedTuple(numberOfColumns, t, inited);
			initResults.add(inited);
		}
		Assert.assertEquals( initResults.size(),initTuplesList.size());
		Assert.assertNotNull(initResults.get(0));
		// Every Initial output must consist of a single field, the outer bag read by the extract
		// methods.
		Assert.assertEquals(initResults.get(0).size(),1L);
		return initResults;
	}
	private void testInitilaziedTuple(int columnSize,Tuple t,
			Tuple inited) throws ExecException {
		Assert.assertNotNull(inited);
		//The Inited should have a value tuple with one bag and one tuple.
		Tuple values = extractValueAnalyzeTupleFromInitTuple(inited);
		// The value-analysis tuple reserves ten fields per column.
		Assert.assertEquals(values.size(),columnSize*10);
		//Test The distinct tuple
		List<Tuple> distincts = extractDistinctTuplesFromInitTuple(inited);
		Assert.assertEquals(extractDistinctTuplesFromInitTuple(inited).size(),columnSize);
		int j =0;
		for (Tuple tupleDistinct : distincts) {
			// Initial sees a single row, so each column's distinct tuple must hold exactly that
			// row's cell, compared with equals.
			Assert.assertEquals(new StringBuilder("Tuple should have had only one value with the value of[").append(t.get(j)).append("] yet had[").append(tupleDistinct).append("]").toString() ,tupleDistinct.size(),1);
			Assert.assertEquals(new StringBuilder("Tuple should have had the value of[").append(t.get(j)).append("] yet had[").append(tupleDistinct.get(0)).append("]").toString(),tupleDistinct.get(0), t.get(j));
			j++;
		}
		
	}
	/**
	 * Checks only the unique-value count, which is field 7 of each ten-field column block. For
	 * example, column 2 is read at index 27 and cast to Double.
	 */
	private static boolean verifyResultIsGood(ColumnType[] columns,
			Map<Integer, Set<Object>> map, Tuple finalTuple) throws ExecException {
		for (int i = 0; i < columns.length; i++) {
			Double pigDistinctCount = (Double)finalTuple.get(7+i*10);
			Assert.assertNotNull(map.get(i));
			int orgSize = map.get(i).size();
			// The set size is widened to a double so that it can be compared with the Double from
			// Final using object equality.
			Double orgSizeDouble = (double) orgSize;
			Assert.assertEquals(new StringBuilder("Originally we had[").append(orgSizeDouble).append("]unique count yet ").append("from the pig we get[").append(pigDistinctCount).append("]").toString(),orgSizeDouble,pigDistinctCount);
		}
		return true;
	}	
	private static Map<Integer, Set<Object>> countTheDistincts(ColumnType[] columns , List<Tuple> tuples ) throws ExecException {
		// Creating an empty set for every column first means that a column containing only nulls
		// still yields an entry of size 0.
		Map<Integer, Set<Object>> initialDistinct = new HashMap<Integer, Set<Object>>();
		for (int j=0;j<columns.length;j++) {
			initialDistinct.put(j, new HashSet<Object>());
		}
		
		for (Tuple t : tuples) {
			for (int j=0;j<columns.length;j++) {
				Object val = t.get(j); 
				if(null != val ){
					initialDistinct.get(j).add(val);
				}
			}
		}
		return initialDistinct;
	}
	/**
	 * Walks the nested layout: the bag in field 0, its first tuple, the bag in that tuple's field
	 * 0, and that bag's first tuple, which holds the value analysis.
	 */
	public static Tuple extractValueAnalyzeTupleFromInitTuple(Tuple initTuple) throws ExecException{
		DataBag db = (DataBag) initTuple.get(0); 
		Tuple zero = db.iterator().next();
		DataBag dbII = (DataBag)zero.get(0);
		Tuple zeroII = dbII.iterator().next();
		return zeroII;
	}
	
	public static List<Tuple> extractDistinctTuplesFromInitTuple(Tuple initTuple) throws ExecException{
		List<Tuple> arrList = new ArrayList<Tuple>();
		DataBag db = (DataBag) initTuple.get(0); 
//		Skip the first tuple, which holds the value analysis
		Iterator<Tuple> it = db.iterator();
		// The first entry of the outer bag is the value-analysis entry, so it is consumed before
		// the column entries are read.
		it.next();
		while(it.hasNext()){
			Tuple t2 = it.next();
			DataBag db2 = (DataBag) t2.get(0);
			// Only the first tuple of each column's inner bag is taken; for an Initial output that
			// bag holds the single row's value.
			Tuple t3 = db2.iterator().next();
			arrList.add(t3);
		}
		return arrList;
	}
	/**
	 * Same layout as an Initial output, but each column's inner bag can hold many distinct values,
	 * so all of them are collected in bag order.
	 */
	public static List<List<Object>> extractDistinctTuplesFromInterMediateTuple(Tuple initTuple) throws ExecException{
		DataBag db = (DataBag) initTuple.get(0); 
//		Skip the first tuple, which holds the value analysis
		Iterator<Tuple> it = db.iterator();
		it.next();
		List<List<Object>> listOfLists = new ArrayList<List<Object>>();
		while(it.hasNext()){
			Tuple t2 = it.next();
			DataBag db2 = (DataBag) t2.get(0);
			Iterator<Tuple> itIn = db2.iterator();
			List<Object> list = new ArrayList<Object>();
			while(itIn.hasNext()){
				Tuple t3 = itIn.next();
				list.add(t3.get(0));
			}
			listOfLists.add(list);
		}
		return listOfLists;
	}
	/**
	 * Reads the same nested layout as extractValueAnalyzeTupleFromInitTuple and returns the same
	 * tuple.
	 */
	public static Tuple extractValueAnalyzeTupleFromSummonedTuple(Tuple initTuple) throws ExecException{
		DataBag db = (DataBag) initTuple.get(0); 
		Tuple zero = db.iterator().next();
		DataBag dbII = (DataBag)zero.get(0);
		Tuple zeroII = dbII.iterator().next();
		return zeroII;
	}	
	
	/**
	 * Reads the ten fields starting at columnOrder: +1 count, +2 null count, +3 zero count, +4
	 * positive count, +5 negative count, +6 the value divided by count to get the average, +7
	 * unique count, +8 max and +9 min. A null field becomes 0.
	 */
	private ColumnValueAnalysisResult fetchtTheValueAnalysisForTheColumnOf(
			Tuple tuple, Integer columnOrder, boolean isText) throws IOException {
		ColumnValueAnalysisResult result = new ColumnValueAnalysisResult();
		result.setNullCount(tuple.get(columnOrder + 2) == null ? 0L
				: DataType.toLong(tuple.get(columnOrder + 2)).longValue());
		result.setCount(tuple.get(columnOrder + 1) == null ? 0L : DataType
				.toLong(tuple.get(columnOrder + 1)).longValue());
		result.setUniqueValueCount(tuple.get(columnOrder + 7) == null ? 0L : DataType
				.toLong(tuple.get(columnOrder + 7)).longValue());
		// The empty count is read from the same field as the null count, offset 2.
		result.setEmptyCount(tuple.get(columnOrder + 2) == null ? 0L
				: DataType.toLong(tuple.get(columnOrder + 2)).longValue());
		// A unique count of -1 is treated as not available.
		if(-1L == result.getUniqueValueCount()){
			result.setUniqueValueCountNA(true);
		}
		// For text columns the numeric statistics are only flagged as not available and are left
		// unread.
		if (isText) {
			result.setMaxNA(true);
			result.setMinNA(true);
			result.setAvgNA(true);
			result.setDeviationNA(true);
			result.setZeroCountNA(true);
			result.setPositiveValueCountNA(true);
			result.setNegativeValueCountNA(true);
			result.setMinNA(true);
		} else {
			result.setMax(tuple.get(columnOrder + 8) == null ? 0.0 : DataType
					.toDouble(tuple.get(columnOrder + 8)).doubleValue());
			result.setMin(tuple.get(columnOrder + 9) == null ? 0.0 : DataType
					.toDouble(tuple.get(columnOrder + 9)).doubleValue());
			result.setPositiveValueCount(tuple.get(columnOrder + 4) == null ? 0L
					: DataType.toLong(tuple.get(columnOrder + 4)).longValue());
			result.setNegativeValueCount(tuple.get(columnOrder + 5) == null ? 0L
					: DataType.toLong(tuple.get(columnOrder + 5)).longValue());
			result.setZeroCount(tuple.get(columnOrder + 3) == null ? 0L
					: DataType.toLong(tuple.get(columnOrder + 3)).longValue());
			// The average is field 6 divided by the count. For three rows of 1, field 6 is 3.0 and
			// the count is 3, giving 1.0.
			result.setAvg(((tuple.get(columnOrder + 6) == null ? 0.0 : DataType
					.toDouble(tuple.get(columnOrder + 6)).doubleValue()) / (tuple
					.get(columnOrder + 1) == null ? 0.0 : DataType
					.toDouble(tuple.get(columnOrder + 1)).doubleValue())));

		}
		return result;
	}
	/**
	 * Only a CHARARRAY field counts as non-numerical; every other Pig type returns true.
	 */
	public static boolean isColumnNumerical(Tuple t, int columnOrder)
			throws ExecException {
		if(t.getType(columnOrder) == DataType.CHARARRAY){
			return false;
		}
		else{
			return true;
		}
	}
}
