/*
 * Registers a new account from four text fields. regist() trims the input and URL-encodes each
 * value into the query string of a POST request. It then maps the status string that
 * JsonAPI.getRegistData pulls from the reply to a toast. Status "0" saves the user name and
 * password under REGIST_NAME and REGIST_PASSWORD in SharePersistent and closes the screen. Every
 * other outcome leaves the form open for another try.
 */
package cneb.app.view.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cneb.app.JsonAPI;
import cneb.app.R;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.view.base.BaseActivity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 注册
 */
public class RegistActivity extends BaseActivity {

    /**
     * The fields are read only when the register button is tapped.
     */
    private EditText username, password, phone, email;
    private Button regist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        showBack();
        setTopTitle(R.string.register);
        initViews();
    }

    private void initViews() {
        username = (EditText) findViewById(R.id.text_username);
        password = (EditText) findViewById(R.id.text_password);
        phone = (EditText) findViewById(R.id.text_phone);
        email = (EditText) findViewById(R.id.text_email);
        regist = (Button) findViewById(R.id.btn_register);
        regist.setOnClickListener(this);
    }

    /**
     * The base handler runs first; the register button then starts a request, and repeated taps
     * send repeated requests.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_register:
                regist();
                break;
            default:
                break;
        }
    }

    /**
     * 对URL参数进行编码
     */
    private static String encode(String value) {
        // UTF-8 is always supported in Java, so the fallback to the raw value does not occur in
        // practice. Spaces become + and non-ASCII text becomes percent-escaped bytes; for example
        // 张三 becomes %E5%BC%A0%E4%B8%89.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * 新用户注册接口的调用
     */
    private void regist() {
        // Name and password are final because the success callback saves them. Values are trimmed
        // but not checked locally, so empty or malformed fields are sent as they are and reported
        // back through the server's status codes.
        final String uname = username.getText().toString().trim();
        final String upassword = password.getText().toString().trim();
        String uphone = phone.getText().toString().trim();
        String uemail = email.getText().toString().trim();

        // A new HttpUtils is built for each attempt; nothing is kept between requests.
        HttpUtils httpUtils = new HttpUtils();
        // The card parameter is a fixed value. The other four values are encoded so that
        // characters such as & or = in a password cannot split the query string.
        String url = "http://uc.app-server.example:8080/appRegist" + "?card=" + "110000000000000000" + "&username="
                + encode(uname) + "&password=" + encode(upassword) + "&phone=" + encode(uphone)
                + "&email=" + encode(uemail);
        httpUtils.send(HttpRequest.HttpMethod.POST, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // A null or empty status is treated as a network failure. Any non-empty
                        // code not listed below, such as 12 or 13, gets the generic failure
                        // message.
                        String s = JsonAPI.getRegistData(arg0.result);
                        if (s != null && !"".equals(s)) {
                            if ("0".equals(s)) {
                                ToastUtils.showToast(getApplicationContext(), R.string.regist_success_tips);
                                // 将注册用户的用户名和密码保存到本地，登录时可以传递过去
                                SharePersistent persistent = SharePersistent.getInstance();
                                persistent.putString(RegistActivity.this,
                                        "REGIST_NAME", uname);
                                persistent.putString(RegistActivity.this,
                                        "REGIST_PASSWORD", upassword);
                                // 关闭注册页面
                                finish();
                            } else if ("1".equals(s)) {
                                ToastUtils.showToast(getApplicationContext(), R.string.regist_bad_word);
                            } else if ("2".equals(s)) {
                                ToastUtils.showToast(getApplicationContext(),
                                        R.string.regist_username_exist);
                            } else if ("3".equalsIgnoreCase(s)) {
                                ToastUtils.showToast(getApplicationContext(), R.string.regist_null_username);
                            } else if ("4".equals(s)) {
                                ToastUtils.showToast(getApplicationContext(),
                                        R.string.regist_password_long);
                            } else if ("5".equals(s)) {
                                ToastUtils.showToast(getApplicationContext(),
                                        R.string.regist_password_null);
                            } else if ("6".equals(s)) {
                                ToastUtils.showToast(getApplicationContext(),
                                        R.string.regist_phone_error);
                            } else if ("7".equals(s)) {
                                ToastUtils.showToast(getApplicationContext(),
                                        R.string.regist_phone_exist);
                            } else if ("8".equals(s)) {
                                ToastUtils.showToast(getApplicationContext(),
                                        R.string.regist_phone_null);
                            } else if ("9".equals(s)) {
                                ToastUtils.showToast(getApplicationContext(),
                                        R.string.regist_email_error);
                            } else if ("10".equals(s)) {
                                ToastUtils.showToast(getApplicationContext(),
                                        R.string.regist_email_exist);
                            } else if ("11".equals(s)) {
                                ToastUtils.showToast(getApplicationContext(),
                                        R.string.regist_email_null);
                            } else if ("14".equals(s)) {
                                ToastUtils.showToast(getApplicationContext(),
                                        R.string.regist_username_long);
                            } else if ("15".equals(s)) {
                                ToastUtils.showToast(getApplicationContext(),
                                        R.string.regist_username_cn);
                            } else {
                                ToastUtils.showToast(getApplicationContext(),
                                        R.string.regist_fail_tips);
                            }
                        } else {
                            ToastUtils.showToast(getApplicationContext(),
                                    R.string.network_fail);
                        }

                    }
                });
    }

}
