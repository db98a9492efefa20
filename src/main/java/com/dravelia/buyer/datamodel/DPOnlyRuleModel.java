/*
 * Pair of integer amounts, fullPrice and subPrice, reachable both as public fields and through
 * getters and setters.
 */
package com.dravelia.buyer.datamodel;

public class DPOnlyRuleModel {
	public int fullPrice;

	public int getFullPrice() {
		return fullPrice;
	}

	public void setFullPrice(int fullPrice) {
		this.fullPrice = fullPrice;
	}

	public int getSubPrice() {
		return subPrice;
	}

	public void setSubPrice(int subPrice) {
		this.subPrice = subPrice;
	}

	public int subPrice;
}
