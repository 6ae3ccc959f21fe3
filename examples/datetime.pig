-- The date/time UDFs of 002_piggybank on rows of a date, a time, a date-time and milliseconds.
REGISTER '002_piggybank/target/002_piggybank-1.0-SNAPSHOT.jar';

DEFINE DATE_TIME_UTC org.apache.pig.piggybank.evaluation.datetime.DATE_TIME('UTC');
DEFINE DURATION_MS org.apache.pig.piggybank.evaluation.datetime.DURATION();
DEFINE EXTRACT_FIELD org.apache.pig.piggybank.evaluation.datetime.EXTRACT_DT();
DEFINE FORMAT_DATE org.apache.pig.piggybank.evaluation.datetime.FORMAT_DT();
DEFINE LOCAL_DATE_UTC org.apache.pig.piggybank.evaluation.datetime.LOCAL_DATE('UTC');
DEFINE LOCAL_TIME_UTC org.apache.pig.piggybank.evaluation.datetime.LOCAL_TIME('UTC');
DEFINE OFFSET_DATE org.apache.pig.piggybank.evaluation.datetime.OFFSET_DT();
DEFINE PERIOD_TEXT org.apache.pig.piggybank.evaluation.datetime.PERIOD();

A = LOAD 'examples/dates.txt' USING PigStorage('\t') AS (d:chararray, t:chararray, dt:chararray, ms:long);

R = FOREACH A GENERATE
	DATE_TIME_UTC(dt), DATE_TIME_UTC(ms, 'Europe/Paris'),
	DURATION_MS(t, '11:30'), DURATION_MS(d, '2012-01-01'),
	EXTRACT_FIELD(d, 'dayOfMonth'), EXTRACT_FIELD(ms, 'hours'),
	FORMAT_DATE('yyyy/MM/dd', d),
	LOCAL_DATE_UTC(dt), LOCAL_TIME_UTC(t),
	OFFSET_DATE(t, ms), OFFSET_DATE(d, '1 day'),
	PERIOD_TEXT(d, '2011-12-25');
DUMP R;
