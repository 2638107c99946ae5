/* Replacement for xUtils' FileBody: httpmime's FileBody under xUtils' name. */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody {
    public FileBody(File file) { super(file); }
}
