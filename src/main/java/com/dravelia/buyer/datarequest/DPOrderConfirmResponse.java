/*
 * Reads an order confirmation reply into a DPOrderModel. The order id comes from the top level,
 * while the receiver's address, name, phone and address id come from the nested "defaultAddress"
 * object.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.datamodel.DPOrderModel;
import com.dravelia.buyer.util.DPJsonHelper;

import org.json.JSONObject;

public class DPOrderConfirmResponse extends DPJsonOrXmlBaseResponse {


  private DPOrderModel order;

  public DPOrderModel getOrder() {
    return order;
  }

  public void setOrder(DPOrderModel order) {
    this.order = order;
  }



  public DPOrderConfirmResponse(String content) {
    // A content-only construction is treated as JSON.
    this(content, true);
  }

  public DPOrderConfirmResponse(String content, Boolean isJson) {
    super(content, isJson);
  }

  public void parseJsonDataObject(JSONObject json) {
    super.parseJsonDataObject(json);
    if (json != null) {
      order = new DPOrderModel();
      order.setId(DPJsonHelper.jsonToString(json, "orderId"));
      // The receiver fields are taken only from this sub-object, so keys with the same names at
      // the top level are not read.
      JSONObject defaultAddress = DPJsonHelper.getSubObject(json, "defaultAddress");
      order.setReceiverAddress(DPJsonHelper.jsonToString(defaultAddress, "address"));
      order.setReceiverName(DPJsonHelper.jsonToString(defaultAddress, "name"));
      order.setReceiverTel(DPJsonHelper.jsonToString(defaultAddress, "tel"));
      order.setReceiverId(DPJsonHelper.jsonToString(defaultAddress, "addressId"));
    }
  }
}
