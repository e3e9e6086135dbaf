/*
 * Volley request that packs its parameters into one transformed value and turns the JSON reply
 * back into a typed object. The constructor copies any POST query-string parameters into params,
 * then passes the form-encoded map through DatabaseUtil.encryptBody and stores the result under
 * the single "data" key that getParams returns as the body. For GET, getUrl does the same packing
 * on the query; for POST it drops the query. getHeaders builds header values from ApiParams and
 * packs them into HEAD. parseNetworkResponse runs the body through DatabaseUtil.decryptBody before
 * Gson parses it.
 */
package com.evledex.data.api.request;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.evledex.data.api.ApiParams;
import com.evledex.db.DatabaseUtil;
import com.evledex.util.JsonParser;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 对请求参数进行加密,并且将加密后的字符串放到请求头中的类
 */
public class EncryptedJsonRequest<T> extends BaseJsonRequest<T> {

    private static final String TAG = "b";

    private Response.Listener<T> listener;
    /**
     * Plain, unpacked parameters; for POST it also holds the URL query parameters merged in by the
     * constructor. getHeaders, getUrl, getOriginUrl and getCacheKey all read it.
     */
    private Map<String,String> params;
    /**
     * Single-entry map {"data": packed params}, built once in the constructor. It is null when
     * params is null or empty.
     */
    private Map<String,String> encryptedParams;
    private Type responseType;
    /**
     * Set to true in the constructor. It gates the packing in the constructor, getUrl, getHeaders
     * and getParams, and the unpacking in parseNetworkResponse.
     */
    private boolean encrypted;
    private ApiParams apiParams;

    public EncryptedJsonRequest(int method, String url,
                                Response.Listener<T> listener,
                                Response.ErrorListener errorListener,Map<String,String> params,ApiParams apiParams,
                                Type responseType) {
        super(method,url,errorListener);
        this.responseType = responseType;
        this.listener = listener;
        this.apiParams = apiParams;
        this.params = params;
        this.encrypted = true;
        if (encrypted) {
            // Only for POST, query parameters such as ?a=1&b=2 are copied into params so they end
            // up inside the packed body. This is needed because getUrl strips the query from POST
            // URLs.
            if (Method.POST == method) {
                Uri uri = Uri.parse(url);
                String query = uri.getQuery();
                if (!TextUtils.isEmpty(query)) {
                    //转换成map
                    if (this.params == null) {
                        // Created only when the caller passed null; a map the caller supplied is
                        // written into directly.
                        this.params = new HashMap<>();
                    }
                    Set<String> paramNames = uri.getQueryParameterNames();
                    for (String paramName : paramNames) {
                        String value = uri.getQueryParameter(paramName);
                        // A query key that is already in params overwrites the caller's value. For
                        // a repeated key, getQueryParameter gives only the first value.
                        this.params.put(paramName, value);
                    }
                }
            }
            // Must run after the merge above, or POST query parameters would be missing from the
            // packed body.
            encryptedParams = encryptParams();
        }
    }

    /**
     * Form-encodes params, e.g. {a:"x y"} becomes "a=x+y&" with the trailing & kept, in map
     * iteration order. It then passes the string through DatabaseUtil.encryptBody and wraps the
     * result as {"data": ...}. Returns null for null or empty params.
     */
    private Map<String,String> encryptParams(){
        if (params != null && !params.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    builder.append('=');
                    String value = entry.getValue();
                    // Null or empty values become "", so the entry is written as "key=" and a null
                    // never reaches URLEncoder.encode.
                    if (TextUtils.isEmpty(value)) value = "";
                    builder.append(URLEncoder.encode(value, "UTF-8"));
                    builder.append('&');
                }
            } catch (UnsupportedEncodingException uee) {
                // UTF-8 is a charset every Java runtime must support, so this only turns the
                // checked exception into an unchecked one.
                throw new RuntimeException("Encoding not supported: " + "UTF-8", uee);
            }

            String afterEncrypted = DatabaseUtil.encryptBody(builder.toString());
            Map<String,String> map = new HashMap<>();
            map.put("data",afterEncrypted);
            return map;
        }
        return null;
    }

    @Override
    protected final Response<T> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes with the charset named in Content-Type, or UTF-8 when none is named.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default charset.
            parsed = new String(response.data);
        }

        if (encrypted) {
            // Unpacking happens before the empty check, so a null or empty result from decryptBody
            // becomes a VolleyError instead of reaching Gson.
            parsed = DatabaseUtil.decryptBody(parsed);
        }
        if (TextUtils.isEmpty(parsed)) {
            return Response.error(new VolleyError("illegal response"));
        }
        try {
            // Parses into responseType and attaches cache metadata taken from the response's HTTP
            // headers. Malformed JSON becomes a ParseError.
            return Response.success(buildGson().fromJson(parsed,
                    responseType), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected final void deliverResponse(T response) {
        // With no listener the parsed result is simply dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public final void deliverError(VolleyError error) {
        super.deliverError(error);
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Looks up the URL's required parameter names in params and replaces each name with its
        // value. Missing or empty values become "", and values over 100 characters are cut, e.g. a
        // 150-character value keeps its first 100.
        String[] requiredParams = null;
        if (params != null && !params.isEmpty()) {
            // getUrl is the overridden one here, so a GET request is matched on the URL that
            // carries the data parameter, and a POST on the URL without its query.
            requiredParams = ApiParams.getRequiredParams(getUrl());
            if (requiredParams != null && requiredParams.length > 0) {
                String[] returnedParams = new String[requiredParams.length];
                String name;
                String value;
                for (int i = 0, len = returnedParams.length; i < len; i++) {
                    name = requiredParams[i];
                    value = params.get(name);
                    if (TextUtils.isEmpty(value)) value = "";
                    else if (value.length() > 100) value = value.substring(0, 100);
                    returnedParams[i] = value;
                }
                requiredParams = returnedParams;
            } else {
                // With no required names, null is passed to buildRequestParams, the same as when
                // params is empty.
                requiredParams = null;
            }
        }

        // From here on this local map shadows the params field.
        Map<String, String> params = apiParams.buildRequestParams(getUrl(), requiredParams);
        if (encrypted) {
            // All header entries are serialized to JSON and packed into one HEAD value.
            // user_statistics is also packed on its own and kept beside HEAD when that result is
            // non-empty.
            String afterEncrypted = DatabaseUtil.encryptBody(JsonParser.getInstance().toJson(params));
            String statistic = DatabaseUtil.encryptBody(params.get("user_statistics"));
            // Clearing must come after both packed values are computed, since it wipes the entries
            // they read.
            params.clear();
            params.put("HEAD", afterEncrypted);
            if (!TextUtils.isEmpty(statistic)) {
                params.put("user_statistics", statistic);
            }
        }
        // VERSION_CODE is added after the packing step, so it is sent unpacked in both branches.
        params.put("VERSION_CODE", apiParams.getVersionCode()+"");
        return params;
    }

    @Override
    protected final Map<String, String> getParams(){
        // Volley form-encodes this map as the body, so with encrypted set the body is only
        // data=<packed>.
        return encrypted?encryptedParams:params;
    }

    @Override
    public final String getUrl(){
        String url = super.getUrl();
        // For GET, params are appended as query parameters. The whole query, e.g. "a=1&b=2", is
        // then packed into a single data parameter. A URL left with no query is returned
        // unchanged.
        if(getMethod() == Method.GET){
            Uri.Builder builder = Uri.parse(url).buildUpon();
            if(params != null && !params.isEmpty()){
                for (String key : params.keySet()) {
                    builder.appendQueryParameter(key, params.get(key));
                }
            }
            String newUrl = builder.toString();
            if (encrypted) {
                Uri uri = Uri.parse(newUrl);
                String query = uri.getQuery();
                if (TextUtils.isEmpty(query)) return newUrl;
                Uri.Builder newBuilder = uri.buildUpon().clearQuery();
                String afterEncrypted = DatabaseUtil.encryptBody(query);
                newBuilder.appendQueryParameter("data", afterEncrypted);
                return newBuilder.toString();
            }
            return newUrl;
        }else{
            // For POST the query is dropped, because the constructor already moved it into params
            // and the packed body.
            if (encrypted) {
                Uri uri = Uri.parse(url);
                String query = uri.getQuery();
                if (TextUtils.isEmpty(query)) return url;
                return uri.buildUpon().clearQuery().toString();
            }
        }
        return url;
    }

    /**
     * 实际地址
     */
    @Override
    public final String getOriginUrl() {
        // Non-POST requests, or POSTs with no params, use Volley's original URL. Otherwise params
        // are appended to it without packing.
        if(getMethod() != Method.POST || params == null || params.isEmpty()){
            return super.getOriginUrl();
        }

        String url = super.getOriginUrl();
        Uri.Builder builder = Uri.parse(url).buildUpon();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            builder.appendQueryParameter(key, params.get(key));
        }
        return builder.toString();
    }

    /**
     * POST请求时返回带参数的未加密地址
     */
    @Override
    public final String getCacheKey() {
        // GET requests and POSTs with no params are keyed on the packed getUrl. Other POSTs are
        // keyed on super.getUrl() plus the unpacked params, so requests with different bodies get
        // different cache keys.
        if(getMethod() != Method.POST || params == null || params.isEmpty()){
            return getUrl();
        }
        String url = super.getUrl();
        Uri.Builder builder = Uri.parse(url).buildUpon();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            builder.appendQueryParameter(key, params.get(key));
        }
        return builder.toString();
    }

}
