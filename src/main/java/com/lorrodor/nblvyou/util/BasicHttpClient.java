/*
 * Sends one HTTP request per call and returns the response body decoded as UTF-8. httpGet and
 * httpPost both go through request, which writes a form-encoded body only when one is given. Any
 * IOException becomes an empty string, so callers cannot tell an empty answer from a failure. That
 * includes an error status of 400 or above, which makes getInputStream throw.
 */
package com.lorrodor.nblvyou.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP请求, 返回应答内容; 请求失败时返回""
 */
public class BasicHttpClient {

    public String httpGet(String url) {
        return request(url, "GET", null);
    }

    /**
     * @param parameters 作为请求体发送的参数串
     */
    public String httpPost(String url, String parameters) {
        return request(url, "POST", parameters);
    }

    private String request(String url, String method, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method);
            // A null body opens no output stream, so a GET sends neither a Content-Type nor a
            // body.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // Reads in 4 KB chunks until read returns -1. A 10 KB answer arrives in reads of 4096,
            // 4096 and 2048 bytes.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
