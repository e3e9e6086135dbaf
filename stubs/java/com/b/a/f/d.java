/*
 * Stand-in for the NoHttp HTTP library (com.yanzhenjie.nohttp), which no registry serves, under the
 * shipped names the pay library imports (com.b.a.*). This class stands for rest.Request<String>.
 */
package com.b.a.f;

import com.b.a.q;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request whose reply body is read as a String.
 */
public class d {

    private final String url;
    private final q method;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String body;
    private String contentType;

    public d(String url, q method) {
        this.url = url;
        this.method = method;
    }

    /**
     * setDefineRequestBodyForJson(String): the body is this JSON text.
     */
    public void d(String json) {
        body = json;
        contentType = "application/json; charset=utf-8";
    }

    /**
     * addHeader(String, String); a null value sends no header.
     */
    public void a(String key, String value) {
        if (value != null) {
            headers.put(key, value);
        }
    }

    public String getUrl() {
        return url;
    }

    public q getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }
}
