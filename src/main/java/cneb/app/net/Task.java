/*
 * Mutable record of one request, with inputs set by the constructors and mResult filled in later,
 * all through public fields.
 */
package cneb.app.net;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 一次网络请求的信息与结果
 */
public class Task {
    public int mTaskId;
    public String mUrl;
    public HashMap<String, String> mParams;
    public Type mType;
    public NetUtil.HttpMethod mMethod;
    public RequestCallback mCallback;
    /**
     * Null until something assigns the request's result.
     */
    public Object mResult;
    public String filePath;

    /** 上传文件 */
    public Task(int taskId, String url, String filePath,
            HashMap<String, String> params, RequestCallback callback, Type type) {
        // The upload form always uses POST and is the only one that sets filePath; the other
        // constructor leaves it null.
        this(taskId, url, params, callback, type, NetUtil.HttpMethod.POST);
        this.filePath = filePath;
    }

    public Task(int taskId, String url, HashMap<String, String> params,
            RequestCallback callback, Type type, NetUtil.HttpMethod method) {
        mTaskId = taskId;
        mUrl = url;
        mParams = params;
        mCallback = callback;
        mType = type;
        mMethod = method;
    }
}
