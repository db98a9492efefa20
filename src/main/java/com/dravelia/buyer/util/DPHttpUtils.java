/*
 * Builds signed form-parameter requests, posts them through FinalHttp and offers two connectivity
 * checks. The params are flattened into key=value strings and appKey and fmt are added. An MD5
 * sign over the sorted pairs plus the app secret is then put back into the params before posting.
 * Every target URL passes through host, so a dravelia.api system property can redirect requests to
 * another server while keeping the path.
 */
package com.dravelia.buyer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.finaltool.http.FinalHttp;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;

public class DPHttpUtils {
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";
  protected final static String URL="http://api1.market.example/router/rest.do";
    protected final static String FileURL = "http://api1.market.example/router/restWithFile.do";
    protected final static String ALIPAYREQUEST = "http://api1.market.example/payCallback/ali.do";
    public static final String XML = "xml";
    public static final String JSON = "json";
    private static final String TAG = DPHttpUtils.class.getSimpleName();

    /**
     * 服务器地址：设置了系统属性dravelia.api(如 http://127.0.0.1:8080)时，用它替换url的协议和主机部分
     */
    protected static String host(String url) {
        String api = System.getProperty("dravelia.api");
        if (api == null || api.trim().length() == 0) {
            return url;
        }
        api = api.trim();
        if (api.endsWith("/")) {
            api = api.substring(0, api.length() - 1);
        }
        // Keeps the url from the first '/' after the scheme separator onward, so for URL the part
        // /router/rest.do is appended to the property; the trailing slash stripped above avoids a
        // double slash. The url must contain :// followed by a '/', or indexOf yields -1 and
        // substring throws.
        return api + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }


    public static void getResponseContent(String responseType, AjaxParams ajaxParams, AjaxCallBack<String> mCallBack) {
        ArrayList<String> array = ajaxParamsToArray(ajaxParams);
        getResponseContent(array, responseType, ajaxParams, mCallBack);
    }

    public static void getResponseContent(ArrayList<String> array, String responseType, AjaxParams ajaxParams, AjaxCallBack<String> mCallBack) {
        // Signing runs only with a non-null list. An exact xml type or any type ending in json is
        // signed, any other type posts the params unsigned, and a null type throws here.
        if (array != null) {
            if (responseType.equals(XML)) {
                ajaxParams = getSortAjarParams(array, ajaxParams, XML);
            } else if (responseType.endsWith(JSON)) {
                ajaxParams = getSortAjarParams(array, ajaxParams, JSON);
            }
        }

        if (ajaxParams != null) {
            Log.d(TAG, "ajaxParam=" + ajaxParams.getParamString());
            Log.d(TAG, "ajaxParam String=" + ajaxParams.toString());
        }

        FinalHttp finalHttp = new FinalHttp();
        // This overload uses three retries and a 12000 timeout, against 8000 in the overload that
        // can target the file URL.
        finalHttp.configRequestExecutionRetryCount(3);
        finalHttp.configTimeout(12000);
        finalHttp.post(host(URL),
                null, ajaxParams, null, mCallBack);

    }

    public static void getResponseContent(ArrayList<String> array, String responseType, AjaxParams ajaxParams, AjaxCallBack<String> mCallBack, boolean isTrue) {
        if (array != null) {
            if (responseType.equals(XML)) {
                ajaxParams = getSortAjarParams(array, ajaxParams, XML);
            } else if (responseType.endsWith(JSON)) {
                ajaxParams = getSortAjarParams(array, ajaxParams, JSON);
            }
        }
        if (ajaxParams != null) {
            Log.d(TAG, ajaxParams.getParamString());
        }
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configRequestExecutionRetryCount(3);
        finalHttp.configTimeout(8000);
        // True posts to the plain endpoint, false to the file-upload endpoint.
        if (isTrue) {
            finalHttp.post(host(URL),
                    null, ajaxParams, null, mCallBack);
        } else {
            finalHttp.post(host(FileURL),
                    null, ajaxParams, null, mCallBack);
        }
    }

    public static AjaxParams getSortAjarParams(ArrayList<String> arrayMD5, AjaxParams ajaxParams, String reponseType) {
        // Adds appKey and fmt to the caller's own list before sorting, so signing the same list
        // twice would hold both pairs twice. Sorting compares whole key=value strings in natural
        // String order: [b=2, a=1] with fmt=json becomes a=1&appKey=<key>&b=2&fmt=json before the
        // secret is appended.
        arrayMD5.add("appKey=" + APP_KEY);
        arrayMD5.add("fmt=" + reponseType);
        String signint = "";
        Collections.sort(arrayMD5);
        String signType = "";
        // sign = MD5 of the sorted params joined by '&', followed by the app secret
        for (String string : arrayMD5) {
            if (signType.equals("")) {
                signType = signType + string;
            } else {
                signType = signType + "&" + string;
            }
        }
        signType = signType + APP_SECRET;

        signint = signType;

        signint = MD5(signint);
        // The sign is still computed when params is null, but nothing is attached and null is
        // returned.
        if (ajaxParams != null) {
            	
            ajaxParams.put("appKey", APP_KEY);
            ajaxParams.put("fmt", reponseType);
            ajaxParams.put("sign", signint);

        }
        return ajaxParams;
    }


    public final static String MD5(String s) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] strTemp = s.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // byte0 >>> 4 promotes the byte to a sign-extended int, so the & 0xf mask is what
                // leaves only the high nibble. Byte -93 (0xA3) yields 'a' then '3', and the
                // 16-byte digest becomes 32 lowercase hex characters.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ArrayList<String> ajaxParamsToArray(AjaxParams ajaxParams) {
        ArrayList<String> arrayList = new ArrayList<String>();
        ajaxParams.toString();
        // Each '&'-separated piece of the params' toString becomes one list entry, unparsed.
        String[] arrStr = ajaxParams.toString().split("&");
        if (arrStr == null || arrStr.length < 1) {
            return arrayList;
        }
        for (String param : arrStr) {
            arrayList.add(param);
        }
        return arrayList;
    }

    public static boolean isNet(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            }
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            // True only for an active network that is both connected and in the CONNECTED state; a
            // missing service, no active network or any exception gives false.
            if (info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }

        } catch (Exception e) {
            return false;
        }
        return false;
    }


    public static boolean isWIFI(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            // Network type 0 is the mobile type. Returns false when it is connected, true for any
            // other available active network, and false when none is available; no exception is
            // caught here.
            NetworkInfo mobile = connManager.getNetworkInfo(0);
            if (mobile != null && NetworkInfo.State.CONNECTED == mobile.getState()) {
                Log.d(TAG, "当前连接网络MOBILE网络");
                return false;
            }
            return true;
        }
        return false;
    }

}
