/*
 * Lets the user type a push alias and registers it with JPush. A non-empty entry is posted to the
 * handler as CHANGE_DATA, which calls setJpush. The JPush result callback then posts SUCCESS or
 * FAIL back to the same handler, which shows the matching toast.
 */
package cneb.app.view.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import cneb.app.R;
import cneb.app.utils.ToastUtils;
import cneb.app.view.base.BaseActivity;

import java.util.Set;

/**
 * 推送设置页面
 * 
 *
 */
public class BroadcastActivity extends BaseActivity {

	/**
	 * Message codes shared by the click listener, the JPush callback and the handler switch; each
	 * must stay distinct.
	 */
	private final int CHANGE_DATA = 0;
	private final int SUCCESS = 1;
	private final int FAIL =2;
	private EditText input;
	private Button ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_broadcast);
		setTopTitle(R.string.broadcast_title_text);
		
		findView();
		
		showBack();
	}
	
	private void findView(){
		input = (EditText) findViewById(R.id.broadcast_input);
		ok = (Button) findViewById(R.id.broadcast_ok_btn);
		
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				// Empty input only shows a tip and never reaches JPush.
				if(TextUtils.isEmpty(text)){
					ToastUtils.showToast(BroadcastActivity.this, R.string.broadcast_null_tips);
				}else{
					Message msg = handler.obtainMessage();
					msg.what = CHANGE_DATA;
					msg.obj = text;
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * Created with the activity, so its messages are handled on the main thread's looper whichever
	 * thread calls sendMessage.
	 */
	private Handler handler =new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_DATA:
				String text = (String) msg.obj;
				setJpush(text);
				break;
			case SUCCESS:
				ToastUtils.showToast(BroadcastActivity.this, "设置成功");
				break;
			case FAIL:
				ToastUtils.showToast(BroadcastActivity.this, "设置失败");
				break;
			}
		}
	};
	
	private void setJpush(String str){
		JPushInterface.setAlias(this, str, new TagAliasCallback() {
			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				// Response code 0 is success; any other code, whatever its value, is reported as
				// failure.
				switch (responseCode) {
				case 0: // 成功
					handler.sendEmptyMessage(SUCCESS);
					break;
				default: // 失败
					handler.sendEmptyMessage(FAIL);
					break;
				}
			}
		});
	}
}
