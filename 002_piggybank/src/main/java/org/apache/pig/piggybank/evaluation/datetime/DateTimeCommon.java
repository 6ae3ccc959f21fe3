/*
 * Converts loosely typed Pig values into Joda types and resolves field names for the date-time
 * functions. The constructor registers one converter per target class, all keyed by Class.
 * convertToOneOf tries a caller-ordered list of classes and returns the first non-null result, and
 * the force variants turn null input or a failed conversion into a RuntimeException. Two static
 * maps turn names such as "hours" or "hourOfDay" into Joda field types, for use by
 * extractDurationField and extractDateTimeField.
 */
package org.apache.pig.piggybank.evaluation.datetime;

import java.util.HashMap;
import java.util.Map;

import org.apache.pig.data.DataType;
import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.DateTimeZone;
import org.joda.time.DurationFieldType;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.joda.time.format.PeriodFormat;
import org.joda.time.format.PeriodFormatter;

public class DateTimeCommon {
    /**
     * May be null; Joda then uses its own default zone wherever this zone is applied.
     */
    protected final DateTimeZone defaultTimeZone;
    protected final DateTimeFormatter localDatePrinter;
    protected final DateTimeFormatter localTimePrinter;
    protected final DateTimeFormatter dateTimePrinter;
    protected final PeriodFormatter periodPrinter;
    /**
     * The parsers are ISO-based, except periodParser, which is Joda's default word-based period
     * format.
     */
    protected final DateTimeFormatter localDateParser;
    protected final DateTimeFormatter localTimeParser;
    protected final DateTimeFormatter dateTimeParserAutoOffset;
    protected final DateTimeFormatter dateTimeParserDefaultOffset;
    protected final PeriodFormatter periodParser;

    /**
     * convert returns null instead of throwing when the value does not fit. inputIsString tells
     * convertToOneOf whether to hand over the value's string form or the raw object.
     */
    public static interface Converter<T> {
        T convert(Object x);
        boolean inputIsString();
    }

    public DateTimeCommon() {
        this(null);
    }

    /**
     * The converters are registered before the parser fields are assigned. This is allowed because
     * each converter reads those fields only when convert runs, not here.
     */
    public DateTimeCommon(DateTimeZone defaultTimeZone) {
        converters.put(LocalDate.class, new Converter<LocalDate>() {
            public LocalDate convert(Object x) {
                if (x instanceof String) {
                    try {
                        // A string with anything after the date, such as a time part, fails this
                        // parser, and null lets the next candidate type be tried.
                        return localDateParser.parseDateTime((String)x).toLocalDate();
                    } catch (IllegalArgumentException e) {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            public boolean inputIsString() { return true; }
        });
        converters.put(LocalTime.class, new Converter<LocalTime>() {
            public LocalTime convert(Object x) {
                if (x instanceof String) {
                    try {
                        return localTimeParser.parseDateTime((String)x).toLocalTime();
                    } catch (IllegalArgumentException e) {
                        return null;
                    }
                } else {
                    return null;
                }
            }
            public boolean inputIsString() { return true; }
        });
        converters.put(DateTime.class, new Converter<DateTime>() {
            public DateTime convert(Object x) {
                if (x instanceof DateTime) {
                    return (DateTime) x;
                } else if (x instanceof String) {
                    // A space between date and time is turned into 'T'; an explicit offset in the time part selects the offset-parsing parser
                    String s = (String)x;
                    DateTimeFormatter f = dateTimeParserDefaultOffset;
                    if (s.length() > 10) {
                        // Characters 0 to 9 are assumed to be the date, so only text after index
                        // 10 is checked for an offset; this keeps the dashes inside the date from
                        // selecting the offset parser.
                        String suffix = s.substring(11);
                        if (s.charAt(10) == ' ') {
                            s = s.substring(0, 10) + "T" + suffix;
                        }
                        if (suffix.contains("Z") || suffix.contains("+") || suffix.contains("-")) {
                            f = dateTimeParserAutoOffset;
                        }
                    }
                    try {
                        return f.parseDateTime(s);
                    } catch (IllegalArgumentException e) {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            public boolean inputIsString() { return true; }
        });
        converters.put(Period.class, new Converter<Period>() {
            public Period convert(Object x) {
                if (x instanceof String)
                {
                    try {
                        return periodParser.parsePeriod((String)x);
                    } catch (IllegalArgumentException e) {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            public boolean inputIsString() { return true; }
        });
        converters.put(DateTimeZone.class, new Converter<DateTimeZone>() {
            public DateTimeZone convert(Object x) {
                if (x instanceof String) {
                    try {
                        // Unknown zone IDs throw IllegalArgumentException, which becomes null so
                        // the next candidate type can be tried.
                        return DateTimeZone.forID((String)x);
                    } catch (IllegalArgumentException e) {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            public boolean inputIsString() { return true; }
        });
        converters.put(String.class, new Converter<String>() {
            public String convert(Object x) {
                try {
                    // For string input this simply returns the same text, so String acts as a
                    // catch-all when it is the last candidate.
                    return DataType.toString(x);
                } catch (Exception e) {
                    return null;
                }
            }

            public boolean inputIsString() { return true; }
        });
        converters.put(Long.class, new Converter<Long>() {
            public Long convert(Object x) {
                try {
                    // Numeric converters get the raw object, so a Pig long or int is not first
                    // turned into text.
                    return DataType.toLong(x);
                } catch (Exception e) {
                    return null;
                }
            }

            public boolean inputIsString() { return false; }
        });
        converters.put(Integer.class, new Converter<Integer>() {
            public Integer convert(Object x) {
                try {
                    return DataType.toInteger(x);
                } catch (Exception e) {
                    return null;
                }
            }

            public boolean inputIsString() { return false; }
        });

        this.defaultTimeZone = defaultTimeZone;
        localDatePrinter = ISODateTimeFormat.date();
        localTimePrinter = ISODateTimeFormat.time();
        dateTimePrinter = ISODateTimeFormat.dateTime();
        periodPrinter = PeriodFormat.getDefault();

        localDateParser = ISODateTimeFormat.localDateParser();
        localTimeParser = ISODateTimeFormat.localTimeParser();
        dateTimeParserAutoOffset = ISODateTimeFormat.dateOptionalTimeParser().withOffsetParsed();
        // Applies the default zone when the text carries no offset; the auto-offset parser above
        // keeps the offset found in the text.
        dateTimeParserDefaultOffset = ISODateTimeFormat.dateOptionalTimeParser().withZone(defaultTimeZone);
        periodParser = PeriodFormat.getDefault();
    }

    /**
     * Keyed by target class. Requesting a class missing from this map is not handled by
     * convertToOneOf.
     */
    final Map<Class<?>, Converter<?>> converters = new HashMap<Class<?>, Converter<?>>();

    /**
     * Each candidate type is tried in the caller's order, and the first non-null result wins. For
     * example, x = "12:30" with {LocalDate, LocalTime} fails as a date and returns a LocalTime.
     * Returns null if nothing fits.
     */
    Object convertToOneOf(Object x, Class<?>[] types) {
        boolean convertedString = false;
        String inputString = null;
        for (int i = 0; i < types.length; i++) {
            // The input is turned into a string at most once, for the converters that need one
            Converter<?> conv = converters.get(types[i]);
            Object ret;
            // The string form is computed once and reused. If DataType.toString throws,
            // inputString stays null and every string-based converter is skipped.
            if (conv.inputIsString()) {
                if (!convertedString) {
                    convertedString = true;
                    try {
                        inputString = DataType.toString(x);
                    } catch (Exception e) {}
                }
                if (inputString != null) {
                    ret = conv.convert(inputString);
                } else {
                    ret = null;
                }
            } else {
                ret = conv.convert(x);
            }
            if (ret != null) return ret;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    <T> T convertTo(Object x, Class<T> type) {
        return (T) convertToOneOf(x, new Class<?>[]{type});
    }

    /**
     * Unlike convertToOneOf, this never returns null: a null input or a value matching no listed
     * type throws.
     */
    Object forceConvertToOneOf(Object x, Class<?>[] types) {
        if (x == null) throw new RuntimeException("Expected non-null");
        Object ret = convertToOneOf(x, types);
        if (ret != null) return ret;
        throw new RuntimeException("Unable to convert to one of list");
    }

    <T> T forceConvertTo(Object x, Class<T> type) {
        // Same contract as forceConvertToOneOf, but the error message names the single target
        // type.
        if (x == null) throw new RuntimeException("Expected non-null");
        T ret = convertTo(x, type);
        if (ret != null) return ret;
        throw new RuntimeException("Unable to convert to " + type.getName());
    }

    /**
     * Names are lowercase plurals and are matched case-sensitively; "millis" and "milliseconds"
     * both map to the millis field.
     */
    static Map<String, DurationFieldType> durationFieldMap = new HashMap<String, DurationFieldType>();
    static {
        durationFieldMap.put("centuries", DurationFieldType.centuries());
        durationFieldMap.put("days", DurationFieldType.days());
        durationFieldMap.put("eras", DurationFieldType.eras());
        durationFieldMap.put("halfdays", DurationFieldType.halfdays());
        durationFieldMap.put("hours", DurationFieldType.hours());
        durationFieldMap.put("millis", DurationFieldType.millis());
        durationFieldMap.put("milliseconds", DurationFieldType.millis());
        durationFieldMap.put("minutes", DurationFieldType.minutes());
        durationFieldMap.put("months", DurationFieldType.months());
        durationFieldMap.put("seconds", DurationFieldType.seconds());
        durationFieldMap.put("weeks", DurationFieldType.weeks());
        durationFieldMap.put("weekyears", DurationFieldType.weekyears());
        durationFieldMap.put("years", DurationFieldType.years());
    };
    /**
     * Keys match Joda's DateTimeFieldType factory method names exactly and are case-sensitive, for
     * example "hourOfDay" but not "hourofday".
     */
    static Map<String, DateTimeFieldType> dateTimeFieldMap = new HashMap<String, DateTimeFieldType>();
    static {
        dateTimeFieldMap.put("centuryOfEra", DateTimeFieldType.centuryOfEra());
        dateTimeFieldMap.put("clockhourOfDay", DateTimeFieldType.clockhourOfDay());
        dateTimeFieldMap.put("clockhourOfHalfday", DateTimeFieldType.clockhourOfHalfday());
        dateTimeFieldMap.put("dayOfMonth", DateTimeFieldType.dayOfMonth());
        dateTimeFieldMap.put("dayOfWeek", DateTimeFieldType.dayOfWeek());
        dateTimeFieldMap.put("dayOfYear", DateTimeFieldType.dayOfYear());
        dateTimeFieldMap.put("era", DateTimeFieldType.era());
        dateTimeFieldMap.put("halfdayOfDay", DateTimeFieldType.halfdayOfDay());
        dateTimeFieldMap.put("hourOfDay", DateTimeFieldType.hourOfDay());
        dateTimeFieldMap.put("hourOfHalfday", DateTimeFieldType.hourOfHalfday());
        dateTimeFieldMap.put("millisOfDay", DateTimeFieldType.millisOfDay());
        dateTimeFieldMap.put("millisOfSecond", DateTimeFieldType.millisOfSecond());
        dateTimeFieldMap.put("minuteOfDay", DateTimeFieldType.minuteOfDay());
        dateTimeFieldMap.put("minuteOfHour", DateTimeFieldType.minuteOfHour());
        dateTimeFieldMap.put("monthOfYear", DateTimeFieldType.monthOfYear());
        dateTimeFieldMap.put("secondOfDay", DateTimeFieldType.secondOfDay());
        dateTimeFieldMap.put("secondOfMinute", DateTimeFieldType.secondOfMinute());
        dateTimeFieldMap.put("weekOfWeekyear", DateTimeFieldType.weekOfWeekyear());
        dateTimeFieldMap.put("weekyear", DateTimeFieldType.weekyear());
        dateTimeFieldMap.put("weekyearOfCentury", DateTimeFieldType.weekyearOfCentury());
        dateTimeFieldMap.put("year", DateTimeFieldType.year());
        dateTimeFieldMap.put("yearOfCentury", DateTimeFieldType.yearOfCentury());
        dateTimeFieldMap.put("yearOfEra", DateTimeFieldType.yearOfEra());
    };
    /**
     * An unknown name, including null, finds no entry and throws rather than returning null.
     */
    static DurationFieldType extractDurationField(String name) {
        DurationFieldType ret = durationFieldMap.get(name);
        if (ret == null) throw new RuntimeException("Not a valid DurationFieldType");
        return ret;
    }
    static DateTimeFieldType extractDateTimeField(String name) {
        DateTimeFieldType ret = dateTimeFieldMap.get(name);
        if (ret == null) throw new RuntimeException("Not a valid DateTimeFieldType");
        return ret;
    }
}
