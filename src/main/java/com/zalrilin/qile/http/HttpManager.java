/*
 * Blocking HttpURLConnection wrapper: httpPost and httpGET both go through request, which sends
 * the optional body, accepts only status 200 and returns the reply as UTF-8 text; getParams builds
 * the form bodies.
 */
package com.zalrilin.qile.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** Blocking HTTP calls for pool threads; each returns the reply body, or "" on failure. */
public class HttpManager {

    /**
     * The context is not used.
     */
    public HttpManager(Context context) {
    }

    /** type "json" sends data as a JSON body, anything else as a form. */
    public String httpPost(String url, String data, String type) {
        // UserDataAnalysis passes "", so its body goes out as a form.
        return request(url, data, "json".equals(type) ? "application/json" : "application/x-www-form-urlencoded");
    }

    public String httpGET(String url) {
        return request(url, null, null);
    }

    private String request(String url, String data, String contentType) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A null body sends no output; setDoOutput with a body makes HttpURLConnection send a
            // POST instead of a GET.
            if (data != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType + ";charset=utf-8");
                conn.getOutputStream().write(data.getBytes("UTF-8"));
            }
            // Any other status, such as 201 or 404, gives "" just as an IOException does, so
            // callers can't tell them apart.
            if (conn.getResponseCode() != 200) return "";
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Encodes the map as k=v&k=v. */
    public static String getParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                // Only values are URL-encoded and keys go as they are; pair order follows the
                // map's iteration, e.g. {data=login success} gives data=login+success.
                sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
