/*
 * Shows the logged-in user's profile. The login name and phone stored on the device fill the
 * fields at once. Each time the screen resumes, a GET request keyed by the stored user id replaces
 * them with server data and loads the avatar. The fetched record is also put in the static
 * BaseApplication.USER_INFO. The edit button opens ChangeUserinfoActivity, and coming back from it
 * fires onResume, so the profile is fetched again; logout clears stored login keys and the shared
 * record, then closes the screen.
 */
package cneb.app.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cneb.app.JsonAPI;
import cneb.app.R;
import cneb.app.module.entity.UserInfoEntity;
import cneb.app.module.widget.CircleImageView;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.view.base.BaseActivity;
import cneb.app.view.base.BaseApplication;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 用户信息页面
 */
public class UserinfoActivity extends BaseActivity {
    private SharePersistent persistent = SharePersistent.getInstance();
    private Button change;
    private Button logout;
    private TextView username;
    private TextView email;
    private TextView phone;
    private CircleImageView head;
    private HttpUtils httpUtils;
    //用户信息数据
    private UserInfoEntity entity;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setTopTitle(R.string.userinfo_title_text);
        showBack();
        httpUtils = new HttpUtils();
        // Must be read here, before onResume calls getUserInfo, which appends it to the request
        // URL; a missing key yields an empty string that is still sent as the query value.
        userId = persistent.getString(this, "LOGIN_USER_ID", "");
        initViews();
        initData();
    }

    private void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here instead of in onCreate refreshes the data on first display and again
        // whenever the user returns from the edit screen.
        getUserInfo();
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "http://api.example:8080/personalInfo?user_id=" + userId, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        List<UserInfoEntity> infos = JsonAPI.getUserInfoData(responseInfo.result);
                        // Only the first parsed record is used; a null or empty list leaves entity
                        // null, which shows the failure toast and keeps the locally stored values
                        // already on screen.
                        entity = infos == null || infos.isEmpty() ? null : infos.get(0);
                        if (entity == null) {
                            ToastUtils.showToast(getApplicationContext(), R.string.userinfo_fail_tips);
                        } else {
                            // Kept in the shared static so it outlives this activity; the logout
                            // branch in onClick resets it to null.
                            BaseApplication.USER_INFO = entity;
                            username.setText(entity.getName());
                            phone.setText(entity.getMobile());
                            email.setText(entity.getEmail());
                            //设置头像
                            if (entity.getHeadPhotohead() != null && !entity.getHeadPhotohead().equals("")) {
                                BitmapUtils utils = new BitmapUtils(UserinfoActivity.this);
                                utils.display(head, entity.getHeadPhotohead());
                            }
                        }
                    }
                });
    }

    private void initViews() {
        change = (Button) findViewById(R.id.btn_edit_info);
        logout = (Button) findViewById(R.id.btn_logout);
        username = (TextView) findViewById(R.id.text_username);
        email = (TextView) findViewById(R.id.text_email);
        head = (CircleImageView) findViewById(R.id.avatar);
        phone = (TextView) findViewById(R.id.text_phone);

        //获取本地保存的用户信息
        String uname = persistent.getString(this, "LOGIN_NAME", "");
        username.setText(uname);
        String uphone = persistent.getString(this, "LOGIN_PHONE", "");
        phone.setText(uphone);

        // The activity itself handles both clicks, and onClick tells them apart by view id.
        change.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_edit_info:
                Intent intent = new Intent(this, ChangeUserinfoActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_logout:
                //清除用户信息
                persistent.remore(this, "LOGIN_NAME");
                persistent.remore(this, "LOGIN_ID");
                persistent.remore(this, "LOGIN_USER_ID");
                BaseApplication.USER_INFO = null;
                finish();
                break;
            default:
                break;
        }
    }
}
