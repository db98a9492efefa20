/*
 * Builds a DPNoticeDetailModel for one notice from a JSON reply. The id, title, image, publisher
 * and body are read as strings, and the publish date goes through the helper's date conversion.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.datamodel.DPNoticeDetailModel;
import com.dravelia.buyer.util.DPJsonHelper;

import org.json.JSONObject;

public class DPNoticeDetailResponse extends DPJsonOrXmlBaseResponse {
    private DPNoticeDetailModel noticeDetail;


    public DPNoticeDetailModel getNoticeDetail() {
        return noticeDetail;
    }

    public void setNoticeDetail(DPNoticeDetailModel noticeDetail) {
        this.noticeDetail = noticeDetail;
    }

    public DPNoticeDetailResponse(String content) {
        // A content-only construction is treated as JSON.
        this(content, true);
    }

    public DPNoticeDetailResponse(String content, Boolean isJson) {
        super(content, isJson);
    }


    @Override
    public void parseJsonDataObject(JSONObject json) {
        super.parseJsonDataObject(json);
        // With a null object the previous noticeDetail stays in place.
        if (json != null) {
            getNoticeDetail(json);
        }
    }

    /**
     * Stores the new model in noticeDetail and also returns it; parseJsonDataObject ignores the
     * return value and relies on the field.
     */
    private DPNoticeDetailModel getNoticeDetail(JSONObject Json) {
        noticeDetail = new DPNoticeDetailModel();
        noticeDetail.setNoticeId(DPJsonHelper.jsonToString(Json, "noticeId"));
        noticeDetail.setNoticeTitle(DPJsonHelper.jsonToString(Json, "noticeTitle"));
        noticeDetail.setPublishDate(DPJsonHelper.jsonToDate(Json, "publishDate"));
        noticeDetail.setImg(DPJsonHelper.jsonToString(Json, "img"));
        noticeDetail.setPublishUserName(DPJsonHelper.jsonToString(Json, "publishUserName"));
        noticeDetail.setContent(DPJsonHelper.jsonToString(Json, "content"));
        return noticeDetail;
    }
}
