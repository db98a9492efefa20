package com.dravelia.buyer.wholesale.datamodel;

/**
 * Generic pair used for the colour list of a wholesale goods item.
 */
public class DPZoneKeyValueModel<k, v> {

	private k key;
	private v value;

	public DPZoneKeyValueModel(k key, v value) {
		this.key = key;
		this.value = value;
	}

	public k getKey() {
		return key;
	}

	public v getValue() {
		return value;
	}

	public void setValue(v value) {
		this.value = value;
	}

}
