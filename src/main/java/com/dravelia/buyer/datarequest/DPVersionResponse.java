/*
 * Parses a version-check response into the latest version, the Android download URL, a description
 * and an integer flag, each stored through its setter. When the data object is null, the fields
 * keep their Java defaults: null for the strings and 0 for flag.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.util.DPJsonHelper;

import org.json.JSONObject;

public class DPVersionResponse extends DPJsonOrXmlBaseResponse {

	private String lastVersion;
	private String downloadUrl_Android;
	private String description;
	private int flag;

	public String getDescription() {
	
		return description;
	}

	public void setDescription(String description) {
	
		this.description = description;
	}

	public int getFlag() {
	
		return flag;
	}

	public void setFlag(int flag) {
	
		this.flag = flag;
	}


	public DPVersionResponse(String responseData) {
		this(responseData, true);
	}

	public DPVersionResponse(String responseData, Boolean jsonOrXml) {
		super(responseData, jsonOrXml);
	}

	@Override
	public void parseJsonDataObject(JSONObject dataObject) {
		super.parseJsonDataObject(dataObject);
		if (dataObject != null) {
			this.setLastVersion(DPJsonHelper.jsonToString(dataObject,
					"lastVersion"));
			this.setDownloadUrl_Android(DPJsonHelper.jsonToString(dataObject,
					"downloadUrl"));
			this.setDescription(DPJsonHelper.jsonToString(dataObject,
					"description"));
			// Read as an int through jsonToInt.
			this.setFlag(DPJsonHelper.jsonToInt(dataObject, "flag"));
		}
	}

	public String getLastVersion() {

		return lastVersion;
	}

	public void setLastVersion(String lastVersion) {

		this.lastVersion = lastVersion;
	}

	public String getDownloadUrl_Android() {

		return downloadUrl_Android;
	}

	public void setDownloadUrl_Android(String downloadUrl_Android) {

		this.downloadUrl_Android = downloadUrl_Android;
	}
}
