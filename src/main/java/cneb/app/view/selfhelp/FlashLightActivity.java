/*
 * Turns the back camera's flash into a steady torch or an SOS blinker. onResume opens a
 * back-facing camera and picks torch mode when the camera supports it. onStop stops any light,
 * then releases the camera, so the camera is held only while the screen is visible. The steady
 * light is driven from the main thread, while SOS runs MySosTimer on a java.util.Timer thread that
 * calls openLight and closeLight between sleeps, sending label changes through mhandler. isLight
 * and isSos keep the two modes exclusive, isForceStop ends a running blink pass, and hasStopped
 * keeps late SOS calls from touching a released camera.
 */
package cneb.app.view.selfhelp;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cneb.app.R;
import cneb.app.view.base.BaseActivity;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手电筒界面.
 */
public class FlashLightActivity extends BaseActivity implements 
View.OnClickListener,SurfaceHolder.Callback{
	// 开机界面的“手电筒”控件
	private TextView tvLight;
	// 开机界面的“SOS”控件
	private TextView tvSos;
	// 相机对象
	private Camera mCamera;
	/**
	 * Kept between calls, so openLight and closeLight only change the flash mode and reapply it.
	 * It is refreshed each time initCamera opens a camera.
	 */
	private Camera.Parameters parameters;
	private Camera.CameraInfo cameraInfo;
	
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	
	// 定时器
	private Timer timer;
	// 自定义定时器，用于发送SOS信号
	private MySosTimer mst;
	// 手电筒开关机状态的标识位
	private boolean isLight = false;
	// SOS状态的标识位
	private boolean isSos = false;
	// 按home键时强制结束定时器的标识位
	private boolean isForceStop = false;
	// 在按home键结束程序后，防止线程中对xml中组建进行赋值操作的标识位
	private boolean hasStopped = false;
	// 手机是否有相机
	private boolean hasCamera = true;
	
	private final static long LONGTIMEGAP = 1000L;
	private final static long SHORTTIMEGAP = 300L;
	private final static long TIMEGAP200 = 200L;
	private final static long TIMEGAP300 = 300L;
	private final static long TIMEGAP500 = 500L;
	private final static long TIMEGAP1300 = 1300L;
	private final static long TIMEGAP400 = 400L;
	private final static long ONE_CIRCLE = 4700L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash_light);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initView();
		initEvent();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		setTittle();
		showBack();
		tvLight = (TextView) findViewById(R.id.tv_flash_light);
		tvSos = (TextView) findViewById(R.id.tv_sos_flash);
		surfaceView = (SurfaceView) this.findViewById(R.id.sv_flash);
		holder = surfaceView.getHolder();
		holder.addCallback(this);

	}

	/**
	 * 设置标题
	 */
	private void setTittle() {
		setTopTitle(R.string.tittle_flash_light);
	}
	
	/**
	 * 事件
	 */
	private void initEvent(){
		tvLight.setOnClickListener(this);
		tvSos.setOnClickListener(this);
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
		// The camera is reopened on every resume because onStop releases it.
		initCamera();
		hasStopped = false;
	}
	
	/**
	 * 初始化相机
	 * 遍历手机的相机，若后置相机可用则使用，若没有相机则无法使用手电筒功能
	 */
	@SuppressLint("NewApi")
	private void initCamera(){
		int numberOfCameras = Camera.getNumberOfCameras();
		cameraInfo = new Camera.CameraInfo();
		for(int i = 0; i < numberOfCameras; i++){
			Camera.getCameraInfo(i, cameraInfo);
			if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
				try{
					mCamera = Camera.open(i);
					// flashOnMode is kept across resumes, so supported modes are read only once.
					// FLASH_MODE_TORCH is preferred, with FLASH_MODE_ON as the fallback.
					if(flashOnMode == null){
						Camera.Parameters params = mCamera.getParameters();
						List<String> supportedFlashModes = params.getSupportedFlashModes();
						if(supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)){
							flashOnMode = Camera.Parameters.FLASH_MODE_TORCH;
						}else{
							flashOnMode = Camera.Parameters.FLASH_MODE_ON;
						}
					}
				}catch(RuntimeException re){
					hasCamera = false;
					Toast.makeText(this, "没有找到闪光灯，本功能无法使用", Toast.LENGTH_SHORT).show();
					re.printStackTrace();
				}
			}
		}
		if(mCamera == null){
			hasCamera = false;
			Toast.makeText(this, "没有找到闪光灯，本功能无法使用", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			parameters = mCamera.getParameters();
		}
	}

	private String flashOnMode;
	/**
	 * 打开闪光灯
	 */
	private void openLight() {
		// The mode is always written to parameters, but the camera is touched only before onStop;
		// the SOS thread may still call in after that.
		parameters.setFlashMode(flashOnMode);
		if(!hasStopped){
			mCamera.setParameters(parameters);
			//此处作用为手电筒打开时能够持续显示 需要SurfaceView
			try {
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mCamera.startPreview();
		}
	}

	/**
	 * 关闭闪光灯
	 */
	private void closeLight() {
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		if(!hasStopped){
			mCamera.setParameters(parameters);
		}

	}

	/**
	 * 启动SOS
	 */
	private void startSos() {
		// 先判断手电筒有没开启,若已开启则先重置手电筒的显示状态
		if (isLight) {
			tvLight.setText(R.string.flash_light_off);
			isLight = false;
		}
		mst = new MySosTimer();
		timer = new Timer();
		
		// One pass sleeps 1500 + 2100 + 1500 = 5100 ms: three short blinks, three long blinks,
		// then three short blinks. That is more than the 4700 ms period, and a Timer runs its
		// tasks on one thread, so the next pass starts only after the current one returns. The
		// first pass starts 1000 ms after scheduling.
		timer.schedule(mst, LONGTIMEGAP, ONE_CIRCLE);
		isSos = true;
		mhandler.sendEmptyMessage(110);
		Toast.makeText(FlashLightActivity.this, R.string.toast_start_sos,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Each isForceStop check ends the pass and clears the flag as it returns. Checks sit between
	 * blink steps, so a stop takes effect only after the current sleep ends.
	 */
	private class MySosTimer extends TimerTask {
		@Override
		public void run() {
			for(int i = 1; i <= 2; i++){
				if(isForceStop){
					isForceStop = false;
					return;
				}else {
					openLightForTime(TIMEGAP200);
					closeLightForTime(TIMEGAP200);
				}
			}
			
			if(isForceStop){
				isForceStop = false;
				return;
			}
			
			openLightForTime(TIMEGAP200);
			
			if(isForceStop){
				isForceStop = false;
				return;
			}
			closeLightForTime(TIMEGAP500);
			
			for(int i = 1; i <= 2; i++){
				if(isForceStop){
					isForceStop = false;
					return;
				}else {
					openLightForTime(TIMEGAP400);
					closeLightForTime(TIMEGAP200);
				}
			}
			
			if(isForceStop){
				isForceStop = false;
				return;
			}
			openLightForTime(TIMEGAP400);
			if(isForceStop){
				isForceStop = false;
				return;
			}
			closeLightForTime(TIMEGAP500);
			
			for(int i = 1; i <= 2; i++){
				if(isForceStop){
					isForceStop = false;
					return;
				}else {
					openLightForTime(TIMEGAP200);
					closeLightForTime(TIMEGAP200);
				}
			}
			
			if(isForceStop){
				isForceStop = false;
				return;
			}
			openLightForTime(TIMEGAP200);
			if(isForceStop){
				isForceStop = false;
				return;
			}
			closeLightForTime(TIMEGAP1300);
		}
		
		private void openLightForTime(long time){
			openLight();
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		private void closeLightForTime(long time){
			closeLight();
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * 停止SOS
	 */
	private void stopSos() {
		timer.cancel();
		mst.cancel();
		mst = null;
		isSos = false;
		mhandler.sendEmptyMessage(111);
		// The delayed 222 message switches the flash off on the main thread 200 ms later, in case
		// a blink in progress turned it back on.
		mhandler.sendEmptyMessageDelayed(222, TIMEGAP200);
		
		Toast.makeText(FlashLightActivity.this, R.string.toast_stop_sos,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 退到后台时停止闪光并释放相机
	 */
	@Override
	protected void onStop() {
		// Set first, so SOS calls still running skip the camera, which is released below.
		hasStopped = true;
		Drawable topDrawable;
		if (isSos) {
			tvLight.setClickable(true);
			// 调用mTimer.cancel()后需加上该语句跳出运行中的定时器 否则将继续运行
			isForceStop = true;
			stopSos();
			topDrawable = getResources().getDrawable(R.drawable.sos_flash_screen);
			setTopDrawable(tvSos, topDrawable);
		}
		if (isLight) {
			tvSos.setClickable(true);
			closeLight();
			tvLight.setText(R.string.flash_light_off);
			isLight = false;
			topDrawable = getResources().getDrawable(R.drawable.flash_light);
			setTopDrawable(tvLight, topDrawable);
		}
		
		if(mCamera != null)
			mCamera.release();
		
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		hasStopped = true;
		super.onDestroy();
	}

	/**
	 * 以Handler处理UI更改及延时关灯
	 */
	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler is created on the main thread along with the activity, so messages
			// posted from the timer thread run on the UI thread. 110 and 111 set the SOS label,
			// and 222 turns the flash off.
			switch (msg.what) {
			case 110:
				tvSos.setText(R.string.sos_flash_light_ing);
				break;
			case 111:
				tvSos.setText(R.string.sos_flash_light);
				break;
			case 222:
				closeLight();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// hasCamera is false when initCamera failed; any tap then only repeats the toast.
		if(!hasCamera){
			Toast.makeText(FlashLightActivity.this, "没有找到闪光灯，本功能无法使用",Toast.LENGTH_SHORT).show();
			return;
		}
		Drawable topDrawable;
		switch (v.getId()) {
		case R.id.tv_flash_light:
			// Taps on the light are ignored during SOS, and taps on SOS are ignored while the
			// light is on; each mode also makes the other label unclickable.
			if (isSos) {
			} else {
				if (!isLight) {
					openLight();
					tvLight.setText(R.string.flash_light_on);
					isLight = true;
					tvSos.setClickable(false);
					
					topDrawable = getResources().getDrawable(R.drawable.light_press);
					setTopDrawable(tvLight, topDrawable);
				} else {
					tvSos.setClickable(true);
					closeLight();
					tvLight.setText(R.string.flash_light_off);
					isLight = false;
					topDrawable = getResources().getDrawable(R.drawable.flash_light);
					setTopDrawable(tvLight, topDrawable);
				}
			}
			break;
		case R.id.tv_sos_flash:
			if (isLight) {
			} else {
				if (!isSos) {
					// Cleared before starting, because a stop request that found no pass running
					// leaves the flag set, and it would end the first new pass at once.
					isForceStop = false;
					startSos();
					tvLight.setClickable(false);
					
					topDrawable = getResources().getDrawable(R.drawable.sos_press);
					setTopDrawable(tvSos, topDrawable);
				} else {
					tvLight.setClickable(true);
					// 调用mTimer.cancel()后需加上该语句跳出运行中的定时器 否则将继续运行
					isForceStop = true;
					stopSos();
					topDrawable = getResources().getDrawable(R.drawable.sos_flash_screen);
					setTopDrawable(tvSos, topDrawable);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置顶部Drawable
	 * @param tv 要设置的TextView控件
	 * @param d 要设置的Drawable
	 */
	private void setTopDrawable(TextView tv, Drawable d){
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to the drawable's minimum size.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		tv.setCompoundDrawables(null, d, null, null);
	}

	/**
	 * The holder is used only by setPreviewDisplay in openLight, so these surface events need no
	 * handling.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
}
