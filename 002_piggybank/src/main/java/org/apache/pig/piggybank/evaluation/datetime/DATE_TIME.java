/*
 * Builds a Joda DateTime from zero to three Pig arguments: nothing, a zone, epoch millis, a date,
 * a time, an existing DateTime, or a string with an optional pattern and zone. execInner2 converts
 * the first argument to the first type in a fixed list that succeeds, and that type picks the
 * branch. The branch then decides how the remaining arguments are read. Time zones and ISO parsers
 * come from the shared DateTimeCommon built by DateTimeBase, and defaultFormat is only consulted
 * when a lone string is given.
 */
package org.apache.pig.piggybank.evaluation.datetime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pig.FuncSpec;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.logicalLayer.FrontendException;
import org.apache.pig.impl.logicalLayer.schema.Schema;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DATE_TIME extends DateTimeBase<DateTime> {
    /**
     * Only used when the input is a single string that matches no other type; while it is null,
     * such an input is rejected.
     */
    DateTimeFormatter defaultFormat = null;

    public DATE_TIME() { super(); }

    public DATE_TIME(String defaultTimeZone) { super(defaultTimeZone); }

    public DATE_TIME(DateTimeZone defaultTimeZone) { super(defaultTimeZone); }

    /**
     * The zone ID is resolved by DateTimeBase first, so the pattern is bound to
     * common.defaultTimeZone rather than to the raw string; a null pattern leaves single-string
     * parsing disabled.
     */
    public DATE_TIME(String defaultTimeZone, String defaultFormat) {
        super(defaultTimeZone);
        if (defaultFormat != null) {
            this.defaultFormat = DateTimeFormat.forPattern(defaultFormat).withZone(common.defaultTimeZone);
        }
    }

    /**
     * Here the pattern is bound to the zone argument itself, which is the same object DateTimeBase
     * stored in common.
     */
    public DATE_TIME(DateTimeZone defaultTimeZone, String defaultFormat) {
        super(defaultTimeZone);
        if (defaultFormat != null) {
        this.defaultFormat = DateTimeFormat.forPattern(defaultFormat).withZone(defaultTimeZone);
        }
    }

    @Override
    public DateTime execInner(Tuple input) throws IOException {
        return execInner2(input);
    }

    /**
     * An empty or null tuple means "now" in the default zone; a null default zone makes Joda fall
     * back to the JVM default zone.
     */
    DateTime execInner2(Tuple input) throws IOException {
        if (input == null || input.size() == 0) {
            return new DateTime(this.common.defaultTimeZone);
        }

        // Order decides ambiguous strings: "UTC" becomes a zone before anything else is tried,
        // "2010-01-01" becomes a LocalDate before DateTime, and "10:30" becomes a LocalTime. Only
        // text that fails every earlier converter reaches the String branch.
        Object temp = common.forceConvertToOneOf(input.get(0), new Class<?>[]{DateTimeZone.class, Long.class,
                        LocalDate.class, LocalTime.class, DateTime.class, String.class});

        if (temp instanceof DateTimeZone) {
            assertInputSizeIs(input, 1);
            return new DateTime(common.forceConvertTo(input.get(0), DateTimeZone.class)); // NOW
        } else if (temp.getClass() == Long.class) {
            assertInputSizeIs(input, 1, 2);
            if (input.size() == 1) {
                return new DateTime(temp, this.common.defaultTimeZone);
            } else { // Timezone specified
                DateTimeZone dtz = common.forceConvertTo(input.get(1), DateTimeZone.class);
                return new DateTime(((Long)temp).longValue(), dtz);
            }
        } else if (temp.getClass() == DateTime.class) {
            assertInputSizeIs(input, 1, 2);
            if (input.size() == 1) {
                return (DateTime) temp;
            } else { // Timezone specified
                DateTimeZone dtz = common.forceConvertTo(input.get(1), DateTimeZone.class);
                return ((DateTime) temp).withZone(dtz);
            }
        } else if (temp.getClass() == LocalDate.class) {
            assertInputSizeIs(input, 1, 2, 3);
            if (input.size() == 1) {
                return ((LocalDate)temp).toDateTimeAtStartOfDay(this.common.defaultTimeZone);
            } else if (input.size() == 2) {
                Object secondArg = common.forceConvertToOneOf(input.get(1), new Class<?>[]{DateTimeZone.class, LocalTime.class});
                if (secondArg instanceof DateTimeZone) {
                    DateTimeZone dtz = (DateTimeZone) secondArg;
                    return ((LocalDate)temp).toDateTimeAtStartOfDay(dtz);
                } else {
                    LocalTime t = (LocalTime) secondArg;
                    return ((LocalDate)temp).toDateTime(t, this.common.defaultTimeZone);
                }
            } else {
                LocalTime t = common.forceConvertTo(input.get(1), LocalTime.class);
                DateTimeZone dtz = common.forceConvertTo(input.get(2), DateTimeZone.class);
                return ((LocalDate)temp).toDateTime(t, dtz);
            }
        } else if (temp.getClass() == LocalTime.class) {
            assertInputSizeIs(input, 1, 2);
            if (input.size() == 1) {
                return ((LocalTime)temp).toDateTimeToday(this.common.defaultTimeZone);
            } else {
                DateTimeZone dtz = common.forceConvertTo(input.get(1), DateTimeZone.class);
                return ((LocalTime)temp).toDateTimeToday(dtz);
            }
        } else {
            // The string could not be read as any earlier type, so it is parsed here with a
            // pattern, a zone, or defaultFormat.
            assertInputSizeIs(input, 1, 2, 3);
            String errorCause = "Unable to parse as DateTime";
            try {
                if (input.size() == 1) {
                    // Must use specific formatter and have it configured with its default
                    if (defaultFormat == null) {
                        // This is thrown inside the try block, but the block only catches
                        // IllegalArgumentException, so this message reaches the caller unchanged.
                        throw new RuntimeException(errorCause + " and no defaultFormat set");
                    }
                    return defaultFormat.parseDateTime((String)temp);
                } else if (input.size() == 2) {
                    Object secondArg = common.forceConvertToOneOf(input.get(1), new Class<?>[]{DateTimeZone.class, String.class});
                    if (secondArg instanceof DateTimeZone) {
                        DateTimeZone dtz = (DateTimeZone) secondArg;
                        // With a zone as the second argument, the ISO parser reads the text in
                        // that zone; an offset written in the text still sets the instant.
                        return common.dateTimeParserDefaultOffset.withZone(dtz).parseDateTime((String)temp);
                    } else {
                        String format = (String) secondArg;
                        // Any 'Z' or 'z' in the pattern, including one inside quoted literal text,
                        // makes the parser keep the offset read from the text. Without one, the
                        // text is read as local time in the default zone.
                        if (format.contains("Z") || format.contains("z")) {
                            return DateTimeFormat.forPattern(format).withOffsetParsed().parseDateTime((String)temp);
                        } else {
                            return DateTimeFormat.forPattern(format).withZone(this.common.defaultTimeZone).parseDateTime((String)temp);
                        }
                    }
                } else {
                    String format = common.forceConvertTo(input.get(1), String.class);
                    DateTimeZone dtz = common.forceConvertTo(input.get(2), DateTimeZone.class);
                    if (format.contains("Z") || format.contains("z")) {
                        // The offset written in the text fixes the instant, and withZone only
                        // re-expresses that instant in dtz. Without an offset pattern, the text
                        // itself is read as local time in dtz.
                        return DateTimeFormat.forPattern(format).withOffsetParsed().parseDateTime((String)temp).withZone(dtz);
                    } else {
                        return DateTimeFormat.forPattern(format).withZone(dtz).parseDateTime((String)temp);
                    }
                }
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(errorCause, e);
            }
        }
    }

    @Override
    public Schema outputSchema(Schema input) {
        // A single DATETIME field whose name is derived from the lowercased fully-qualified class
        // name.
        return new Schema(new Schema.FieldSchema(getSchemaName(this.getClass().getName().toLowerCase(), input),
                DataType.DATETIME));
    }

    @Override
    public List<FuncSpec> getArgToFuncMapping() throws FrontendException {
        // Advertised signatures: no arguments, one to three chararrays, a long, or a long with a
        // zone chararray. Other shapes accepted by execInner2 depend on how Pig matches these.
        List<FuncSpec> funcList = new ArrayList<FuncSpec>();
        funcList.add(createFuncSpec());
        funcList.add(createFuncSpec(DataType.CHARARRAY));
        funcList.add(createFuncSpec(DataType.CHARARRAY, DataType.CHARARRAY));
        funcList.add(createFuncSpec(DataType.CHARARRAY, DataType.CHARARRAY, DataType.CHARARRAY));
        funcList.add(createFuncSpec(DataType.LONG));
        funcList.add(createFuncSpec(DataType.LONG, DataType.CHARARRAY));
        return funcList;
    }
}
