/*
 * Subclasses implement afterReq to receive the finished Task; isCanceld returns false unless
 * overridden.
 */
package cneb.app.net;

/**
 * 请求完成后在主线程回调
 */
public abstract class RequestCallback {

    public abstract void afterReq(Task task);

    public boolean isCanceld() {
        return false;
    }
}
