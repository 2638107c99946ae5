/* Replacement for xUtils' StringBody: httpmime's StringBody under xUtils' name. */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

@SuppressWarnings("deprecation")
public class StringBody extends org.apache.http.entity.mime.content.StringBody {
    public StringBody(String text, Charset charset) throws UnsupportedEncodingException { super(text, charset); }
}
