/*
 * Builds and queues Volley requests for GET, PUT, DELETE and POST, adding JSON headers and an
 * optional token, and turns response bytes into strings or JSON objects. Each public request
 * method creates an anonymous JsonObjectRequest or StringRequest whose getHeaders, and in most
 * cases parseNetworkResponse, call back into this helper. It then hands the request to
 * addToRequestQueue with mVolleyTag and the caller's timeout. Except in the login and form POSTs,
 * parsing decodes bodies as UTF-8 and, for the PKG_BASE package with a stored res_domain, first
 * rewrites DEFAULT_DOMAIN in the text. cancelRequest uses the same tag, and failures while
 * building or queueing a request are only logged.
 */
package com.ralrano.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralrano.app.MPSApplication;
import com.ralrano.oem.controller.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends MPSApplication, from which addToRequestQueue and cancelPendingRequests are inherited;
 * each instance holds one request tag.
 */
public class VolleyRequestHelper  extends MPSApplication {
    /**
     * 对外日志Tag
     */
    private static final String TAG = "GikooHttpRequest";

    /**
     * Passed with every queued request and to cancelPendingRequests; it is null when the
     * one-argument constructor is used.
     */
    private String mVolleyTag;

    /**
     * Host text that response bodies may contain; the converters replace it with the stored
     * res_domain value when the package is PKG_BASE.
     */
    private static final String DEFAULT_DOMAIN = "iap-bucket.qiniudn.com";

    /**
     * The context argument is not stored; the helper starts with a null tag.
     */
    public VolleyRequestHelper(Context context) {
        setVolleyTag(null);
    }

    public VolleyRequestHelper(Context context, String volleyTag) {
        setVolleyTag(volleyTag);
    }

    /**
     * 设置Volley请求Tag
     *
     * @param volleyTag Volley请求Tag
     */
    public void setVolleyTag(String volleyTag) {
        mVolleyTag = volleyTag;
    }

    // 获取当前HTTP请求头
    private Map<String, String> getHttpHeader(boolean withToken) {
        // A new map is built on each call, so changes made to one request's headers do not carry
        // over to the next.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        // 如果Token不为空，那么添加token到头
        if (!GeneralTools.isEmpty(AppConfig.getToken()) && withToken) {
            headers.put("Authorization", "Token " +  AppConfig.getToken());
        }

        return headers;
    }

    /**
     * Decodes the raw body as UTF-8 and wraps it with cache metadata parsed from the response
     * headers. If decoding fails, resStr stays null and a successful null result is still
     * returned.
     */
    private Response<String> convertStringResponseEncode(NetworkResponse response){
        String resStr = null;
        try {
            resStr = new String(response.data , "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only the PKG_BASE package rewrites the domain; all three branches return the same kind
        // of success and differ only in whether the text was rewritten first.
        if(AppConfig.PKG_BASE.equals(AppConfig.getPackage())){
            String resDomain = Preferences.getString("res_domain", null);
            if(!TextUtils.isEmpty(resStr) && !TextUtils.isEmpty(resDomain)){
                // replaceAll reads DEFAULT_DOMAIN as a regular expression and resDomain as a
                // replacement pattern, and changes every occurrence in the body.
                resStr = resStr.replaceAll(DEFAULT_DOMAIN, resDomain);
                return Response.success(resStr,HttpHeaderParser.parseCacheHeaders(response));
            }else{
                return Response.success(resStr,HttpHeaderParser.parseCacheHeaders(response));
            }
        }else{
            return Response.success(resStr,HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * 解析数据为响应结果
     */
    private Response<JSONObject> convertJSONObjectResponseEncode(NetworkResponse response) {
        // Decodes and rewrites the body the same way as convertStringResponseEncode, then parses
        // the text into a JSONObject. A body that is not a JSON object, such as a JSON array or
        // plain text, yields Response.error with a ParseError, which Volley delivers to the error
        // listener instead of the success listener.
        JSONObject jsonResult = null;
        GeneralTools.dazhi("返回数据数据-----》convertJSONObjectResponseEncode");
        String resStr = null;
        try {
            resStr = new String(response.data , "UTF-8");
            GeneralTools.dazhi("返回数据数据-----》"+resStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //返回结果处理域名
        if(AppConfig.PKG_BASE.equals(AppConfig.getPackage())){
            String resDomain = Preferences.getString("res_domain", null);
            if(!TextUtils.isEmpty(resStr) && !TextUtils.isEmpty(resDomain)){
                // After a rewrite the text is parsed and returned here, so the fallback parse
                // below runs only when no rewrite was done.
                resStr = resStr.replaceAll(DEFAULT_DOMAIN, resDomain);
                try {
                    jsonResult = new JSONObject(resStr);
                } catch (JSONException e) {
                    return Response.error(new ParseError(e));
                }
                return Response.success(jsonResult,HttpHeaderParser.parseCacheHeaders(response));
            }
        }

        // Reached for other packages, or for PKG_BASE when the body or res_domain is empty.
        try {
            jsonResult = new JSONObject(resStr);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }

        return Response.success(jsonResult,HttpHeaderParser.parseCacheHeaders(response));
    }


    // Get方式请求，并获取到Json数据
    public void getJSONObject4Get(String url, int timeout,
                                  final boolean withToken, Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener) {
        try {
            // Turns the URL into bytes with the platform default charset and decodes them back as
            // UTF-8; where the default is UTF-8 the string comes back unchanged.
            url = new String(url.getBytes(), "UTF-8");
            // GET passes a null body and true as the last addToRequestQueue argument; the write
            // methods below pass false.
            addToRequestQueue(new JsonObjectRequest(Method.GET, url, null,
                    listener, errorListener) {
                @Override
                public Map<String, String> getHeaders()
                        throws AuthFailureError {
                    return getHttpHeader(withToken);
                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    return convertJSONObjectResponseEncode(response);
                }
            }, mVolleyTag, timeout, true);
        } catch (Exception e) {
            // Only logs, so the error listener is not told when a request cannot be built or
            // queued.
            printException(url, e);
        }
    }

    /**
     * 使用Get方式请求，并获取到String格式数据
     */
    public void getStringObject4Get(String url, int timeout,
                                  final boolean withToken, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        try {
            // Works like getJSONObject4Get but skips the URL round-trip and delivers the body as a
            // string after the domain rewrite.
            addToRequestQueue(new StringRequest(Method.GET, url,
                    listener, errorListener) {
                @Override
                public Map<String, String> getHeaders()
                        throws AuthFailureError {
                    return getHttpHeader(withToken);
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    return convertStringResponseEncode(response);
                }
            }, mVolleyTag, timeout, true);
        } catch (Exception e) {
            printException(url, e);
        }
    }

    //使用Put方式请求，并获取到Json数据
    public void getJSONObject4Put(String url, Map<String, ?> objParams,
                                  int timeout, final boolean withToken, Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener) {
        try {
            // The map becomes the JSON body, so values keep their JSON types; an entry with key n
            // and value 5 is sent as {"n":5}.
            addToRequestQueue(new JsonObjectRequest(Method.PUT, url,
                    new JSONObject(objParams), listener, errorListener) {

                @Override
                public Map<String, String> getHeaders()
                        throws AuthFailureError {
                    return getHttpHeader(withToken);
                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    return convertJSONObjectResponseEncode(response);
                }
            }, mVolleyTag, timeout, false);
        } catch (Exception e) {
            printException(url, e);
        }
    }


    // 通过DELETE方式请求，并获取到Json数据
    public void getJSONObject4Delete(String url, Map<String, ?> urlParams, int timeout,
                                       final boolean withToken,Response.Listener<JSONObject> listener,
                                        Response.ErrorListener errorListener) {
        try {
            // Volley's stack sends no body with DELETE, so the parameters go in the query.
            android.net.Uri.Builder withParams = android.net.Uri.parse(url).buildUpon();
            // Values go through String.valueOf, so a null value is sent as the text null; a base
            // URL ending in /items with entry id=5 becomes /items?id=5, with keys and values
            // percent-encoded by Uri.Builder.
            for (Map.Entry<String, ?> p : urlParams.entrySet()) withParams.appendQueryParameter(p.getKey(), String.valueOf(p.getValue()));
            // The same map is also serialized as the JSON request body.
            addToRequestQueue(new JsonObjectRequest(Method.DELETE, withParams.toString(),
                    new JSONObject(urlParams), listener, errorListener) {

                @Override
                public Map<String, String> getHeaders()
                        throws AuthFailureError {
                    return getHttpHeader(withToken);
                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    return convertJSONObjectResponseEncode(response);
                }
            }, mVolleyTag, timeout, false);
        } catch (Exception e) {
            printException(url, e);
        }
    }

    // 通过DELETE方式请求，并获取到String数据
    public void getString4Delete(String url, int timeout,
                                      final boolean withToken,Response.Listener<String> listener,
                                      Response.ErrorListener errorListener) {
        try {
            // No parameters are sent; only the URL identifies what to delete.
            addToRequestQueue(new StringRequest(Method.DELETE,url,
                    listener, errorListener) {
                @Override
                public Map<String, String> getHeaders()
                        throws AuthFailureError {
                    return getHttpHeader(withToken);
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    return convertStringResponseEncode(response);
                }
            }, mVolleyTag, timeout, false);
        } catch (Exception e) {
            printException(url, e);
        }
    }

    //使用POST方式提交 Json 数据，并获取到Json数据
    public void getJSONObject4PostWithJsonParam(String url, Map<String, ?> objParams,
                                          int timeout, final boolean withToken, Response.Listener<JSONObject> listener,
                                          Response.ErrorListener errorListener) {
        try {
            // Built before the request so it can be logged first; a failure here is caught below
            // and only logged.
            JSONObject obj = new JSONObject(objParams);
            GeneralTools.dazhi("POST JSON参数----》"+obj);
            addToRequestQueue(new JsonObjectRequest(Method.POST, url,
                    obj, listener, errorListener) {

                @Override
                public Map<String, String> getHeaders()
                        throws AuthFailureError {
                    return getHttpHeader(withToken);
                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    return convertJSONObjectResponseEncode(response);
                }
            }, mVolleyTag, timeout, false);
        } catch (Exception e) {
            printException(url, e);
        }
    }

    /**
     * 使用POST方式提交JSONArray参数
     *
     * @param url 请求URL
     * @param params JSONArray请求参数数据
     * @param timeout 超时时间
     * @param withToken 是否在请求头中携带Token
     * @param listener 回调监听器，返回Json格式数据
     */
    public void getJSONObject4PostWithBodyArray(String url, final JSONArray params, int timeout,
                                                final boolean withToken, Response.Listener<JSONObject> listener,
                                                Response.ErrorListener errorListener) {
        try {
            // getBody below replaces the body that the null argument would otherwise give.
            addToRequestQueue(new JsonObjectRequest(Method.POST, url,
                    null, listener, errorListener) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return getHttpHeader(withToken);
                }

                @Override
                public byte[] getBody() {
                    // The array's JSON text is converted to bytes with the platform default
                    // charset.
                    return params.toString().getBytes();
                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    return convertJSONObjectResponseEncode(response);
                }
            }, mVolleyTag, timeout, false);
        } catch (Exception e) {
            printException(url, e);
        }
    }


    //使用POST方式提交JsonString数据，并获取到Json数据
    public void getJSONObject4PostWithBodyJsonString(String url, final String params,
                                                     int timeout, final boolean withToken, Response.Listener<JSONObject> listener,
                                                     Response.ErrorListener errorListener) {
        try {
            // Logs the raw string at error level before queueing.
            Log.e("post参数", params);
            addToRequestQueue(new JsonObjectRequest(Method.POST, url,
                    null, listener, errorListener) {

                @Override
                public Map<String, String> getHeaders()
                        throws AuthFailureError {
                    return getHttpHeader(withToken);
                }

                @Override
                public byte[] getBody() {
                    // The string is sent exactly as given; nothing checks that it is valid JSON.
                    return params.getBytes();
                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    return convertJSONObjectResponseEncode(response);
                }
            }, mVolleyTag, timeout, false);
        } catch (Exception e) {
            printException(url, e);
        }
    }

    // 以表单方式提交登录信息，获取到Json数据
    public void doLoginForITValue(String url, final String userName,
                                 final String password, int timeout,
                                 Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
        try {
            // The response is parsed by JsonObjectRequest's own parseNetworkResponse, so no domain
            // rewrite happens, and no token header is sent.
            addToRequestQueue(new JsonObjectRequest(Method.POST, url, null,
                    listener, errorListener) {
                @Override
                public Map<String, String> getHeaders()
                        throws AuthFailureError {
                    // Replaces the JSON headers entirely with a form content type, because the
                    // body below is URL-encoded rather than JSON.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
                    return headers;
                }

                @Override
                public byte[] getBody() {
                    // With userName "a b&c" the body starts email=a+b%26c; String.valueOf turns a
                    // null name or password into the text null before encoding.
                    String body;
                    try {
                        // 表单值需要URL编码
                        body = "email=" + URLEncoder.encode(String.valueOf(userName), "UTF-8")
                                + "&passwd=" + URLEncoder.encode(String.valueOf(password), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // Reached only if UTF-8 is unsupported; the values are then joined without
                        // encoding.
                        body = "email="+ userName+"&passwd="+ password;
                    }
                    // URL-encoded text is pure ASCII, so the default charset does not change these
                    // bytes.
                    return body.getBytes();
                }
            }, mVolleyTag, timeout, false);
        } catch (Exception e) {
            printException(url, e);
        }
    }

    /**
     * 使用POST直接提交参数数据，并获取字符串数据
     *
     * @param url 请求URL
     * @param formParams 表单参数
     * @param timeout 超时时间
     * @param withToken 是否在请求头中携带Token
     * @param listener 正常请求回调
     * @param errorListener 异常错误回调
     */
    public void getString4PostWithForm(String url, final Map<String,String> formParams,
                                       int timeout, final boolean withToken, Response.Listener<String> listener,
                                       Response.ErrorListener errorListener) {
        try {
            // Uses StringRequest's default parsing, so the string response gets no domain rewrite.
            addToRequestQueue(new StringRequest(Method.POST, url,
                    listener, errorListener) {

                @Override
                public Map<String, String> getHeaders()
                        throws AuthFailureError {
                    // Copies the parent's headers into a new HashMap so the token can be added. No
                    // JSON Content-Type is set here, so Volley's default form content type stays
                    // in effect.
                    Map<String, String> headers =  new HashMap<String, String>(super.getHeaders());
                    if (!GeneralTools.isEmpty(AppConfig.getToken()) && withToken) {
                        headers.put("Authorization", "Token " +  AppConfig.getToken());
                    }
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError
                {
                    // Volley URL-encodes this map into the POST body using the request's params
                    // encoding; a null or empty map sends no body.
                    return formParams;
                }
            }, mVolleyTag, timeout, false);
        } catch (Exception e) {
            printException(url, e);
        }
    }

    // 取消请求
    public void cancelRequest() {
        // Cancels by the current mVolleyTag, so calling setVolleyTag after queueing changes which
        // requests this targets.
        cancelPendingRequests(mVolleyTag);
    }

    // 输出异常日志信息
    private void printException(String url, Exception ex) {
        // Logs only the URL and the exception's toString, without a stack trace.
        Log.e(TAG, "[" + url + "] request exception:" + ex.toString());
    }
}
