/*
 * Collects a name for a voice recording on a dialog-styled screen and hands it back to the caller.
 * The window is widened to the display width before the views are set up. The save button returns
 * the entered text under "SAVE_NAME" with result code 0, or shows a prompt if the text is empty.
 */
package cneb.app.view.selfhelp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cneb.app.R;
import cneb.app.utils.ToastUtils;
import cneb.app.view.base.BaseActivity;

/**
 * 
 * @ClassName: YuyinEditDialogActivity 
 * @Description: 语音求助保存编辑板
 */
public class YuyinEditDialogActivity extends BaseActivity
{
	private Button save;
	private EditText edit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_yuyin_edit);
		
		initParams();
		initViews();
	}
	
	private void initViews()
	{
		save = (Button) findViewById(R.id.yuyin_window_save);
		edit = (EditText) findViewById(R.id.yuyin_window_edit);
		
		save.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		String saveName = edit.getText().toString();
		// Empty text keeps the screen open, so the caller never receives a blank name.
		if (TextUtils.isEmpty(saveName)) 
		{
			ToastUtils.showToast(getApplicationContext(), R.string.yuyin_please_write);
		} else 
		{
			Intent data = new Intent();
			data.putExtra("SAVE_NAME", saveName);
			// Code 0 equals Activity.RESULT_CANCELED, so the caller tells a saved name apart by
			// the SAVE_NAME extra, not by the code.
			setResult(0, data);
			finish();
		}
	}
	
	private void initParams()
	{
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Only the width is set, in pixels of the default display; the height stays as the window
		// already has it.
		lp.width= display.getWidth();
		getWindow().setAttributes(lp);
	}
}
