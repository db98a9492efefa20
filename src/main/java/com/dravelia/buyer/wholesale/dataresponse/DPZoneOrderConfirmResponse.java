/*
 * Parses the order-confirm payload into one DPOrderModel: the order id from the top level, and the
 * receiver address, name, phone and address id from the nested "defaultAddress" object. order
 * stays null when json is null.
 */
package com.dravelia.buyer.wholesale.dataresponse;

import com.dravelia.buyer.datamodel.DPOrderModel;
import com.dravelia.buyer.datarequest.DPJsonOrXmlBaseResponse;
import com.dravelia.buyer.util.DPJsonHelper;

import org.json.JSONObject;

public class DPZoneOrderConfirmResponse extends DPJsonOrXmlBaseResponse {

	private DPOrderModel order;

	public DPOrderModel getOrder() {
		return order;
	}

	public void setOrder(DPOrderModel order) {
		this.order = order;
	}

	public DPZoneOrderConfirmResponse(String originalparameter) {
		this(originalparameter, true);
	}

	public DPZoneOrderConfirmResponse(String originalparameter, Boolean isJson) {
		super(originalparameter, isJson);
	}

	@Override
	public void parseJsonDataObject(JSONObject json) {
		super.parseJsonDataObject(json);

		if (null != json) {
			order = new DPOrderModel();
			order.setId(DPJsonHelper.jsonToString(json, "orderId"));
			// The receiver fields are read from this nested object, not from the top level.
			JSONObject jsonReceiver = DPJsonHelper.getSubObject(json, "defaultAddress");
			order.setReceiverAddress(DPJsonHelper.jsonToString(jsonReceiver, "address"));
			order.setReceiverName(DPJsonHelper.jsonToString(jsonReceiver, "name"));
			order.setReceiverTel(DPJsonHelper.jsonToString(jsonReceiver, "tel"));
			order.setReceiverId(DPJsonHelper.jsonToString(jsonReceiver, "addressId"));
		}

	}

}
