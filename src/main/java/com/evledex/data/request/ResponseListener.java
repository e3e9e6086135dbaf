package com.evledex.data.request;

import com.android.volley.VolleyError;

/**
 * Receives the decoded reply of a request, or the error that ended it. Both are called on the main
 * thread.
 */
public interface ResponseListener<T> {

    void onResponse(T response);

    void onErrorResponse(VolleyError error);
}
