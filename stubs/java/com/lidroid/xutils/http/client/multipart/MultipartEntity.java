/* Replacement for xUtils' MultipartEntity: httpmime's MultipartEntity under xUtils' name. */
package com.lidroid.xutils.http.client.multipart;

@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
