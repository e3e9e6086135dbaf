/*
 * Volley POST request that sends string fields and files as one multipart/form-data body built
 * with Apache HttpMime, then parses the JSON reply into a given type with the Gson from
 * BaseJsonRequest. getBody assembles the entity, records its Content-Type (which includes the
 * generated boundary) and writes out the bytes. getBodyContentType returns that recorded value, so
 * it is set only after getBody has run. Headers come from ApiParams with an empty
 * required-parameter list, and no part of the request is packed.
 */
package com.evledex.data.api.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.evledex.data.api.ApiParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultipartRequest<T> extends BaseJsonRequest<T> {

    private static final String TAG = "c";

    public interface Listener{
    }

    /**
     * Filled in by getBody; null until the body has been built.
     */
    private String contentType;
    private Response.Listener<T> listener;
    private ApiParams apiParams;
    private Map<String,String> params;
    /**
     * Maps a form field name to its files. Each file becomes its own part under that same field
     * name.
     */
    private Map<String,List<File>> fileParams;
    private Type responseType;

    private Listener callback;

    private MultipartRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener,
                            Map<String,String> params,Map<String,List<File>> fileParams,
                            ApiParams apiParams,Type responseType){
        super(Method.POST,url,errorListener);
        this.listener = listener;
        this.params = params;
        this.apiParams = apiParams;
        this.responseType = responseType;
        this.fileParams = fileParams;
        // 60 000 ms timeout, one retry and backoff multiplier 1.0, so the retry gets the same 60
        // 000 ms timeout.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(60000,1,1.0f);
        setRetryPolicy(retryPolicy);
    }

    public MultipartRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener,
                            Map<String,String> params,Map<String,List<File>> fileParams,
                            ApiParams apiParams,Type responseType,Listener callback){
        // Public entry point: delegates to the private constructor, then stores callback.
        this(url,listener,errorListener,params,fileParams,apiParams,responseType);
        this.callback = callback;
    }

    @Override
    protected final Response<T> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // No fallback charset is given here, so Volley's default (ISO-8859-1) applies when
            // Content-Type names none.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        try {
            // The body is not unpacked or checked for emptiness; it goes straight to Gson.
            return Response.success(buildGson().fromJson(parsed,
                    responseType), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public final byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try{
            Charset charset = Charset.forName("UTF-8");
            // STRICT mode with a null boundary lets MultipartEntity generate the boundary; text
            // parts are encoded as UTF-8.
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.STRICT,null,charset);
            if (params != null && !params.isEmpty()) {
                for (String key: params.keySet()){
                    entity.addPart(key,new StringBody(params.get(key),charset));
                }
            }
            if(fileParams != null && !fileParams.isEmpty()){
                for (String key: fileParams.keySet()){
                    List<File> files = fileParams.get(key);
                    if(files != null && !files.isEmpty()){
                        for (File file : files) {
                            // FileBody reads the file only when writeTo runs, so a missing or
                            // unreadable file shows up there as an IOException.
                            entity.addPart(key,new FileBody(file));
                        }
                    }
                }
            }
            // The Content-Type carries this entity's generated boundary and must be taken from
            // this same entity, or the parts could not be split apart.
            contentType = entity.getContentType().getValue();
            entity.writeTo(bos);
        }catch (UnsupportedEncodingException ex){
            ex.printStackTrace();
            // Encoding and I/O failures leave getBody as unchecked exceptions.
            throw new RuntimeException(ex);
        }catch (IOException e){
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return bos.toByteArray();
    }

    @Override
    public final String getBodyContentType() {
        return contentType;
    }

    @Override
    protected final void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Headers come straight from ApiParams with no required parameter values; getUrl is not
        // overridden here, so it is the plain URL.
        return apiParams.buildRequestParams(getUrl(), new String[0]);
    }

    @Override
    protected final Map<String, String> getParams() {
        return params;
    }

}
