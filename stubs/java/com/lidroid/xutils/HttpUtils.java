/* Replacement for xUtils' HttpUtils: real HTTP with HttpURLConnection on a worker thread; the callback
   runs on the main looper (onSuccess with the UTF-8 body on 2xx, else onFailure). */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        // Each call runs on a new thread and returns nothing, unlike xUtils, whose send returns an
        // HttpHandler that can cancel the request and which also calls onStart and onLoading on
        // the callback.
        new Thread(() -> {
            String body = null;
            HttpException error;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod(method.name());
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (params != null) {
                    byte[] form = params.getFormBody().getBytes(StandardCharsets.UTF_8);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = conn.getOutputStream()) { out.write(form); }
                }
                int code = conn.getResponseCode();
                if (code / 100 == 2) {
                    try (InputStream in = conn.getInputStream()) {
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        byte[] b = new byte[8192];
                        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                        body = buf.toString("UTF-8");
                    }
                    error = null;
                } else {
                    error = new HttpException(code + " " + conn.getResponseMessage());
                }
                conn.disconnect();
            } catch (Exception e) {
                error = new HttpException(e);
            }
            final String result = body;
            final HttpException failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (failure == null) callBack.onSuccess(new ResponseInfo<String>(result));
                else callBack.onFailure(failure, failure.getMessage());
            });
        }).start();
    }
}
