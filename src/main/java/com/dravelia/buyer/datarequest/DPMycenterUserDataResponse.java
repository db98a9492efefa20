/*
 * Reads the user profile fields (icon, birthday, city, name, sex, userId) from a JSON reply into a
 * DPUserDataModel, after the base class parses the same object.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.datamodel.DPUserDataModel;
import com.dravelia.buyer.util.DPJsonHelper;

import org.json.JSONObject;

public class DPMycenterUserDataResponse extends DPJsonOrXmlBaseResponse {

  private DPUserDataModel userDataModel;



  public DPMycenterUserDataResponse(String content) {
    // A content-only construction is treated as JSON.
    this(content, true);
  }

  public DPUserDataModel getUserDataModel() {
    return userDataModel;
  }

  public void setUserDataModel(DPUserDataModel userDataModel) {
    this.userDataModel = userDataModel;
  }

  public DPMycenterUserDataResponse(String content, Boolean isJson) {
    super(content, isJson);
  }

  public void parseJsonDataObject(JSONObject json) {
    super.parseJsonDataObject(json);
    // A null object leaves userDataModel untouched instead of clearing it; otherwise each parse
    // builds a fresh model.
    if (json != null) {
      userDataModel = new DPUserDataModel();
      userDataModel.setIcon(DPJsonHelper.jsonToString(json, "icon"));
      userDataModel.setBirthday(DPJsonHelper.jsonToString(json, "birthday"));
      userDataModel.setCity(DPJsonHelper.jsonToString(json, "city"));
      userDataModel.setName(DPJsonHelper.jsonToString(json, "name"));
      userDataModel.setSex(DPJsonHelper.jsonToString(json, "sex"));
      userDataModel.setUserId(DPJsonHelper.jsonToString(json, "userId"));
    }

  }
}
