/*
 * Application subclass that exposes itself through a static getInstance and wraps preference reads
 * and writes for login, emergency contact, voice name, words and address. Each preference getter
 * reads fresh through SharePersistent, so values written elsewhere under the same keys are seen at
 * once.
 */
package cneb.app.view.base;

import android.app.Application;

import cneb.app.module.entity.EmergencyContact;
import cneb.app.module.entity.UserInfoEntity;
import cneb.app.utils.SharePersistent;

public class BaseApplication extends Application {
    private static BaseApplication instance;
    /** 用户信息页取到的用户信息，注销时置空 */
    public static UserInfoEntity USER_INFO;
    private SharePersistent persistent = SharePersistent.getInstance();

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this runs at process start.
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /** 保存了登录名即为已登录，注销时删除 */
    public boolean isLogin() {
        // An absent LOGIN_NAME comes back as the empty default, so the user then counts as logged
        // out.
        return !"".equals(getUserName());
    }

    public String getUserId_2() {
        return persistent.getString(this, "LOGIN_USER_ID", "");
    }

    public String getUserName() {
        return persistent.getString(this, "LOGIN_NAME", "");
    }

    public String getUserTelNum() {
        return persistent.getString(this, "USER_TEL_NUM", "");
    }

    public void setUserTelNum(String telNum) {
        persistent.putString(this, "USER_TEL_NUM", telNum);
    }

    /** 未设置时返回null */
    public EmergencyContact getEmergencyContact() {
        String person1 = persistent.getString(this, "EC_PERSON1", null);
        // Only EC_PERSON1 decides whether a contact exists; the other three fields may still come
        // back null.
        if (person1 == null) {
            return null;
        }
        EmergencyContact ec = new EmergencyContact();
        ec.person1 = person1;
        ec.num1 = persistent.getString(this, "EC_NUM1", null);
        ec.person2 = persistent.getString(this, "EC_PERSON2", null);
        ec.num2 = persistent.getString(this, "EC_NUM2", null);
        return ec;
    }

    public void setEmergencyContact(EmergencyContact ec) {
        // ec must be non-null; the four keys are committed one by one, and a null value removes
        // its key, so a null person1 makes the getter return null afterwards.
        persistent.putString(this, "EC_PERSON1", ec.person1);
        persistent.putString(this, "EC_NUM1", ec.num1);
        persistent.putString(this, "EC_PERSON2", ec.person2);
        persistent.putString(this, "EC_NUM2", ec.num2);
    }

    public String getEmergencyVocieName() {
        return persistent.getString(this, "EMERGENCY_VOICE_NAME", "");
    }

    public void setEmergencyVocieName(String name) {
        persistent.putString(this, "EMERGENCY_VOICE_NAME", name);
    }

    public String getEmergencyWords() {
        return persistent.getString(this, "EMERGENCY_WORDS", "");
    }

    public void setEmergencyWords(String words) {
        persistent.putString(this, "EMERGENCY_WORDS", words);
    }

    public String getAddress() {
        return persistent.getString(this, "USER_ADDRESS", "");
    }

    public void setAddress(String address) {
        persistent.putString(this, "USER_ADDRESS", address);
    }
}
