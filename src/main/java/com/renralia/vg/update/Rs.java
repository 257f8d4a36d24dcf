/*
 * Holds one check's outcome: whether something was found, a code, the matched text and a state;
 * none() has false and nulls.
 */
package com.renralia.vg.update;

/**
 * The result of one launch-time check.
 */
class Rs {

	boolean detected;

	String code;

	String text;

	String state;

	Rs(boolean detected, String code, String text, String state) {
		this.detected = detected;
		this.code = code;
		this.text = text;
		this.state = state;
	}

	static Rs none() {
		return new Rs(false, null, null, null);
	}
}
