package com.evledex.data.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.ApiParams;
import com.evledex.data.api.request.EncryptedJsonRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A POST to one API URL whose reply is decoded into T (a Class or a Gson TypeToken type) and handed
 * to every listener added. Each load sends a new EncryptedJsonRequest through the Volley queue that
 * ApiParams holds: params go out encrypted in the body, the common params in the HEAD header.
 */
public class TypedRequest<T> {

    protected final Context context;
    protected final String url;
    protected final Type type;
    protected Map<String, String> params;
    /**
     * How often Volley sends the request again after a timeout; below 0 Volley's default applies.
     */
    private final int maxRetries;
    private final List<ResponseListener<T>> listeners = new ArrayList<>();
    private Request<T> request;

    public TypedRequest(Context context, String url, Map<String, String> params, Type type) {
        this(context, url, params, type, -1);
    }

    /**
     * maxRetries is how often the request is sent again after a timeout. Callers pass 0 for
     * requests that must not reach the server twice: logins, SMS and e-mail codes, payments and
     * claims.
     */
    public TypedRequest(Context context, String url, Map<String, String> params, Type type,
                        byte maxRetries) {
        this(context, url, params, type, (int) maxRetries);
    }

    private TypedRequest(Context context, String url, Map<String, String> params, Type type,
                         int maxRetries) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.params = params;
        this.type = type;
        this.maxRetries = maxRetries;
    }

    /**
     * Adds a listener for the replies of every later load. Its type is not checked against T.
     */
    @SuppressWarnings("unchecked")
    public void addListener(ResponseListener<?> listener) {
        if (listener != null) {
            listeners.add((ResponseListener<T>) listener);
        }
    }

    /**
     * Makes this the only listener.
     */
    public void setResponseListener(ResponseListener<?> listener) {
        listeners.clear();
        addListener(listener);
    }

    /**
     * Sends the request with the current params. A request of this object still on its way is
     * cancelled first, so listeners only get the reply to the last load.
     */
    public void load() {
        cancel();
        ApiParams apiParams = ApiConfig.getInstance(context).getParams();
        // The request gets its own copy: for a POST it adds the URL's query params to the map.
        Map<String, String> sent = params == null ? null : new HashMap<>(params);
        Request<T> newRequest = createRequest(apiParams, sent, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                request = null;
                for (ResponseListener<T> listener : new ArrayList<>(listeners)) {
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                request = null;
                for (ResponseListener<T> listener : new ArrayList<>(listeners)) {
                    listener.onErrorResponse(error);
                }
            }
        });
        if (maxRetries >= 0) {
            newRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                    maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        request = newRequest;
        apiParams.getVolleyQueue().add(newRequest);
    }

    /**
     * Same as load.
     */
    public void execute() {
        load();
    }

    /**
     * Sends the request again.
     */
    public void reload() {
        load();
    }

    /**
     * Drops the request on its way, if any; its listeners hear nothing of it.
     */
    public void cancel() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    /**
     * True from load until the reply or error has been delivered or the request is cancelled.
     */
    public boolean isLoading() {
        return request != null;
    }

    /**
     * The Volley request one load sends.
     */
    protected Request<T> createRequest(ApiParams apiParams, Map<String, String> params,
                                       Response.Listener<T> listener,
                                       Response.ErrorListener errorListener) {
        return new EncryptedJsonRequest<>(Request.Method.POST, url, listener, errorListener, params,
                apiParams, type);
    }
}
