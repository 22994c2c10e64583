/*
 * A reusable slot of a request queue: the queue fills its fields, and clear puts every one back to
 * its starting value so the same object can be refilled.
 */
package com.dranoto.xyol.j2me;

/**
 * One queued request: type 0 carries an act with five numbers and three strings, type 1 (act
 * 508) the battle's 20 fighter values. An actId of 0 marks an empty slot.
 */
final class RequestData {
	int type = 0;
	int actId = 0;
	int p1, p2, p3, p4, p5;
	/**
	 * The strings start as empty text, not null, and clear restores that, so readers can use them
	 * without a null check.
	 */
	String str1 = "", str2 = "", str3 = "";
	boolean urgent = false;
	int[] fighterData = null;
	int count = 0;

	final void clear() {
		type = 0;
		actId = 0;
		p1 = p2 = p3 = p4 = p5 = 0;
		str1 = str2 = str3 = "";
		urgent = false;
		fighterData = null;
		count = 0;
	}
}
