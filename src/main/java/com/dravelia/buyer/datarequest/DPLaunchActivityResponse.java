/*
 * Reads the single "imgUrl" field from the launch result object into advUrl, which stays null when
 * the result is null or the hook was skipped.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.util.DPJsonHelper;

import org.json.JSONObject;

public class DPLaunchActivityResponse extends DPJsonOrXmlBaseResponse {

    private String advUrl;

    public DPLaunchActivityResponse(String data) {
        this(data, true);
    }

    public DPLaunchActivityResponse(String data, Boolean isJson) {
        super(data, isJson);
    }

    @Override
    public void parseJsonDataObject(JSONObject json) {
        super.parseJsonDataObject(json);
        if (json != null) {
            advUrl = DPJsonHelper.jsonToString(json,"imgUrl");
        }
    }

    public String getAdvUrl() {
        return advUrl;
    }

    public void setAdvUrl(String advUrl) {
        this.advUrl = advUrl;
    }
}
