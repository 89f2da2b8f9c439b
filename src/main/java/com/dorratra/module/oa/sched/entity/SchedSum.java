/*
 * Plain holder for one day's schedule count; the setters store values as given, without checking
 * the date's format.
 */
package com.dorratra.module.oa.sched.entity;

/**
 * Number of schedules on one date, as stored in the SchedSum table.
 */
public class SchedSum {
	/** yyyy-MM-dd */
	private String date;
	private int sum;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getSum() {
		return sum;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}
}
