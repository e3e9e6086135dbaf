/*
 * Stand-in for the NoHttp HTTP library (com.yanzhenjie.nohttp), which no registry serves, under the
 * shipped names the pay library imports (com.b.a.*). This class stands for URLConnectionNetworkExecutor.
 */
package com.b.a;

import com.b.a.e.a_2;
import com.b.a.e.f;
import com.b.a.e.g;
import com.b.a.f.d;
import com.b.a.f.h;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

/**
 * Sends a request over HttpURLConnection and reads the whole reply. Failures come back as the
 * library's error types: TimeoutError, URLError, UnKnownHostError, NetworkError (no connection);
 * other I/O errors, such as ProtocolException, are passed on as they are.
 */
public class m {

    h execute(d request, g_2 config) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(request.getUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(config.connectTimeout);
            connection.setReadTimeout(config.readTimeout);
            connection.setRequestMethod(request.getMethod().name());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            URI uri = url.toURI();
            if (config.cookieStore != null) {
                for (Map.Entry<String, List<String>> cookie : config.cookieStore.get(uri).entrySet()) {
                    for (String value : cookie.getValue()) {
                        connection.addRequestProperty(cookie.getKey(), value);
                    }
                }
            }
            if (request.getBody() != null) {
                byte[] body = request.getBody().getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getContentType());
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            if (config.cookieStore != null) {
                config.cookieStore.save(uri, connection.getHeaderFields());
            }
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new h(in == null ? "" : read(in, charset(connection.getContentType())), null);
        } catch (SocketTimeoutException e) {
            return new h(null, new f("networkTimeout", e));
        } catch (MalformedURLException e) {
            return new h(null, new g("urlError", e));
        } catch (UnknownHostException e) {
            return new h(null, new com.b.a.e.h("ERRORServerFound", e));
        } catch (ConnectException e) {
            return new h(null, new a_2("checkNetwork", e));
        } catch (Exception e) {
            return new h(null, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring("charset=".length()).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    private static String read(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(charset);
        } finally {
            in.close();
        }
    }
}
