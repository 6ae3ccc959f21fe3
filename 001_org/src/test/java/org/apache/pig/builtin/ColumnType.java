package org.apache.pig.builtin;

/**
 * The Pig types of the generated test columns.
 */
public enum ColumnType {
	Chararray, Integer, Double, Long
}
