-- The column-analysis UDFs of 001_org on a small relation with one null value.
REGISTER '001_org/target/001_org-1.0-SNAPSHOT.jar';

A = LOAD 'examples/columns.txt' USING PigStorage('\t') AS (n:int, x:double, s:chararray);
G = GROUP A ALL;

-- Ten statistics per column: value, count, nulls, zeros, positives, negatives, sum, distinct, max, min.
ANALYSIS = FOREACH G GENERATE org.apache.pig.builtin.AlpinePigyDistinctLimitedValueAnalyzer(A);
DUMP ANALYSIS;

FREQUENCY = FOREACH G GENERATE org.apache.pig.builtin.AlpinePiggyFrequency(A);
DUMP FREQUENCY;

-- A min, max and step per column; the text column's values are no numbers and fall in no bin.
HISTOGRAM = FOREACH G GENERATE org.apache.pig.builtin.AlpinePiggyHistogram(A, '-2', '6', '2', '0', '10', '2.5', '0', '1', '1');
DUMP HISTOGRAM;

-- Per row: the width of 4 bins over the range 0 to x.
BIN_WIDTH = FOREACH A GENERATE x, com.vellavio.pig.udf.HistogramBinWidth(0.0, x, -1.0, 4);
DUMP BIN_WIDTH;
