/*
 * Holds how call logs are kept: a policy that defaults to keeping them forever, plus a unit and an
 * amount.
 */
package com.pa.calllog.tracker.model;

public class RetentionSettings {
	private RetentionPolicy policy = RetentionPolicy.KEEP_FOREVER;

	/**
	 * unit stays null until it is set, while value starts at zero.
	 */
	private RetentionUnit unit;
	private int value = 0;

	public RetentionPolicy getPolicy() {
		return policy;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setUnit(RetentionUnit unit) {
		this.unit = unit;
	}

	public void setPolicy(RetentionPolicy policy) {
		this.policy = policy;
	}

	public RetentionUnit getUnit() {
		return unit;
	}

	public int getValue() {
		return value;
	}

	public enum RetentionUnit {DAYS, LOGS}

	public enum RetentionPolicy {KEEP_FOREVER, DELETE_OLD}
}
