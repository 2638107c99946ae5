/*
 * Holds one int result code; getResult returns the initial -1 until setResult stores another.
 */
package cneb.app.module.entity;

/**
 * 上传求助信息的返回结果：0成功，-1服务器异常，-5上传失败，-6未登录
 */
public class User {
    // 没有result的返回（如出错时的errcode）不算成功
    private int result = -1;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
