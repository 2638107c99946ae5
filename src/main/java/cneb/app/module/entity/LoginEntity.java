/*
 * Bean of four strings from a login reply: result, loginId, name and userId, each null until set.
 */
package cneb.app.module.entity;

/**
 * 登录返回
 */
public class LoginEntity {
    /**
     * result is a String here, unlike the int in User, so checks against it are string
     * comparisons.
     */
    private String result;
    private String loginId;
    private String name;
    private String userId;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
