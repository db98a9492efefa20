/*
 * Holds a user's profile fields as plain strings, with no parsing or validation.
 */
package com.dravelia.buyer.datamodel;

/**
 * 个人资料
 */
public class DPUserDataModel {

	private String userId;
	private String name;
	private String icon;
	private String sex;
	private String city;
	/**
	 * Kept as text in whatever format the caller supplies; no date parsing happens here.
	 */
	private String birthday;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

}
