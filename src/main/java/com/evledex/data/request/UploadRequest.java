package com.evledex.data.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.evledex.data.api.ApiParams;
import com.evledex.data.api.request.MultipartRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A multipart POST of string params and files (MultipartRequest): nothing is encrypted, the common
 * params go out as plain headers, and the reply is plain JSON decoded into T.
 */
public class UploadRequest<T> extends TypedRequest<T> {

    private final Map<String, List<File>> files = new HashMap<>();

    public UploadRequest(Context context, String url, Map<String, String> params, Class<T> type) {
        super(context, url, params, type);
    }

    /**
     * Adds a file part under name; several files may share one name.
     */
    public void addFile(String name, File file) {
        List<File> list = files.get(name);
        if (list == null) {
            list = new ArrayList<>();
            files.put(name, list);
        }
        list.add(file);
    }

    @Override
    protected Request<T> createRequest(ApiParams apiParams, Map<String, String> params,
                                       Response.Listener<T> listener,
                                       Response.ErrorListener errorListener) {
        return new MultipartRequest<>(url, listener, errorListener, params, files, apiParams, type,
                null);
    }
}
