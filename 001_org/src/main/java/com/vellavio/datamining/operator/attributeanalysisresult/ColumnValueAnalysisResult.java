/*
 * A mutable holder for one column's statistics, filled field by field through its setters and read
 * through its getters. Each statistic and its NA flag are separate fields, so whoever fills it
 * must set both: setting a value never clears its flag, and setting a flag never resets the value.
 */
package com.vellavio.datamining.operator.attributeanalysisresult;

/**
 * The statistics of one column, as read from a value-analysis tuple. A statistic whose NA flag is
 * set is not available for the column, such as the average of a text column.
 */
public class ColumnValueAnalysisResult {
	/**
	 * Every field starts at its Java default of 0 or 0.0, so a statistic that is never set reads
	 * as zero. Nothing marks it as missing unless its NA flag is set.
	 */
	private double avg;
	private long count;
	private long nullCount;
	private long emptyCount;
	private long zeroCount;
	private long positiveValueCount;
	private long negativeValueCount;
	private long uniqueValueCount;
	/**
	 * max and min are doubles, so the extremes of an integer column are held as doubles too.
	 */
	private double max;
	private double min;
	private double deviation;
	/**
	 * Each flag starts false, so a statistic counts as available until its setter is given true.
	 */
	private boolean avgNA;
	private boolean maxNA;
	private boolean minNA;
	private boolean deviationNA;
	private boolean zeroCountNA;
	private boolean positiveValueCountNA;
	private boolean negativeValueCountNA;
	private boolean uniqueValueCountNA;

	public double getAvg() {
		return avg;
	}

	/**
	 * No setter checks its argument: a negative count, a NaN, or a min above max is stored as
	 * given.
	 */
	public void setAvg(double avg) {
		this.avg = avg;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public long getNullCount() {
		return nullCount;
	}

	public void setNullCount(long nullCount) {
		this.nullCount = nullCount;
	}

	public long getEmptyCount() {
		return emptyCount;
	}

	public void setEmptyCount(long emptyCount) {
		this.emptyCount = emptyCount;
	}

	public void setZeroCount(long zeroCount) {
		this.zeroCount = zeroCount;
	}

	public long getPositiveValueCount() {
		return positiveValueCount;
	}

	public void setPositiveValueCount(long positiveValueCount) {
		this.positiveValueCount = positiveValueCount;
	}

	public long getNegativeValueCount() {
		return negativeValueCount;
	}

	public void setNegativeValueCount(long negativeValueCount) {
		this.negativeValueCount = negativeValueCount;
	}

	public long getUniqueValueCount() {
		return uniqueValueCount;
	}

	public void setUniqueValueCount(long uniqueValueCount) {
		this.uniqueValueCount = uniqueValueCount;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public double getMin() {
		return min;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public double getDeviation() {
		return deviation;
	}

	public void setDeviation(double deviation) {
		this.deviation = deviation;
	}

	/**
	 * Sets only the flag; the avg field keeps its value either way.
	 */
	public void setAvgNA(boolean avgNA) {
		this.avgNA = avgNA;
	}

	public void setMaxNA(boolean maxNA) {
		this.maxNA = maxNA;
	}

	public void setMinNA(boolean minNA) {
		this.minNA = minNA;
	}

	public void setDeviationNA(boolean deviationNA) {
		this.deviationNA = deviationNA;
	}

	public void setZeroCountNA(boolean zeroCountNA) {
		this.zeroCountNA = zeroCountNA;
	}

	public void setPositiveValueCountNA(boolean positiveValueCountNA) {
		this.positiveValueCountNA = positiveValueCountNA;
	}

	public void setNegativeValueCountNA(boolean negativeValueCountNA) {
		this.negativeValueCountNA = negativeValueCountNA;
	}

	public void setUniqueValueCountNA(boolean uniqueValueCountNA) {
		this.uniqueValueCountNA = uniqueValueCountNA;
	}
}
