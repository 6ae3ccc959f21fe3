/*
 * Drives the distinct-limited value analyzer through the three stages Pig runs for an algebraic
 * function, and checks the output of each stage. Each row is wrapped with per-column min,max,step
 * strings and fed alone to Initial. The Initial outputs are dealt round-robin into three groups,
 * and each group is bagged and passed to Intermediate. The Intermediate outputs are bagged once
 * more and passed to Final. Between stages the test compares the distinct values carried in the
 * nested bags with sets it computes itself. After Final it reads each column's ten-field block to
 * check counts, extremes and averages.
 */
package org.apache.pig.builtin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

public class AlpinePigyMaxMinTest {
    /**
     * Tolerance for every numeric comparison in testColumnsWithValue1. At 1e-16 it is below the
     * spacing of doubles near 1.0, so for the values these tests produce it demands exact
     * equality.
     */
    private static final double EPSILON = 1e-16;
    private TupleFactory mTupleFactory = TupleFactory.getInstance();
    private BagFactory bagFactory = BagFactory.getInstance();

    /**
     * Puts the tuples into one bag inside a one-field tuple, the shape each stage's exec reads
     * from field 0. It is used both to group Initial outputs for Intermediate and to gather
     * Intermediate outputs for Final.
     */
    private Tuple combineTuplesIntoANewTuple(List<Tuple> tuples) {
        DataBag valueBag = bagFactory.newDefaultBag();
        for (Tuple t : tuples) {
            valueBag.add(t);
        }
        return mTupleFactory.newTuple(valueBag);
    }

    /**
     * Builds the Initial input for each row: field 0 is a fresh bag holding only that row,
     * followed by every min,max,step value as an unparsed string. The asserts require exactly
     * three values per column of the first row. For example, two columns with "1,4,1,1,4,1" give
     * six values and a seven-field tuple [{row},"1","4","1","1","4","1"].
     */
    private List<Tuple> includeMinMaxStepSizesIntoOriginalTuples(List<Tuple> tuples, String minMaxStepSize)
            throws ExecException {
        String[] minMaxStepSizes = minMaxStepSize.split(",");
        assertEquals("Min Max Step total count is not ", 0, minMaxStepSizes.length % 3);
        assertEquals("For EachColumn Must Had min,max,stepsize", tuples.get(0).size() * 3, minMaxStepSizes.length);
        Tuple tMinMaxStepSize = mTupleFactory.newTuple(minMaxStepSizes.length);
        for (int i = 0; i < minMaxStepSizes.length; i++) {
            tMinMaxStepSize.set(i, minMaxStepSizes[i]);
        }
        List<Tuple> initedTuples = new ArrayList<Tuple>();
        for (Tuple t : tuples) {
            DataBag valueBag = bagFactory.newDefaultBag();
            // One field more than the number of values, because field 0 holds the bag.
            Tuple tNew = mTupleFactory.newTuple(minMaxStepSizes.length + 1);
            tNew.set(0, valueBag);
            for (int i = 0; i < minMaxStepSizes.length; i++) {
                tNew.set(i + 1, minMaxStepSizes[i]);
            }
            valueBag.add(t);
            initedTuples.add(tNew);
        }
        return initedTuples;
    }

    /**
     * Deals tuples round-robin over reduceNumber groups keyed 0 to reduceNumber-1. With 10 tuples
     * and 3 groups, tuples 0,3,6,9 go to group 0, tuples 1,4,7 to group 1 and tuples 2,5,8 to
     * group 2. Fewer tuples than groups give fewer keys, and an empty list gives an empty map.
     */
    private static Map<Integer, List<Tuple>> divideInitResultIntoNumberOfPieces(List<Tuple> tuples, int reduceNumber) {
        Map<Integer, List<Tuple>> map = new HashMap<Integer, List<Tuple>>();
        int i = 0;
        for (Tuple t : tuples) {
            List<Tuple> list = map.get(i % reduceNumber);
            if (list == null) {
                list = new ArrayList<Tuple>();
                // A group's list is missing only while i is below reduceNumber, so here i equals i
                // % reduceNumber and the key matches the one looked up.
                map.put(i, list);
            }
            list.add(t);
            i++;
        }
        return map;
    }

    /**
     * Ten generated rows of a single Integer column. The unique count Final reports must equal the
     * number of distinct non-null values counted directly.
     */
    @Test
    public void testOneColumn() throws IOException {
        ColumnType[] columns = { ColumnType.Integer };
        int rowNumber = 10;
        List<Tuple> tuples = AlpinePigyRowTupleCreationUtility.createTuples(rowNumber, Arrays.asList(columns));
        Assert.assertNotNull(tuples);
        Map<Integer, Set<Object>> countedRows = countTheDistincts(columns, tuples);
        assertEquals(columns.length, countedRows.size());
        String minMaxStepSize = "1,4,1";
        Tuple finalTuple = runUDF(tuples, minMaxStepSize);
        assertTrue(verifyResultIsGood(columns, countedRows, finalTuple));
    }

    /**
     * Reads nothing from its arguments and returns a result whose fields keep their defaults.
     */
    public static ColumnValueAnalysisResult parseTheResultFromTheTuple(Tuple tuple, int columnOrder, boolean isText) {
        ColumnValueAnalysisResult result = new ColumnValueAnalysisResult();
        return result;
    }

    /**
     * Every column holds only the value 1, so the expected average, minimum and maximum are 1.0,
     * the deviation is 0 and there is one unique value, whatever the number of rows. The first
     * call only checks that the pipeline runs and yields a result per column. The cases cover one
     * and two columns, with three rows and with one row.
     */
    @Test
    public void testTheBasic() throws IOException {
        Integer someRows[][] = { { 1 }, { 1 }, { 1 } };
        runTheUDFOnTheObjectsOf(someRows);

        ColumnValueAnalysisResult expected = new ColumnValueAnalysisResult();
        expected.setAvg(1.0);
        expected.setCount(3);
        expected.setNegativeValueCount(0L);
        expected.setDeviation(0.0);

        expected.setEmptyCount(0L);
        expected.setMax(1.0);
        expected.setMin(1.0);
        expected.setPositiveValueCount(3);
        expected.setUniqueValueCount(1);
        expected.setNullCount(0);
        testTheResults(someRows, expected);

        // With two columns, each column's result is compared with the same expectation.
        someRows = new Integer[][] { { 1, 1 }, { 1, 1 }, { 1, 1 } };
        testTheResults(someRows, expected);

        someRows = new Integer[][] { { 1 } };
        testTheResults(someRows, expected);

        someRows = new Integer[][] { { 1, 1 } };
        testTheResults(someRows, expected);
    }

    /**
     * Runs the same all-ones cases and expectations as testTheBasic.
     */
    @Test
    public void testNegative() throws IOException {
        Integer someRows[][] = { { 1 }, { 1 }, { 1 } };
        runTheUDFOnTheObjectsOf(someRows);
        ColumnValueAnalysisResult expected = new ColumnValueAnalysisResult();
        expected.setAvg(1.0);
        expected.setCount(3);
        expected.setNegativeValueCount(0L);
        expected.setDeviation(0.0);

        expected.setEmptyCount(0L);
        expected.setMax(1.0);
        expected.setMin(1.0);
        expected.setPositiveValueCount(3);
        expected.setUniqueValueCount(1);
        expected.setNullCount(0);

        testTheResults(someRows, expected);

        someRows = new Integer[][] { { 1, 1 }, { 1, 1 }, { 1, 1 } };
        testTheResults(someRows, expected);

        someRows = new Integer[][] { { 1 } };
        testTheResults(someRows, expected);

        someRows = new Integer[][] { { 1, 1 } };
        testTheResults(someRows, expected);
    }

    /**
     * Every value is 1, and so positive, so count and positive count are both set to the row
     * count. Three rows give count 3 and positive count 3, and the average stays 1.0. This changes
     * the caller's expected object, so each later call overwrites these two fields.
     */
    private void testTheResults(Integer[][] someRows, ColumnValueAnalysisResult expected) throws IOException {
        expected.setCount(someRows.length);
        expected.setPositiveValueCount(someRows.length);
        List<ColumnValueAnalysisResult> results = runTheUDFOnTheObjectsOf(someRows);
        for (ColumnValueAnalysisResult r : results) {
            testColumnsWithValue1(r, expected);
        }
    }

    private void testColumnsWithValue1(ColumnValueAnalysisResult r, ColumnValueAnalysisResult expected) {
        assertEquals(expected.getAvg(), r.getAvg(), EPSILON);
        assertEquals(expected.getCount(), r.getCount(), EPSILON);
        assertEquals(expected.getNegativeValueCount(), r.getNegativeValueCount(), EPSILON);
        assertEquals(expected.getDeviation(), r.getDeviation(), EPSILON);

        assertEquals(expected.getEmptyCount(), r.getEmptyCount(), EPSILON);
        assertEquals(expected.getMax(), r.getMax(), EPSILON);
        assertEquals(expected.getMin(), r.getMin(), EPSILON);
        assertEquals(expected.getPositiveValueCount(), r.getPositiveValueCount(), EPSILON);
        assertEquals(expected.getUniqueValueCount(), r.getUniqueValueCount(), EPSILON);
        assertEquals(expected.getNullCount(), r.getNullCount(), EPSILON);
    }

    /**
     * Turns the arrays into tuples, gives every column the triple 1,4,1 and reads column i's block
     * at offset i*10 of the final tuple, treating every column as numeric. The column count comes
     * from the first row, so dataRows must be non-empty and every row must be as long as the
     * first. For example, two columns give "1,4,1,1,4,1" and blocks at offsets 0 and 10.
     */
    private List<ColumnValueAnalysisResult> runTheUDFOnTheObjectsOf(Object[][] dataRows) throws IOException {
        Assert.assertNotNull(dataRows);
        List<Tuple> tuples = createMultipleTuples(dataRows);
        Assert.assertNotNull(tuples);
        Assert.assertEquals(tuples.size(), dataRows.length);
        // One min,max,step triple per column.
        String minMaxStepSize = "1,4,1";
        for (int i = 1; i < dataRows[0].length; i++) {
            minMaxStepSize += ",1,4,1";
        }
        Tuple valueTuple = runUDF(tuples, minMaxStepSize);
        List<ColumnValueAnalysisResult> results = new ArrayList<ColumnValueAnalysisResult>();
        for (int i = 0; i < dataRows[0].length; i++) {
            ColumnValueAnalysisResult result = fetchtTheValueAnalysisForTheColumnOf(valueTuple, i * 10, false);
            Assert.assertNotNull(result);
            results.add(result);
        }
        return results;
    }

    private List<Tuple> createMultipleTuples(Object[][] tupleValues) throws ExecException {
        List<Tuple> tuples = new ArrayList<Tuple>();
        for (int i = 0; i < tupleValues.length; i++) {
            tuples.add(createATupleWithTheValuesFrom(tupleValues[i]));
        }
        return tuples;
    }

    /**
     * The tuple has as many fields as the array, filled in array order.
     */
    private Tuple createATupleWithTheValuesFrom(Object[] values) throws ExecException {
        Tuple tuple = mTupleFactory.newTuple(values.length);
        for (int i = 0; i < values.length; i++) {
            tuple.set(i, values[i]);
        }
        return tuple;
    }

    /**
     * The first batch of ten rows has column 0 set to null, and a second batch of ten full rows is
     * appended, giving twenty rows. countTheDistincts skips nulls, so column 0's expected unique
     * count comes only from the second batch, and Final must report the same.
     */
    @Test
    public void testDisNullColumns() throws IOException {
        ColumnType[] columns = { ColumnType.Integer, ColumnType.Chararray, ColumnType.Double, ColumnType.Long };
        int rowNumber = 10;

        List<Tuple> tuples = AlpinePigyRowTupleCreationUtility.createTuples(rowNumber, Arrays.asList(columns));
        for (int i = 0; i < tuples.size(); i++) {
            tuples.get(i).set(0, null);
        }
        List<Tuple> secondTuples = AlpinePigyRowTupleCreationUtility.createTuples(rowNumber, Arrays.asList(columns));
        tuples.addAll(secondTuples);
        Assert.assertNotNull(tuples);
        Map<Integer, Set<Object>> countedRows = countTheDistincts(columns, tuples);
        assertEquals(columns.length, countedRows.size());
        // Four columns, so four min,max,step triples.
        String minMaxStepSize = "1,4,1,1,4,1,1,4,1,1,4,1";
        Tuple finalTuple = runUDF(tuples, minMaxStepSize);
        assertTrue(verifyResultIsGood(columns, countedRows, finalTuple));
    }

    /**
     * Runs the whole chain: Initial per row, three groups, Intermediate per group with distinct
     * checks, then Final over a bag of the Intermediate outputs. The column count is taken from
     * the first input row, so the list must not be empty.
     */
    private Tuple runUDF(List<Tuple> initTuplesList, String minMaxStepSize) throws IOException {
        int numberOfColumns = initTuplesList.get(0).size();

        List<Tuple> initResults = runInintOnTuples(initTuplesList, minMaxStepSize);

        Map<Integer, List<Tuple>> tuplesToBeReduced = divideInitResultIntoNumberOfPieces(initResults, 3);

        List<Tuple> reduced = runIntermediate(tuplesToBeReduced, numberOfColumns);

        Tuple t = combineTuplesIntoANewTuple(reduced);
        Tuple finalTuple = runFinal(t);
        return finalTuple;
    }

    /**
     * Runs the same sequence as runUDF, step for step.
     */
    private Tuple runUDFForTheTuples(List<Tuple> initTuplesList, String minMaxStepSize) throws IOException {
        int numberOfColumns = initTuplesList.get(0).size();

        List<Tuple> initResults = runInintOnTuples(initTuplesList, minMaxStepSize);

        Map<Integer, List<Tuple>> tuplesToBeReduced = divideInitResultIntoNumberOfPieces(initResults, 3);

        List<Tuple> reduced = runIntermediate(tuplesToBeReduced, numberOfColumns);

        Tuple t = combineTuplesIntoANewTuple(reduced);
        Tuple finalTuple = runFinal(t);
        return finalTuple;
    }

    /**
     * Builds the expected distinct sets: for each group key, one HashSet per column, filled with
     * the single value each Initial output of that group carries for the column. Null values are
     * added too, since HashSet accepts null; isSetEqualsTheList drops them before comparing.
     */
    private Map<Integer, List<Set<Object>>> extractDistinctsFromTheMap(Map<Integer, List<Tuple>> tuplesToBeReduced,
            int indexForTheColumns) throws ExecException {
        Set<Integer> keys = tuplesToBeReduced.keySet();
        Map<Integer, List<Set<Object>>> result = new HashMap<Integer, List<Set<Object>>>();

        for (Integer k : keys) {
            List<Tuple> tuples = tuplesToBeReduced.get(k);
            Assert.assertNotNull(tuples);
            List<Set<Object>> lobjects = new ArrayList<Set<Object>>(indexForTheColumns);
            for (int i = 0; i < indexForTheColumns; i++) {
                lobjects.add(new HashSet<Object>());
            }
            result.put(k, lobjects);
            for (Tuple t : tuples) {
                List<Tuple> tdistincts = extractDistinctTuplesFromInitTuple(t);
                for (int i = 0; i < tdistincts.size(); i++) {
                    // Position i in the extracted list is taken as column i, following the order
                    // in which the Initial output's outer bag is iterated.
                    lobjects.get(i).add(tdistincts.get(i).get(0));
                }
            }
        }
        return result;
    }

    /**
     * A fresh Final instance is used for each run.
     */
    private Tuple runFinal(Tuple t) throws IOException {
        AlpinePigyDistinctLimitedValueAnalyzer.Final finaReducer = new AlpinePigyDistinctLimitedValueAnalyzer.Final();
        Tuple finalTuple = finaReducer.exec(t);
        return finalTuple;
    }

    /**
     * For each group, runs a fresh Intermediate on the bagged Initial outputs. It asserts that the
     * distinct values the result carries per column match the set built from that group's Initial
     * outputs. The Intermediate outputs are returned in key iteration order.
     */
    private List<Tuple> runIntermediate(Map<Integer, List<Tuple>> tuplesToBeReduced, int numberOfColumns)
            throws IOException {
        Map<Integer, List<Set<Object>>> distincts = extractDistinctsFromTheMap(tuplesToBeReduced, numberOfColumns);
        List<Tuple> reduced = new ArrayList<Tuple>();
        Set<Integer> keys = tuplesToBeReduced.keySet();
        for (Integer key : keys) {
            List<Tuple> toBeReduced = tuplesToBeReduced.get(key);
            AlpinePigyDistinctLimitedValueAnalyzer.Intermediate intermediate = new AlpinePigyDistinctLimitedValueAnalyzer.Intermediate();
            Tuple t = combineTuplesIntoANewTuple(toBeReduced);
            Tuple red = intermediate.exec(t);
            List<List<Object>> dTuples = extractDistinctTuplesFromInterMediateTuple(red);
            Assert.assertTrue(isSetEqualsTheList(distincts.get(key), dTuples));
            reduced.add(red);
        }
        return reduced;
    }

    /**
     * Removes null from each expected set, which changes the caller's sets, so a column that held
     * only nulls in this group is skipped. Otherwise the Intermediate list must be as long as the
     * set, and every value it lists must be in the set. It returns true; mismatches surface as
     * assertion errors.
     */
    private boolean isSetEqualsTheList(List<Set<Object>> list, List<List<Object>> dTuples) {
        Assert.assertEquals(list.size(), dTuples.size());
        for (int i = 0; i < list.size(); i++) {
            Set<Object> ls = list.get(i);
            List<Object> tL = dTuples.get(i);
            ls.remove(null);
            if ((ls != null && ls.size() == 0) || (1 == ls.size() && ls.contains(null)) || ls != null && ls.size() == 0) {
                // columns without any non-null value are not compared
            } else {
                Assert.assertEquals(ls.size(), tL.size());
                Assert.assertTrue(ls.containsAll(tL));
            }
        }
        return true;
    }

    /**
     * Runs a fresh Initial on each wrapped row and asserts that each output carries one distinct
     * entry per column. The outputs stay in row order.
     */
    private List<Tuple> runInintOnTuples(List<Tuple> initTuplesList, String minMaxStepSize) throws IOException {
        int columnNumbers = initTuplesList.get(0).size();
        List<Tuple> tuplesWithMinMaxStepSize = includeMinMaxStepSizesIntoOriginalTuples(initTuplesList, minMaxStepSize);
        List<Tuple> initResults = new ArrayList<Tuple>();
        for (Tuple t : tuplesWithMinMaxStepSize) {
            AlpinePigyDistinctLimitedValueAnalyzer.Initial init = new AlpinePigyDistinctLimitedValueAnalyzer.Initial();
            Tuple inited = init.exec(t);
            Assert.assertNotNull(inited);
            // The Initial output must hold one distinct bag per column of the input row.
            assertEquals("Each result columns on initilazier must be number of the columns",
                    extractDistinctTuplesFromInitTuple(inited).size(), columnNumbers);
            initResults.add(inited);
        }
        assertEquals(initResults.size(), initTuplesList.size());
        Assert.assertNotNull(initResults.get(0));
        return initResults;
    }

    /**
     * Checks one Initial output. The value tuple must have ten fields per column, and each
     * column's distinct tuple must hold exactly one value, equal to the row's value at that
     * position.
     */
    private void testInitilaziedTuple(int columnSize, Tuple t, Tuple inited) throws ExecException {
        Assert.assertNotNull(inited);

        Tuple values = extractValueAnalyzeTupleFromInitTuple(inited);
        assertEquals(values.size(), columnSize * 10);

        List<Tuple> distincts = extractDistinctTuplesFromInitTuple(inited);
        assertEquals(extractDistinctTuplesFromInitTuple(inited).size(), columnSize);

        int j = 0;
        for (Tuple tupleDistinct : distincts) {
            assertEquals("Tuple should have had only one value with the value of[" + t.get(j) + "] yet had["
                    + tupleDistinct + "]", tupleDistinct.size(), 1);
            assertEquals("Tuple should have had the value of[" + t.get(j) + "] yet had[" + tupleDistinct.get(0) + "]",
                    tupleDistinct.get(0), t.get(j));
            j++;
        }
    }

    /**
     * Reads field 7 of each column's block as a Double unique count, for example field 17 for
     * column 1, and compares it with the size of the expected set. The cast needs Final to store a
     * Double there; any other type throws ClassCastException.
     */
    private static boolean verifyResultIsGood(ColumnType[] columns, Map<Integer, Set<Object>> map, Tuple finalTuple)
            throws ExecException {
        for (int i = 0; i < columns.length; i++) {
            Double pigDistinctCount = (Double) finalTuple.get(7 + i * 10);
            Assert.assertNotNull(map.get(i));
            int orgSize = map.get(i).size();
            Double orgSizeDouble = (double) orgSize;
            assertEquals(
                    "Originally we had[" + orgSizeDouble + "]unique count yet " + "from the pig we get["
                            + pigDistinctCount + "]",
                    orgSizeDouble, pigDistinctCount);
        }
        return true;
    }

    /**
     * Collects the non-null values per column. A key exists for every column even when that column
     * is all null, so the map size always equals the column count.
     */
    private static Map<Integer, Set<Object>> countTheDistincts(ColumnType[] columns, List<Tuple> tuples)
            throws ExecException {
        Map<Integer, Set<Object>> initialDistinct = new HashMap<Integer, Set<Object>>();
        for (int j = 0; j < columns.length; j++) {
            initialDistinct.put(j, new HashSet<Object>());
        }

        for (Tuple t : tuples) {
            for (int j = 0; j < columns.length; j++) {
                Object val = t.get(j);
                if (val != null) {
                    initialDistinct.get(j).add(val);
                }
            }
        }
        return initialDistinct;
    }

    /**
     * Follows field 0's bag to its first tuple, then that tuple's field-0 bag to its first tuple,
     * which is the value-analysis tuple. Throws NoSuchElementException if either bag is empty.
     */
    public static Tuple extractValueAnalyzeTupleFromInitTuple(Tuple initTuple) throws ExecException {
        DataBag db = (DataBag) initTuple.get(0);
        Tuple zero = db.iterator().next();
        DataBag dbII = (DataBag) zero.get(0);
        Tuple zeroII = dbII.iterator().next();
        return zeroII;
    }

    /**
     * Skips the first tuple of the outer bag, which holds the value analysis. From each remaining
     * tuple it takes the first tuple of its field-0 bag, one distinct-value holder per column.
     */
    public static List<Tuple> extractDistinctTuplesFromInitTuple(Tuple initTuple) throws ExecException {
        List<Tuple> arrList = new ArrayList<Tuple>();
        DataBag db = (DataBag) initTuple.get(0);
        Iterator<Tuple> it = db.iterator();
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
     * Works like extractDistinctTuplesFromInitTuple, but for Intermediate output, where a column
     * bag can hold many tuples. It collects field 0 of every tuple in each column bag.
     */
    public static List<List<Object>> extractDistinctTuplesFromInterMediateTuple(Tuple initTuple) throws ExecException {
        DataBag db = (DataBag) initTuple.get(0);
        Iterator<Tuple> it = db.iterator();
        it.next();
        List<List<Object>> listOfLists = new ArrayList<List<Object>>();
        while (it.hasNext()) {
            Tuple t2 = it.next();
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

    /**
     * Follows the same path as extractValueAnalyzeTupleFromInitTuple.
     */
    public static Tuple extractValueAnalyzeTupleFromSummonedTuple(Tuple initTuple) throws ExecException {
        DataBag db = (DataBag) initTuple.get(0);
        Tuple zero = db.iterator().next();
        DataBag dbII = (DataBag) zero.get(0);
        Tuple zeroII = dbII.iterator().next();
        return zeroII;
    }

    /**
     * Offsets within a column's block: +1 count, +2 null count, +3 zero count, +4 positive count,
     * +5 negative count, +6 a total divided by count to give the average, +7 unique count, +8 max,
     * +9 min. A missing field reads as zero.
     */
    private ColumnValueAnalysisResult fetchtTheValueAnalysisForTheColumnOf(Tuple tuple, Integer columnOrder,
            boolean isText) throws IOException {
        ColumnValueAnalysisResult result = new ColumnValueAnalysisResult();

        // columnOrder is the first field of the column's block in the final tuple; fields are read by offset
        result.setNullCount(tuple.get(columnOrder + 2) == null ? 0L : DataType.toLong(tuple.get(columnOrder + 2)));
        result.setCount(tuple.get(columnOrder + 1) == null ? 0L : DataType.toLong(tuple.get(columnOrder + 1)));
        result.setUniqueValueCount(
                tuple.get(columnOrder + 7) == null ? 0L
                        : DataType.toLong(tuple.get(columnOrder + 7)));
        result.setEmptyCount(tuple.get(columnOrder + 2) == null ? 0L : DataType.toLong(tuple.get(columnOrder + 2)));

        // A unique count of -1 is taken to mean not available.
        if (-1L == result.getUniqueValueCount()) {
            result.setUniqueValueCountNA(true);
        }
        // For text columns the numeric statistics are marked not available and never read.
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
            result.setMax(
                    tuple.get(columnOrder + 8) == null ? 0.0d : DataType
                            .toDouble(tuple.get(columnOrder + 8)));

            result.setMin(
                    tuple.get(columnOrder + 9) == null ? 0.0d : DataType
                            .toDouble(tuple.get(columnOrder + 9)));
            result.setPositiveValueCount(tuple.get(columnOrder + 4) == null ? 0L
                    : DataType.toLong(tuple.get(columnOrder + 4)));
            result.setNegativeValueCount(tuple.get(columnOrder + 5) == null ? 0L
                    : DataType.toLong(tuple.get(columnOrder + 5)));
            result.setZeroCount(tuple.get(columnOrder + 3) == null ? 0L : DataType.toLong(tuple.get(columnOrder + 3)));
            // The average is field +6 over field +1. Three values of 1 with a total of 3.0 give
            // 3.0/3.0=1.0. A missing count makes the divisor 0.0, which gives infinity or NaN
            // rather than an exception.
            result.setAvg(
                    (tuple.get(columnOrder + 6) == null ? 0.0d : DataType.toDouble(tuple.get(columnOrder + 6)))
                            / (tuple.get(columnOrder + 1) == null ? 0.0d
                                    : DataType.toDouble(tuple.get(columnOrder + 1))));
        }
        return result;
    }

    /**
     * Any field type other than chararray counts as numerical.
     */
    public static boolean isColumnNumerical(Tuple t, int columnOrder) throws ExecException {
        if (t.getType(columnOrder) != DataType.CHARARRAY) {
            return true;
        }
        return false;
    }
}
