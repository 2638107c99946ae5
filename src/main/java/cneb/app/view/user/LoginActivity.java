/*
 * Signs the user in either with a name and password checked by an HTTP login service or through
 * QZone or Sina Weibo via ShareSDK. Both routes end by storing a login id, name and user id under
 * the LOGIN_ keys of SharePersistent and finishing the activity. The password route reads a JSON
 * reply and maps its result code to a toast. The platform route reuses a cached platform session
 * when one is valid, and otherwise asks the platform for user info and continues in the
 * PlatformActionListener callbacks. Those callbacks post message codes to handler so the toasts
 * are shown from its handleMessage. Values saved at registration prefill the fields and are
 * removed on destroy.
 */
package cneb.app.view.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import cneb.app.JsonAPI;
import cneb.app.R;
import cneb.app.module.entity.LoginEntity;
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
import java.util.HashMap;

public class LoginActivity extends BaseActivity implements PlatformActionListener {

	/**
	 * Message codes for handler: the platform callbacks and the platform login post these instead
	 * of showing toasts themselves.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR= 4;
	private static final int MSG_AUTH_COMPLETE= 5;

	private EditText mTextUsername;
	private EditText mTextPassword;
	private Context mContext;
	/**
	 * Key-value store used both for the registration prefill and for the login result that other
	 * screens read.
	 */
	private SharePersistent persistent = SharePersistent.getInstance();
	/**
	 * Created with the activity, so handleMessage runs on the thread that built it, whichever
	 * thread sent the message.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_USERID_FOUND: {
					ToastUtils.showToast(mContext,
							getString(R.string.userid_found));
				}
					break;
				case MSG_LOGIN: {
					// For MSG_LOGIN, obj carries the platform name, which is formatted into the
					// logining string.
					String text = getString(R.string.logining, msg.obj);
					ToastUtils.showToast(mContext, text);
					System.out.println("---------------");
				}
					break;
				case MSG_AUTH_CANCEL: {
					ToastUtils.showToast(mContext, R.string.auth_cancel);
					System.out.println("-------MSG_AUTH_CANCEL--------");
				}
					break;
				case MSG_AUTH_ERROR: {
					ToastUtils.showToast(mContext, R.string.auth_error);
					System.out.println("-------MSG_AUTH_ERROR--------");
				}
					break;
				case MSG_AUTH_COMPLETE: {
					ToastUtils.showToast(mContext, R.string.auth_complete);
					System.out.println("--------MSG_AUTH_COMPLETE-------");
				}
					break;
			}
		}

	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is started before authorize creates any Platform, and stopped again in
		// onDestroy.
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_login);
		this.mContext = this;
		setTopTitle(R.string.user_login_title);
		showBack();
		// 控件
		mTextUsername = (EditText) findViewById(R.id.text_username);
		mTextPassword = (EditText) findViewById(R.id.text_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_register_now).setOnClickListener(this);
		findViewById(R.id.tv_qq).setOnClickListener(this);
		findViewById(R.id.tv_sinaweibo).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The password is filled only when a registration name is stored, so an empty name leaves
		// both fields as typed.
		String registName = persistent.getString(this, "REGIST_NAME", "");
		String registPassword = persistent.getString(this, "REGIST_PASSWORD", "");
		if (!"".equals(registName)) {
			mTextUsername.setText(registName);
			mTextPassword.setText(registPassword);
		}
	}
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		// Dropping the registration values means they prefill the form only until this activity is
		// destroyed.
		persistent.remore(this, "REGIST_NAME");
		persistent.remore(this, "REGIST_PASSWORD");
		super.onDestroy();
	}

	/**
	 * login
	 */
	private void login() {
		// Both fields are trimmed and must be non-empty, otherwise only the missing-input tip is
		// shown.
		String username = mTextUsername.getText().toString().trim();
		String password = mTextPassword.getText().toString().trim();
		if (!"".equals(username) && !"".equals(password)) {
			String query;
			try {
				// URL-encoding as UTF-8 keeps characters such as &, = or spaces from breaking the
				// query; for example, a b becomes a+b.
				query = "?phonenew=true" + "&loginname=" + URLEncoder.encode(username, "UTF-8")
						+ "&password=" + URLEncoder.encode(password, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}
			HttpUtils utils = new HttpUtils();
			// The request is asynchronous; onFailure covers network and HTTP errors, and onSuccess
			// covers every reply that arrives.
			utils.send(HttpRequest.HttpMethod.POST, "http://uc.login-service.example:8080/appLogin" + query,
					new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					ToastUtils.showToast(getApplicationContext(),
							R.string.network_fail);
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {

					// A reply that does not parse is treated the same as an unknown result code.
					LoginEntity entity = JsonAPI.getLoginData(arg0.result);
					if (entity != null) {
						String result = entity.getResult();
						// Only "0" is success: it stores the three returned values under the
						// LOGIN_ keys and closes the screen. "3", "4" and "9" each select their
						// own message, and any other code gives the generic failure.
						if ("3".equals(result)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.login_not_exist);
						} else if ("0".equals(result)) {
							persistent.putString(LoginActivity.this, "LOGIN_ID", entity.getLoginId());
							persistent.putString(LoginActivity.this, "LOGIN_NAME", entity.getName());
							persistent.putString(LoginActivity.this, "LOGIN_USER_ID", entity.getUserId());
							finish();
						} else if ("4".equals(result)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.login_error_password);
						} else if ("9".equals(result)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.login_not_mobile);
						} else {
							ToastUtils.showToast(getApplicationContext(),
									R.string.login_fail_tips);
						}
					} else {
						ToastUtils.showToast(getApplicationContext(),
								R.string.login_fail_tips);
					}
				}
			});

		} else {
			ToastUtils.showToast(getApplicationContext(),
					R.string.login_null_tips);
		}
	}

	/**
	 * ClickListener
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_register_now:
			intent.setClass(this, RegistActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_qq:
			//QQ空间登录
			authorize(new QZone(this));
			break;
		case R.id.tv_sinaweibo:
			//新浪微博登录
			authorize(new SinaWeibo(this));
			break;
		}
	}
	private void authorize(Platform plat) {
		// A platform whose stored session is still valid and has a non-empty user id logs in at
		// once, using the cached user name, with no new authorization.
		if(plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if(!TextUtils.isEmpty(userId)) {
				handler.sendEmptyMessage(MSG_USERID_FOUND);
				HashMap<String, Object> userInfo = new HashMap<String, Object>();
				userInfo.put("nickname", plat.getDb().getUserName());
				login(plat.getName(), userId, userInfo);
				return;
			}}
		// Otherwise this activity receives the callbacks, SSO is preferred, and showUser(null)
		// asks for the user's own info, whose outcome arrives in onComplete, onCancel or onError.
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Log.e("-----",res.toString());
		// Only the user-info action leads to a login; other actions only reach the logging below.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_COMPLETE);
			login(platform.getName(), platform.getDb().getUserId(), res);
		}
		System.out.println(res);
		System.out.println("------User Name ---------"
				+ platform.getDb().getUserName());
		System.out.println("------User ID ---------"
				+ platform.getDb().getUserId());
		System.out.println("------Name ---------"
				+ platform.getName());
	}
	@Override
	public void onCancel(Platform platform, int action) {
		// A cancel on other actions is ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// The error is shown only for the user-info action, but the stack trace is printed for
		// every action.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		t.printStackTrace();
	}
	
	/**
	 * The shared end of both platform paths: it posts the platform name for the toast, stores the
	 * platform user id as both LOGIN_ID and LOGIN_USER_ID, and closes the screen.
	 */
	private void login(String plat, String userId, HashMap<String, Object> userInfo) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		handler.sendMessage(msg);
		// The platform's user is kept as the password login keeps its reply.
		persistent.putString(this, "LOGIN_ID", userId);
		// If userInfo has no nickname, String.valueOf stores the text "null" as the name.
		persistent.putString(this, "LOGIN_NAME", String.valueOf(userInfo.get("nickname")));
		persistent.putString(this, "LOGIN_USER_ID", userId);
		finish();
	}
}
