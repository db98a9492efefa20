/*
 * Reads the personal-center summary from the result object: user id, name, icon, per-state order
 * counts and an update time, all kept as strings. Parsing runs from the base constructor, so these
 * fields are filled when construction ends, and the setters only overwrite them afterwards.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.util.DPJsonHelper;

import org.json.JSONObject;

public class DPMyCenterIndexResponse extends DPJsonOrXmlBaseResponse {

	 /**
	  * None of these fields has an initializer. One would run after the base constructor and reset
	  * the value parsed there.
	  */
	 private String userId;

	    private String name;

	    private String icon;

	    /**
	     * Order counts are stored as the strings jsonToString returns, and no numeric conversion
	     * happens in this class, so callers must convert them.
	     */
	    private String waitPayOrderCount;

	    private String waitSendOrderCount;

	    private String waitReceiveOrderCount;

	    public String getWaitReceiveOrderCount() {
			return waitReceiveOrderCount;
		}

		public void setWaitReceiveOrderCount(String waitReceiveOrderCount) {
			this.waitReceiveOrderCount = waitReceiveOrderCount;
		}

	    private String finishOrderCount;

	    private String cancelOrderCount;

	    private String updateTime;

	    public DPMyCenterIndexResponse (String data) {
	        this(data , true);
	    }

	    public DPMyCenterIndexResponse (String data , Boolean isJson) {
	        super(data , isJson);
	    }


	    @Override
	    public void parseJsonDataObject(JSONObject json) {
	        super.parseJsonDataObject(json);

	        // No null check is made on json here, unlike the other responses. Every field is read
	        // directly through DPJsonHelper.jsonToString on the given object.
	        userId = DPJsonHelper.jsonToString(json , "userId");
	        name= DPJsonHelper.jsonToString(json , "name");
	        icon = DPJsonHelper.jsonToString(json , "icon");
	        waitPayOrderCount = DPJsonHelper.jsonToString(json , "waitPayOrderCount");
	        waitSendOrderCount = DPJsonHelper.jsonToString(json , "waitSendOrderCount");
	        // The key read is "waitRecCount", which differs from the field name, so a server value
	        // under "waitReceiveOrderCount" would not be picked up.
	        waitReceiveOrderCount = DPJsonHelper.jsonToString(json , "waitRecCount");
	        finishOrderCount = DPJsonHelper.jsonToString(json , "finishOrderCount");
	        cancelOrderCount = DPJsonHelper.jsonToString(json , "cancelOrderCount");
	        updateTime = DPJsonHelper.jsonToString(json , "updateTime");
	    }

	    public String getUserId() {
	        return userId;
	    }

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

	    public String getWaitPayOrderCount() {
	        return waitPayOrderCount;
	    }

	    public void setWaitPayOrderCount(String waitPayOrderCount) {
	        this.waitPayOrderCount = waitPayOrderCount;
	    }

	    public String getWaitSendOrderCount() {
	        return waitSendOrderCount;
	    }

	    public void setWaitSendOrderCount(String waitSendOrderCount) {
	        this.waitSendOrderCount = waitSendOrderCount;
	    }

	    public String getFinishOrderCount() {
	        return finishOrderCount;
	    }

	    public void setFinishOrderCount(String finishOrderCount) {
	        this.finishOrderCount = finishOrderCount;
	    }

	    public String getCancelOrderCount() {
	        return cancelOrderCount;
	    }

	    public void setCancelOrderCount(String cancelOrderCount) {
	        this.cancelOrderCount = cancelOrderCount;
	    }

	    public String getUpdateTime() {
	        return updateTime;
	    }

	    public void setUpdateTime(String updateTime) {
	        this.updateTime = updateTime;
	    }
}
