package org.apache.pig.builtin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.pig.backend.executionengine.ExecException;
import org.apache.pig.data.BagFactory;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;

/**
 * Builds the rows and the stage inputs that the UDF tests feed to Initial, Intermediate and Final.
 */
public class AlpinePigyRowTupleCreationUtility {
	private static final TupleFactory tupleFactory = TupleFactory.getInstance();
	private static final BagFactory bagFactory = BagFactory.getInstance();

	/**
	 * Rows of values from a fixed-seed Random, so every call gives the same rows. Numbers stay
	 * between 0 and 99, so a histogram with one bin per unit stays small.
	 */
	public static List<Tuple> createTuples(int rows, List<ColumnType> columns) throws ExecException {
		Random random = new Random(42);
		List<Tuple> tuples = new ArrayList<Tuple>();
		for (int i = 0; i < rows; i++) {
			Tuple row = tupleFactory.newTuple(columns.size());
			for (int j = 0; j < columns.size(); j++) {
				int number = random.nextInt(100);
				switch (columns.get(j)) {
				case Chararray:
					row.set(j, "value " + number);
					break;
				case Integer:
					row.set(j, number);
					break;
				case Double:
					row.set(j, number / 4.0);
					break;
				default:
					row.set(j, (long) number);
				}
			}
			tuples.add(row);
		}
		return tuples;
	}

	/** ({t1, t2, ...}): the input of Intermediate and Final. */
	public static Tuple combineTuplesIntoANewTuple(List<Tuple> tuples) {
		DataBag bag = bagFactory.newDefaultBag();
		for (Tuple t : tuples) {
			bag.add(t);
		}
		return tupleFactory.newTuple(bag);
	}

	/** ({t}): the input of Initial. */
	public static Tuple bagifyTheTuple(Tuple tuple) {
		return combineTuplesIntoANewTuple(Collections.singletonList(tuple));
	}
}
