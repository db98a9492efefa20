/*
 * Turns the "expressInfo" array of a JSON reply into a list of DPExpressModel entries, each
 * holding an id, name, number and phone as strings. Parsing runs in parseJsonDataObject after the
 * base class has handled the same object. The list can also be supplied directly through the
 * constructor or the setter.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.datamodel.DPExpressModel;
import com.dravelia.buyer.util.DPJsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPMycenterExpressInfoResponse extends DPJsonOrXmlBaseResponse {
  /**
   * Null until it is parsed or set; each parse replaces it with a new list, which stays empty when
   * the JSON or its array is absent.
   */
  private ArrayList<DPExpressModel> expressInfos;


  public ArrayList<DPExpressModel> getExpressInfos() {
    return expressInfos;
  }

  public void setExpressInfos(ArrayList<DPExpressModel> expressInfos) {
    this.expressInfos = expressInfos;
  }


  public DPMycenterExpressInfoResponse() {}

  public DPMycenterExpressInfoResponse(String content, boolean isJson) {
    super(content, isJson);
  }

  public DPMycenterExpressInfoResponse(String content) {
    super(content);
  }



  public DPMycenterExpressInfoResponse(ArrayList<DPExpressModel> expressInfos) {
    super();
    this.expressInfos = expressInfos;
  }


  public void parseJsonDataObject(JSONObject json) {
    super.parseJsonDataObject(json);
    expressInfos = new ArrayList<DPExpressModel>();
    if (json != null) {
      JSONArray jsonArray = DPJsonHelper.getSubArrayObject(json, "expressInfo");
      if (jsonArray != null) {
        // One try covers the whole loop, so an element that fails at index i ends parsing and
        // keeps only the entries read before it.
        try {
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json1 = jsonArray.getJSONObject(i);
            DPExpressModel expressInfo = new DPExpressModel();
            expressInfo.setExpressId(DPJsonHelper.jsonToString(json1, "expressId"));
            expressInfo.setExpressName(DPJsonHelper.jsonToString(json1, "expressName"));
            expressInfo.setExpressNo(DPJsonHelper.jsonToString(json1, "expressNo"));
            expressInfo.setExpressTel(DPJsonHelper.jsonToString(json1, "expressTel"));
            expressInfos.add(expressInfo);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
