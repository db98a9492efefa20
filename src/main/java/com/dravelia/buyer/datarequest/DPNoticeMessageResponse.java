/*
 * Parses a notice list reply into the "updateTime" string and the "notice" array, mapping each
 * element through getNoticeMessage to a DPNoticeMessageModel. The base class parses the same
 * object first.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.datamodel.DPNoticeMessageModel;
import com.dravelia.buyer.util.DPJsonHelper;
import com.dravelia.buyer.util.DPLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*消息列表*/
public class DPNoticeMessageResponse extends DPJsonOrXmlBaseResponse {
    private static final String TAG = DPNoticeMessageResponse.class.getSimpleName();
    /**
     * Kept exactly as the string from the reply; it is not converted to a date here.
     */
    private String updateTime;
    private ArrayList<DPNoticeMessageModel> noticeMessages;

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public ArrayList<DPNoticeMessageModel> getNoticeMessages() {
        return noticeMessages;
    }

    public void setNoticeMessages(ArrayList<DPNoticeMessageModel> noticeMessages) {
        this.noticeMessages = noticeMessages;
    }

    public DPNoticeMessageResponse(String content) {
        this(content, true);
    }

    public DPNoticeMessageResponse(String content, Boolean isJson) {
        super(content, isJson);
    }


    @Override
    public void parseJsonDataObject(JSONObject json) {
        super.parseJsonDataObject(json);
        // A null object leaves both updateTime and noticeMessages as they were; otherwise the list
        // is always replaced, and it stays empty when "notice" is missing.
        if (json != null) {
            updateTime = DPJsonHelper.jsonToString(json, "updateTime");
            JSONArray noticesArray = DPJsonHelper.getSubArrayObject(json, "notice");
            noticeMessages = new ArrayList<DPNoticeMessageModel>();
            if (noticesArray != null) {
                for (int i = 0; i < noticesArray.length(); i++) {
                    // The try sits inside the loop, so an element that cannot be read as an object
                    // is logged and skipped while later elements are still read. For elements [ok,
                    // bad, ok] the list ends with two entries.
                    try {
                        noticeMessages.add(getNoticeMessage(noticesArray.getJSONObject(i)));
                    } catch (JSONException e) {
                        DPLog.e(TAG, e.toString());
                    }
                }
            }
        }
    }

    private DPNoticeMessageModel getNoticeMessage(JSONObject noticeMessageJson) {
        DPNoticeMessageModel noticeMessage = new DPNoticeMessageModel();
        noticeMessage.setNoticeId(DPJsonHelper.jsonToString(noticeMessageJson, "noticeId"));
        // Both the notice id and the generic id are filled from the same "noticeId" key.
        noticeMessage.setId(DPJsonHelper.jsonToString(noticeMessageJson, "noticeId"));
        noticeMessage.setNoticeTitle(DPJsonHelper.jsonToString(noticeMessageJson, "noticeTitle"));
        // The parsed Date is stored as epoch milliseconds.
        noticeMessage.setPublishDate(DPJsonHelper.jsonToDate(noticeMessageJson, "publishDate").getTime());
        noticeMessage.setImg(DPJsonHelper.jsonToString(noticeMessageJson, "img"));
        return noticeMessage;
    }
}
