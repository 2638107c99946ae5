/* Replacement for xUtils' RequestParams: body parameters, sent by HttpUtils as a URL-encoded UTF-8 form. */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {
    private final StringBuilder form = new StringBuilder();

    public void addBodyParameter(String name, String value) {
        try {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(name, "UTF-8"));
            if (value != null) form.append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getFormBody() { return form.toString(); }
}
