/*
 * Generic key/value pair with two extra fields: an int colorSku and a numIsZero flag that starts
 * false. The constructor sets key and value, and every field can be replaced later.
 */
package com.dravelia.buyer.datamodel;

public class DPKeyValueModel<k, v> {
	private int colorSku;
	private boolean numIsZero =false;
	

	public DPKeyValueModel(k key, v value) {
		this.key = key;
		this.value = value;

	}

	public int getColorSku() {
		return colorSku;
	}

	public void setColorSku(int colorSku) {
		this.colorSku = colorSku;
	}

	public boolean isNumIsZero() {
		return numIsZero;
	}

	public void setNumIsZero(boolean numIsZero) {
		this.numIsZero = numIsZero;
	}

	/**
	 * Declared below the constructor that assigns them; field order does not matter in Java.
	 */
	private k key;
	private v value;

	public k getKey() {
		return key;
	}

	public void setKey(k key) {
		this.key = key;
	}

	public v getValue() {
		return value;
	}

	public void setValue(v value) {
		this.value = value;
	}

}
