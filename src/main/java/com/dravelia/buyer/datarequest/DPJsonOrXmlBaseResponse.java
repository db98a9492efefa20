/*
 * Base class for responses that parse their payload in the constructor. StringToObject chooses
 * JSON or XML, and jsonToObject reads the common envelope fields, then passes the "result" object
 * to parseJsonDataObject, the hook subclasses override. Because the hook runs from the superclass
 * constructor, subclass fields must not carry initializers, or those would overwrite the parsed
 * values afterwards.
 */
package com.dravelia.buyer.datarequest;

import android.util.Log;

import com.dravelia.buyer.util.DPJsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析Json或Xml基类，对于数据的解析子类需要继承此类，并重载parseJsonDataObject(JSONObject json)方法实现解析具体逻辑
 *
 */
public class DPJsonOrXmlBaseResponse extends DPBaseResponse {

    /**
     * Tag 类名
     */
    private static final String TAG = DPJsonOrXmlBaseResponse.class.getSimpleName();

    /**
     * 判断返回结果是不是json
     */
    protected boolean isJson = true;

    /**
     * 无参构造函数，初始化对象
     */
    public DPJsonOrXmlBaseResponse() {
    }

    /**
     * 判断对象是不是json，是的话直接初始化对象,不是json会默认按xml处理
     *
     * @param data 待解析的数据
     */
    public DPJsonOrXmlBaseResponse(String data, boolean isJson) {
        this.isJson = isJson;
        // Parsing happens here, before any subclass constructor body runs.
        StringToObject(data);
    }

    /**
     * 直接构造对象
     *
     * @param data 待解析的数据
     */
    public DPJsonOrXmlBaseResponse(String data) {
        this(data, true);
    }

    /**
     * 重写StringToObject方法，声明对象
     */
    @Override
    public void StringToObject(String data) {
        if (isJson) {
            jsonToObject(data);
        } else {
            XmlToObject(data);
        }
    }

    /**
     * 解析json数据
     */
    public void jsonToObject(String data) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            // On malformed text nothing is set and the hook is not called.
            return;
        }
        status = DPJsonHelper.jsonToString(jsonObject, "status");
        code = DPJsonHelper.jsonToInt(jsonObject, "code");
        message = DPJsonHelper.jsonToString(jsonObject, "message");
        result = DPJsonHelper.getSubObject(jsonObject, "result");
        // A status of "error" skips the hook, leaving subclass data unset, although code and
        // message are still filled.
        if (!status.equals("error")) {
            parseJsonDataObject((JSONObject) result);
        }
    }

    /**
     * 解析result字段
     */
    public void parseJsonDataObject(JSONObject json) {
    }

    /**
     * 解析Xml数据
     */
    public void XmlToObject(String data) {
    }

}
