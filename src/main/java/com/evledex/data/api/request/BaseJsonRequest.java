/*
 * Abstract Volley request base that gives its subclasses one shared way to build Gson. That Gson
 * uses a custom deserializer for ResourceDetailTO and writes null fields out instead of skipping
 * them.
 */
package com.evledex.data.api.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evledex.data.api.to.ResourceDetailTO;
import com.evledex.data.api.to.deserializer.ResourceDetailDeserializer;

/**
 * 单纯用来解决gson要针对ResourceDetailTO做特殊处理
 */
public abstract class BaseJsonRequest<T> extends Request<T>{

    public BaseJsonRequest(int method,String url,Response.ErrorListener listener){
        super(method,url,listener);
    }

    /**
     * Returns a new Gson on each call. Because the adapter is registered by type, it applies
     * wherever ResourceDetailTO appears, including nested fields.
     */
    protected static Gson buildGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(ResourceDetailTO.class,new ResourceDetailDeserializer());
        builder.serializeNulls();
        return builder.create();
    }

}
