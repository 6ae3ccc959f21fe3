package org.apache.pig.builtin;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pig.Algebraic;
import org.apache.pig.EvalFunc;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;

/**
 * Counts how often each value occurs in each column of a bag of rows. The result is one chararray:
 * ALPINE_PIGGY_FREQUENCY_MAP_PREFIX followed by the map column index -> (value text -> count) in
 * the form {0={a=2, b=1}, 1={...}}, where each value text is URL-encoded so that no character of
 * it can be taken for the form's own; desiralizeTheMap reads it back.
 * <p>
 * A partial result of Initial and Intermediate holds one Pig map per column, value text -> count.
 */
public class AlpinePiggyFrequency extends EvalFunc<Tuple> implements Algebraic {
	public static final String ALPINE_PIGGY_FREQUENCY_MAP_PREFIX = "ALPINE_PIGGY_FREQUENCY_MAP_PREFIX";
	private static final String ENCODING = "UTF-8";
	private static final Pattern COLUMN = Pattern.compile("(\\d+)=\\{([^}]*)\\}");
	private static final TupleFactory tupleFactory = TupleFactory.getInstance();

	@Override
	public Tuple exec(Tuple input) throws IOException {
		return toFinalTuple(countRows(input));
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
			return tupleFactory.newTuple(countRows(input));
		}
	}

	public static class Intermediate extends EvalFunc<Tuple> {
		@Override
		public Tuple exec(Tuple input) throws IOException {
			return tupleFactory.newTuple(mergePartials(input));
		}
	}

	public static class Final extends EvalFunc<Tuple> {
		@Override
		public Tuple exec(Tuple input) throws IOException {
			return toFinalTuple(mergePartials(input));
		}
	}

	/** Counts the values of the rows in the bag of field 0; a null value is not counted. */
	private static List<Map<String, Object>> countRows(Tuple input) throws IOException {
		List<Map<String, Object>> columns = new ArrayList<Map<String, Object>>();
		for (Tuple row : (DataBag) input.get(0)) {
			for (int c = 0; c < row.size(); c++) {
				Map<String, Object> counts = column(columns, c);
				if (row.get(c) != null) {
					count(counts, DataType.toString(row.get(c)), 1);
				}
			}
		}
		return columns;
	}

	/** Sums the partial results in the bag of field 0, column by column and value by value. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> mergePartials(Tuple input) throws IOException {
		List<Map<String, Object>> columns = new ArrayList<Map<String, Object>>();
		for (Tuple partial : (DataBag) input.get(0)) {
			for (int c = 0; c < partial.size(); c++) {
				Map<String, Object> counts = column(columns, c);
				for (Map.Entry<String, Object> e : ((Map<String, Object>) partial.get(c)).entrySet()) {
					count(counts, e.getKey(), (Integer) e.getValue());
				}
			}
		}
		return columns;
	}

	private static Map<String, Object> column(List<Map<String, Object>> columns, int c) {
		while (columns.size() <= c) {
			columns.add(new HashMap<String, Object>());
		}
		return columns.get(c);
	}

	private static void count(Map<String, Object> counts, String value, int n) {
		Integer old = (Integer) counts.get(value);
		counts.put(value, old == null ? n : old + n);
	}

	private static Tuple toFinalTuple(List<Map<String, Object>> columns) throws IOException {
		Map<Integer, Map<String, Object>> map = new TreeMap<Integer, Map<String, Object>>();
		for (int c = 0; c < columns.size(); c++) {
			Map<String, Object> encoded = new TreeMap<String, Object>();
			for (Map.Entry<String, Object> e : columns.get(c).entrySet()) {
				encoded.put(URLEncoder.encode(e.getKey(), ENCODING), e.getValue());
			}
			map.put(c, encoded);
		}
		return tupleFactory.newTuple(ALPINE_PIGGY_FREQUENCY_MAP_PREFIX + map);
	}

	/**
	 * Reads back the map that follows ALPINE_PIGGY_FREQUENCY_MAP_PREFIX in the result.
	 */
	public static Map<Integer, Map<String, Integer>> desiralizeTheMap(String text) throws IOException {
		Map<Integer, Map<String, Integer>> map = new HashMap<Integer, Map<String, Integer>>();
		Matcher m = COLUMN.matcher(text);
		while (m.find()) {
			Map<String, Integer> counts = new HashMap<String, Integer>();
			for (String entry : m.group(2).split(", ")) {
				if (!entry.isEmpty()) {
					String[] valueAndCount = entry.split("=");
					counts.put(URLDecoder.decode(valueAndCount[0], ENCODING), Integer.valueOf(valueAndCount[1]));
				}
			}
			map.put(Integer.valueOf(m.group(1)), counts);
		}
		return map;
	}
}
