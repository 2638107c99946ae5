/*
 * Shows a comment box as a full-width window at the bottom of the screen and posts the typed text
 * for the article passed in as a DetailEntity under DETAIL_ENTITY. The user id comes from
 * SharePersistent. The send button triggers onClick, which checks the text, sends an HTTP POST
 * through xUtils and reports the result with toasts.
 */
package cneb.app.view.pinglun;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cneb.app.JsonAPI;
import cneb.app.R;
import cneb.app.module.entity.DetailEntity;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.view.base.BaseActivity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 评论dialog Activity.
 */
public class PinglunDialogActivity extends BaseActivity {
	
	private EditText pinglunView;
	private DetailEntity entity;
	private HttpUtils httpUtils;
	private String userId;
	private SharePersistent persistent = SharePersistent.getInstance();
    private Button commit;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_pinglun);

		entity = (DetailEntity) getIntent().getSerializableExtra("DETAIL_ENTITY");
		// Falls back to an empty id when no LOGIN_USER_ID is stored; that empty id is still sent
		// as user_id.
		userId = persistent.getString(this, "LOGIN_USER_ID", "");
		initParams();
		initViews();
	}
	
	private void initViews() {
		commit = (Button) findViewById(R.id.window_pinglun_ok);
		pinglunView = (EditText) findViewById(R.id.pinglun_content);
		
		commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity gets the click first; after that the click is handled as a submit.
		super.onClick(v);
		String content = pinglunView.getText().toString();

		// Empty text is rejected with a toast, and nothing is sent.
		if (content == null || "".equals(content)) {
			ToastUtils.showToast(getApplicationContext(), R.string.pinglun_please_write);
		} else {
			httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			// The article id, user id and text go as form body parameters, alongside the query
			// string already in the request URL.
			params.addBodyParameter("pageid", entity.getId());
			params.addBodyParameter("user_id", userId);
			params.addBodyParameter("content", content);
			String url = "http://uc.example:8080/LiuYanServlet?pageid=ARTI1383742862199230&pagetype=1&phoneFlag=true";
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException error, String msg) {
					ToastUtils.showToast(PinglunDialogActivity.this.getApplicationContext(), R.string.network_fail);
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String liuyanMsg = JsonAPI.getLiuyanData(responseInfo.result);
					// Only the message "0" counts as success: it shows the success toast and
					// closes the window. A null or empty message shows the failure toast.
					if (liuyanMsg == null || "".equals(liuyanMsg)) {
						ToastUtils.showToast(PinglunDialogActivity.this.getApplicationContext(), R.string.pinglun_fail_tips);
					} else if ("0".equals(liuyanMsg)) {
						ToastUtils.showToast(PinglunDialogActivity.this.getApplicationContext(), R.string.pinglun_success_tips);
						PinglunDialogActivity.this.finish();
					}
				}
				
			});
		}
		
	}

	private void initParams() {
		Window window = getWindow();
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = window.getAttributes();
		Display d = wm.getDefaultDisplay();
		// Stretches the window to the full display width; together with bottom gravity, this keeps
		// it along the bottom edge.
		params.width = d.getWidth();
		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM);
	}
}
