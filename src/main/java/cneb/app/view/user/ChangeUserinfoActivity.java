/*
 * Edits the signed-in user's profile and avatar. onCreate fills the fields from
 * BaseApplication.USER_INFO and sets up CapturePhoto, which delivers a photo file path to
 * onCaptureDone. That path is uploaded through NetWorkManager, and the returned image URL is kept
 * in headUrl and shown in the avatar view. The confirm button then posts the non-empty fields,
 * plus headUrl if an upload succeeded, and maps the server's reply code to a toast.
 */
package cneb.app.view.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cneb.app.JsonAPI;
import cneb.app.R;
import cneb.app.module.entity.ImageInfo;
import cneb.app.module.entity.UploadPhotoInfo;
import cneb.app.net.NetWorkManager;
import cneb.app.net.RequestCallback;
import cneb.app.net.Task;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.view.base.BaseActivity;
import cneb.app.view.base.BaseApplication;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改用户信息
 */
public class ChangeUserinfoActivity extends BaseActivity implements
		View.OnClickListener, CapturePhoto.OnCapturePhotoListener {

	private EditText mTextNickName, mTextPassword, mTextOldPassword, mTextPhone,
			mTextEmail;
	/**
	 * Needs onCreate, onSaveInstanceState and onActivityResult forwarded from this activity.
	 */
	private CapturePhoto mCapturePhoto;
	private ImageView mAvatarImageView;
	/**
	 * Null until an avatar upload succeeds; only then is headimgurl sent with the update.
	 */
	private String headUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_edit);
		showBack();
		setTopTitle(R.string.changeinfo_title_text);
		initViews();

		// Created before bindData, so it exists even if bindData finishes the activity;
		// onSaveInstanceState and onActivityResult rely on it being non-null.
		mCapturePhoto = new CapturePhoto(this, this);
		mCapturePhoto.onCreate(savedInstanceState);
		
		bindData();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Forwarded so CapturePhoto can store its own state in the same bundle.
		mCapturePhoto.onSaveInstanceState(outState);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		mTextNickName = (EditText) findViewById(R.id.text_nick_name);
		mTextPassword = (EditText) findViewById(R.id.text_password);
		mTextOldPassword = (EditText) findViewById(R.id.text_old_password);
		mTextPhone = (EditText) findViewById(R.id.text_phone);
		mTextEmail = (EditText) findViewById(R.id.text_email);
		findViewById(R.id.btn_confirm_update).setOnClickListener(this);

		mAvatarImageView = (ImageView) findViewById(R.id.avatar);
		mAvatarImageView.setOnClickListener(this);
	}

	/**
	 * 绑定数据
	 */
	private void bindData() {
		// Without a loaded user the form cannot be filled, so the activity shows a tip and closes.
		if (BaseApplication.USER_INFO == null) {
			ToastUtils.showToast(this, R.string.userinfo_fail_tips);
			finish();
			return;
		}
		mTextNickName.setText(BaseApplication.USER_INFO.getName());
		mTextPhone.setText(BaseApplication.USER_INFO.getMobile());
		mTextEmail.setText(BaseApplication.USER_INFO.getEmail());

		BitmapUtils bitmapUtils = new BitmapUtils(ChangeUserinfoActivity.this);
		// Loads the current avatar from the URL stored on the user info.
		bitmapUtils.display(mAvatarImageView, BaseApplication.USER_INFO.getHeadPhotohead());

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_confirm_update:
			updateUserInfo();
			break;
		case R.id.avatar:
			editAvatar();
			break;
		}
	}

	/**
	 * 更改头像
	 */
	private void editAvatar() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择");
		// Item index 0 is the camera and index 1 the gallery; the listener's which == 0 test
		// relies on this order.
		CharSequence[] items = { "拍照", "从图库选择" };
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 100: 拍照, 101: 从图库选择
				mCapturePhoto
						.setCaptureSource(which == 0 ? 100
								: 101);
				mCapturePhoto.capture();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	/**
	 * 修改信息
	 */
	private void updateUserInfo() {
		
		// Not cancelable, so the user cannot leave the form mid-request; both request callbacks
		// cancel it.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();

		String newPassWord = mTextPassword.getText().toString().trim();

		String oldPassword = mTextOldPassword.getText().toString().trim();

		String mobile = mTextPhone.getText().toString().trim();

		String nickName = mTextNickName.getText().toString().trim();

		String email = mTextEmail.getText().toString().trim();

		// The user id comes from stored preferences, defaulting to an empty string when no login
		// id was saved.
		String user_id = SharePersistent.getInstance().getString(this,
				"LOGIN_USER_ID", "");

		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		
		// Blank fields are left out of the request entirely, so an empty box means that field is
		// not sent; user_id is always sent.
		if (!newPassWord.equals("")) {
			params.addBodyParameter("password", newPassWord);
		}
		if (!oldPassword.equals("")) {
			params.addBodyParameter("oldPassword", oldPassword);
		}
		if (!mobile.equals("")) {
			params.addBodyParameter("mobile", mobile);
		}
		if (!nickName.equals("")) {
			params.addBodyParameter("name", nickName);
		}
		if (!email.equals("")) {
			params.addBodyParameter("email", email);
		}
		
		if(!TextUtils.isEmpty(headUrl)){
			params.addBodyParameter("headimgurl", headUrl);
		}

		HttpUtils httpUtils = new HttpUtils();
		// onFailure covers transport errors only; any reply that arrives goes to onSuccess, even
		// when the server rejects the change.
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://uc.service.example:8080/UpdateUserInfoServlet?", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.cancel();
						ToastUtils.showToast(getApplicationContext(),
								R.string.network_fail);

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						progressDialog.cancel();
						// 空结果表示修改成功，其余返回码对应 change_tips 提示
						String isChange = JsonAPI.getChangeInfoData(response.result);
						// A null or empty code means the change was accepted, so the screen
						// closes. For example, a reply whose code is "-3" keeps the form open and
						// shows change_tips_03. Any code not listed below shows no message.
						if (isChange == null || isChange.equals("")) {
							ToastUtils.showToast(getApplicationContext(), "修改成功");
							finish();
							return;
						}
						if ("-1".equals(isChange)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_01);
						} else if ("-2".equals(isChange)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_02);
						} else if ("-3".equals(isChange)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_03);
						} else if ("-4".equals(isChange)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_04);
						} else if ("-5".equals(isChange)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_05);
						} else if ("-6".equals(isChange)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_06);
						} else if ("-7".equals(isChange)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_07);
						} else if ("1".equals(isChange)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_1);
						} else if ("6".equals(isChange)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_6);
						} else if ("7".equals(isChange)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_7);
						} else if ("9".equals(isChange)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_9);
						} else if ("10".equals(isChange)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_10);
						} else if ("11".equals(isChange)){
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_11);
						} else if ("12".equals(isChange)){
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_12);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
		// All activity results are handed to CapturePhoto without any filtering here.
		mCapturePhoto.onActivityResult(requestCode, resultCode, imageReturnIntent);
	}

	@Override
	public void onCaptureDone(String path) {
		Log.d("TAG", " onCaptureDone path  : "+path);
		// No path means nothing was captured, so no upload starts.
		if (TextUtils.isEmpty(path)) {
			return;
		}
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在上传头像.");
		progressDialog.setCancelable(false);
		progressDialog.show();

		RequestCallback requestCallback = new RequestCallback() {

			@Override
			public void afterReq(Task tInfo) {

				progressDialog.dismiss();

				// A missing result ends silently once the dialog is dismissed; only a non-null
				// result is cast to UploadPhotoInfo.
				if (tInfo.mResult == null) {
					return;
				}

				UploadPhotoInfo uploadInfo = (UploadPhotoInfo) tInfo.mResult;
				if (uploadInfo == null) {
					Toast.makeText(getApplicationContext(), "上传失败网络错误",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Only the first returned image is used as the avatar.
				ImageInfo image = uploadInfo.getImages().get(0);

				JSONObject ojson = new JSONObject();
				try {
					ojson.put("path", image.getPath());
					ojson.put("url", image.getUrl());
					ojson.put("s_path", image.getS_path());
					ojson.put("s_url", image.getS_url());

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Wraps the image fields as {"imageInfo":[{path,url,s_path,s_url}]}; the string is
				// only checked before headUrl is set.
				JSONArray jarray = new JSONArray();
				jarray.put(ojson);
				JSONObject json = new JSONObject();
				try {
					json.put("imageInfo", jarray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String strJson = json.toString();

				if ("-1".equals(strJson) || "".equals(strJson)) {
					Toast.makeText(getApplicationContext(), "上传失败",
							Toast.LENGTH_SHORT).show();
				} else {
					// Stored for the next updateUserInfo call; nothing is sent to the profile
					// until the user confirms.
					headUrl = image.getUrl();
					BitmapUtils bitmapUtils = new BitmapUtils(ChangeUserinfoActivity.this);
					bitmapUtils.display(mAvatarImageView, image.getUrl());
				}
			}
		};
		NetWorkManager mNetWorkManager = NetWorkManager
				.getInstance(ChangeUserinfoActivity.this);
		mNetWorkManager.uploadPhoto(requestCallback, path);
	}

	@Override
	public void onStartCompress() {

	}
}
