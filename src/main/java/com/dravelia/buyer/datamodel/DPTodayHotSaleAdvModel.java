/*
 * Mutable holder for four strings describing one recommendation entry, exposed through plain
 * getters and setters with no validation, defaults or derived values.
 */
package com.dravelia.buyer.datamodel;

public class DPTodayHotSaleAdvModel
{
/*
todayHotSaleAdvName	            今日热卖推荐品牌名称	String
todayHotSaleAdvContent	        今日热卖推荐内容	     String
todayHotSaleAdvType	            今日热卖推荐类型	     String
todayHotSaleAdvURL	            今日热卖链接地址	     String
*/
    private String todayHotSaleAdvName;
    /**
     * All four fields start null until their setters run, and the type is free text here rather
     * than an enum.
     */
    private String todayHotSaleAdvContent;
    private String todayHotSaleAdvType;
    /**
     * The link is stored as an unparsed string, so any format check falls to whoever opens it.
     */
    private String todayHotSaleAdvURL;

    public String getTodayHotSaleAdvName() {
        return todayHotSaleAdvName;
    }

    public void setTodayHotSaleAdvName(String todayHotSaleAdvName) {
        this.todayHotSaleAdvName = todayHotSaleAdvName;
    }

    public String getTodayHotSaleAdvContent() {
        return todayHotSaleAdvContent;
    }

    public void setTodayHotSaleAdvContent(String todayHotSaleAdvContent) {
        this.todayHotSaleAdvContent = todayHotSaleAdvContent;
    }

    public String getTodayHotSaleAdvType() {
        return todayHotSaleAdvType;
    }

    public void setTodayHotSaleAdvType(String todayHotSaleAdvType) {
        this.todayHotSaleAdvType = todayHotSaleAdvType;
    }

    public String getTodayHotSaleAdvURL() {
        return todayHotSaleAdvURL;
    }

    public void setTodayHotSaleAdvURL(String todayHotSaleAdvURL) {
        this.todayHotSaleAdvURL = todayHotSaleAdvURL;
    }
}
