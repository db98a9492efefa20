/*
 * Holds one promotion with its name, start and end times and a list of discount rules. Only the
 * rule list has a getter; the name and the two times are set but cannot be read back through this
 * class.
 */
package com.dravelia.buyer.datamodel;

import java.util.ArrayList;

/**
 * 活动规则：活动名称、起止时间和满减规则列表
 */
public class DPActivityRuleModel {

	private String name;//活动名称
	private String startTime;//开始时间
	private String endTime;//结束时间
	private ArrayList<DPOnlyRuleModel> discounts;//满减规则

	public void setName(String name) {
		this.name = name;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public ArrayList<DPOnlyRuleModel> getDiscounts() {
		return discounts;
	}

	public void setDiscounts(ArrayList<DPOnlyRuleModel> discounts) {
		this.discounts = discounts;
	}

}
