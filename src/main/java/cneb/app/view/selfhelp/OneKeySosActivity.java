/*
 * Shows a one-key SOS screen that puts the user's current Baidu map location next to their stored
 * profile, emergency contacts, recorded voice and preset words, and uploads them as one SOS
 * request. Each onResume calls checkLogin; when logged in, it fills the labels from
 * BaseApplication, fetches the profile over HTTP and starts a location request. The location
 * listener stores coordinates in fields and posts to mhandler, which updates the labels on the
 * main looper. A delayed handler message then draws the avatar marker. The edit dialogs write both
 * to the labels and back into BaseApplication, and sendSosInfo later reads those labels and
 * fields.
 */
package cneb.app.view.selfhelp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import cneb.app.JsonAPI;
import cneb.app.R;
import cneb.app.module.entity.EmergencyContact;
import cneb.app.module.entity.User;
import cneb.app.module.entity.UserInfoEntity;
import cneb.app.module.widget.RoundedImageView;
import cneb.app.net.NetWorkManager;
import cneb.app.net.RequestCallback;
import cneb.app.net.Task;
import cneb.app.utils.AudioUtil;
import cneb.app.view.base.BaseActivity;
import cneb.app.view.base.BaseApplication;
import cneb.app.view.user.LoginActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

public class OneKeySosActivity extends BaseActivity implements
		OnClickListener {

	private RoundedImageView ivLocation;
	private CircularImage mUserIcon;
	private CircularImage ivSmallIcon;
	private MapView mMapView;
	private TextView tvAddress;
	private TextView tvEmergencyContact;
	private TextView tvEmergencyVoice;
	private TextView tvEmergencyWords;
	private TextView tvLonLat;
	private TextView tvName;
	private TextView tvNum;
	private TextView tvmLocation;
	private Button btnConfirm;
	private TextView tvContactSetting;
	private TextView tvVoiceSetting;
	private TextView tvWordsSetting;
	private TextView tvAddressSetting;
	/**
	 * Registered with each new LocationClient in initMapView; its callback fills mLongitude,
	 * mLantitude, city, province and mAddrs.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyLocationConfigeration.LocationMode mCurrentMode;
	private BaiduMap mBaiduMap;
	LocationClient mLocClient;
	/**
	 * Cleared on the first fix and never set back, so the map camera animates to the user only
	 * once per activity instance, even though each onResume requests a new fix.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private Dialog dialog;
	private String telNum;
	private String address;
	private String emergencyWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the Baidu SDK needs initializing before the
		// layout's MapView is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_one_key_sos);
		initView();
		initEvent();
		setTopTitle(R.string.selfhelp_menu1);
		showBack();
	}

	private FrameLayout frame;
	private ImageView ivGoToLogin;
	private BitmapDescriptor mCurrentMarker;
	private Marker mMarker;
	/**
	 * Raw decimal degrees from the last fix. Until the first fix they stay 0.0, and that is what
	 * sendSosInfo uploads.
	 */
	private double mLongitude;
	private double mLantitude;
	private String mAddrs;
	private FrameLayout flLoading;
	private String city;
	/**
	 * One xUtils HttpUtils instance, reused by every profile request that initNetWork sends.
	 */
	private HttpUtils http = new HttpUtils();
	private String num1;
	private String num2;
	private String person1;
	private String person2;
	private ImageView ivPlayBtn;
	private MediaPlayer mPlayer;
	/**
	 * Set before playback is attempted and cleared on a missing file, an exception or stopPlay.
	 * The voice label and play button read it to choose between starting and stopping.
	 */
	private boolean isPlaying = false;
	private String voicePath;
	private boolean stop = false;
	/**
	 * Degree-minute-second strings built by convertToSexagesimal. Message 33 shows them in
	 * tvLonLat.
	 */
	private String mCurrentLongitude;
	private String mCurrentLantitude;
	private String province;
	private AudioManager audioManager;
	/**
	 * STREAM_MUSIC volume captured once in initView; stopPlay restores it after playMedia has
	 * raised the stream to its maximum.
	 */
	private int currentVolume;
	
	
	//判断用户是否登陆
		private void checkLogin(){
			// Runs on every onResume, so logging in from LoginActivity and coming back refreshes
			// the screen without recreating it.
			boolean hasLogin =BaseApplication.getInstance().isLogin();
			if(hasLogin){
				frame.setVisibility(View.INVISIBLE);
				frame.setClickable(false);
				//当前位置小图标
				Drawable d = getResources().getDrawable(R.drawable.iv_descriptor_bg);
				int width = d.getMinimumWidth();
				int height = d.getMinimumHeight();
				ivSmallIcon = new CircularImage(this);
				android.view.ViewGroup.LayoutParams p = new android.view.ViewGroup.LayoutParams(width, height);
				ivSmallIcon.setLayoutParams(p);
				ivSmallIcon.setBackgroundResource(R.drawable.iv_descriptor_bg);
				
				// Fills the labels from local storage first, then asks the server for the profile,
				// then starts location. The network reply and the location fix come back later, in
				// either order.
				initData();
				initNetWork();
				initMapView();
			}else{
				// The logged-out overlay is shown and made clickable. Its own click reaches
				// onClick's default branch, which does nothing; only iv_to_login opens
				// LoginActivity.
				frame.setVisibility(View.VISIBLE);
				frame.setOnClickListener(this);
				frame.setClickable(true);
			}
		}

	private void initNetWork() {
		// Without a stored user id no request is sent, so the avatars and the marker are never
		// loaded.
		String id = BaseApplication.getInstance().getUserId_2();
		if(!TextUtils.isEmpty(id)){
			// Failures are ignored, leaving the locally stored name and the default icons in
			// place.
			http.send(HttpRequest.HttpMethod.POST, "http://uc.example:8080/personalInfo?user_id="+id, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					// Only the first parsed entry is used; an empty body or empty list leaves the
					// screen unchanged.
					String data = response.result;
					if(!TextUtils.isEmpty(data)){
					List<UserInfoEntity> userList = JsonAPI.getUserInfoData(data);
					if(userList!= null && userList.size()>0){
						UserInfoEntity userInfo = userList.get(0);
						initUserInfo(userInfo);
					}
					
				}
				}
			});
		}
	
	}
	
	protected void initUserInfo(UserInfoEntity userInfo) {
		if(userInfo!=null){
			// Loads the large avatar and the small marker avatar from separate URLs, and changes
			// the name only when the server sends a non-empty one.
			BitmapUtils bitmap = new BitmapUtils(this);
				if(!TextUtils.isEmpty(userInfo.getHeadPhoto())){
					bitmap.display(mUserIcon, userInfo.getHeadPhoto());
				}
				if(!TextUtils.isEmpty(userInfo.getHeadPhotohead())){
					bitmap.display(ivSmallIcon, userInfo.getHeadPhotohead());
				}
				if(!TextUtils.isEmpty(userInfo.getName())){
					tvName.setText(userInfo.getName());
				}
				// The marker is snapshotted from ivSmallIcon when message 10 fires 1500 ms later,
				// so it shows whatever image the view holds then. onStop removes the message if it
				// is still pending.
				mhandler.sendEmptyMessageDelayed(10, 1500);
				
			}
	}

	private void initMapView() {
		// Looks up the MapView again, zooms to level 14 and turns on the my-location layer before
		// starting location.
		mCurrentMode = MyLocationConfigeration.LocationMode.NORMAL;
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 地图初始化
		// 设置地图的放大比例
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// A client left from an earlier onResume is stopped before it is replaced, so only one
		// client keeps delivering fixes.
		if (mLocClient != null)
			mLocClient.stop();
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for updates every 1000 ms, but the listener stops the client after its first fix,
		// so each start yields one location.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true); // 返回当前地址

		hideMapControl();

		mLocClient.setLocOption(option);
		// Starts locating with bd09ll coordinates, GPS and address lookup turned on; the result
		// arrives in myListener.
		mLocClient.start();
	}

	private void hideMapControl() {
		// ************************* 获取到缩放控件所在的View *******************************
		// 获取子View的个数
		int childCount = mMapView.getChildCount();
		// Finds the first ZoomControls child of the MapView and hides it. The same search then
		// runs a second time.
		View zoom = null;
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			// 缩放控件、
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		if (zoom != null)
			zoom.setVisibility(View.GONE);
		// ************************* 再次查找ZoomControls控件 *******************************
		// 获取子View的个数
		int count = mMapView.getChildCount();
		View scale = null;
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				scale = child;
				break;
			}
		}
		if (scale != null)
			scale.setVisibility(View.GONE);
		
		// 设置指南针
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		// Turns on the compass, then removes the MapView's child at index 1 when there is more
		// than one child.
		mUiSettings.setCompassEnabled(true);
		// 移除地图的第二个子View
		if (mMapView != null && mMapView.getChildCount() > 1)
			mMapView.removeViewAt(1);
		
	}

	private void initData() {
		// Fills the profile section from BaseApplication. The local telNum and address shadow the
		// fields of the same names, which only the dialogs assign.
		if(BaseApplication.getInstance().isLogin()){
			String name = BaseApplication.getInstance().getUserName();
			String telNum = BaseApplication.getInstance().getUserTelNum();
			tvName.setText(name);
			if(!TextUtils.isEmpty(telNum)){
				tvNum.setText(telNum);
			}
			EmergencyContact ec = BaseApplication.getInstance().getEmergencyContact();
			if(ec != null){
				// Example: contacts A/111 and B/222 give "紧急联系人:\r\nA: 111\r\nB: 222". The second
				// line appears only when person2 is non-empty.
				String s = "紧急联系人:\r\n"+ec.person1+": "+ec.num1+"\r\n";
				if(!TextUtils.isEmpty(ec.person2)){
					s += ec.person2+": "+ec.num2;
				}
				tvEmergencyContact.setText(s);
			}
			String voiceName = BaseApplication.getInstance().getEmergencyVocieName();
			if(!TextUtils.isEmpty(voiceName)){
				tvEmergencyVoice.setText(voiceName);
				// voicePath is set only here, from the stored voice name, and sendSosInfo uploads
				// it. A name picked through RecordVoiceActivity changes the label but not this
				// field.
				voicePath = AudioUtil.getExtranlCnebFilePath()+"/cneb2016/sosarm/"+voiceName.trim()+".amr";
			}
			String words = BaseApplication.getInstance().getEmergencyWords();
			if(!TextUtils.isEmpty(words)){
				tvEmergencyWords.setText(words);
			}
			
			String address = BaseApplication.getInstance().getAddress();
			if(!TextUtils.isEmpty(address)){
				tvAddress.setText(address);
			}
			
			
		}
		
	}

	private void initEvent() {
		mUserIcon.setOnClickListener(this);
		tvAddress.setOnClickListener(this);
		tvEmergencyContact.setOnClickListener(this);
		tvEmergencyVoice.setOnClickListener(this);
		tvEmergencyWords.setOnClickListener(this);
		tvLonLat.setOnClickListener(this);
		tvName.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		tvContactSetting.setOnClickListener(this);
		tvVoiceSetting.setOnClickListener(this);
		tvWordsSetting.setOnClickListener(this);
		tvAddressSetting.setOnClickListener(this);
		tvNum.setOnClickListener(this);
		ivGoToLogin.setOnClickListener(this);
		ivPlayBtn.setOnClickListener(this);
	}

	private void initView() {
		// The music stream volume is read once here, before playMedia can change it, so stopPlay
		// has a level to restore.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mUserIcon = (CircularImage) findViewById(R.id.iv_user_icon);
		mMapView = (MapView) findViewById(R.id.bmapView);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvEmergencyContact = (TextView) findViewById(R.id.tv_emergency_contact);
		tvEmergencyVoice = (TextView) findViewById(R.id.tv_emergency_voice);
		tvEmergencyWords = (TextView) findViewById(R.id.tv_emergency_words);
		tvLonLat = (TextView) findViewById(R.id.tv_lon_lat);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvNum = (TextView) findViewById(R.id.tv_num);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		tvContactSetting = (TextView) findViewById(R.id.tv_click_contact);
		tvVoiceSetting = (TextView) findViewById(R.id.tv_click_voice);
		tvWordsSetting = (TextView) findViewById(R.id.tv_click_word);
		tvAddressSetting = (TextView) findViewById(R.id.tv_click_address);
		tvmLocation = (TextView) findViewById(R.id.tv_mlocation);
		frame = (FrameLayout) findViewById(R.id.fl_frame);
		flLoading = (FrameLayout) findViewById(R.id.fl_loading);
		ivGoToLogin = (ImageView) findViewById(R.id.iv_to_login);
		ivPlayBtn = (ImageView) findViewById(R.id.iv_play_btn);
		// The upload overlay starts hidden; sendSosInfo shows it and the upload callback hides it
		// again.
		flLoading.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		// checkLogin runs before mMapView.onResume because initMapView may assign mMapView again.
		// Resume and pause are passed to the MapView as the Baidu map SDK requires.
		checkLogin();
		if (mMapView != null)
			mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		if (mMapView != null)
			mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Drops a pending avatar-marker message, so no overlay is added while the activity is
		// stopped.
		mhandler.removeMessages(10);
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 111 matches the RecordVoiceActivity launch in onClick. Only a returned
		// hasSave of true updates the voice label, which playMedia then uses to find the file.
		if(requestCode == 111){
			if(data!=null){
				boolean hasSave = data.getBooleanExtra("hasSave", false);
				if(hasSave){
					String saveName = data.getStringExtra("saveName");
					tvEmergencyVoice.setText(saveName);
				}
			}
				
		}
	}
	
	@Override
	protected void onDestroy() {
		// Tear-down order: stop location, stop and release the player, turn off the my-location
		// layer, then destroy the MapView. Nulling mMapView makes late location callbacks return
		// early.
		if(mLocClient != null){
			mLocClient.stop();
		}
		if(isPlaying){
			stopPlay();
		}
		if(mPlayer != null){
			mPlayer.release();
			mPlayer = null;
		}
		if (null != mBaiduMap) {
			mBaiduMap.setMyLocationEnabled(false);
		}
		if (null != mMapView){
			mMapView.onDestroy();
			mMapView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Both tv_emergency_contact and tv_click_contact open the contact dialog. Name, address,
		// coordinate and user-icon clicks fall to default and do nothing.
		switch (v.getId()) {
		case R.id.tv_num:		//联系电话
			showTelnumEditDialog();
			break;
		case R.id.tv_click_address:			//常住地址
			showAddressSettingDialog();
			break;
		case R.id.tv_emergency_contact:			//紧急联系人
			showEmergencyContactSettingDialog();
			break;
		case R.id.tv_click_contact:			//紧急联系人
			showEmergencyContactSettingDialog();
			break;
		case R.id.tv_emergency_voice:
			if(!isPlaying){
				// The voice label starts or stops playback of the file named by its own text;
				// starting it also clears the stop flag.
				stop = false;
				playMedia(tvEmergencyVoice.getText().toString());
			}else{
				stopPlay();
			}
			break;
		case R.id.tv_click_voice:
			// The recording screen's result comes back in onActivityResult with request code 111.
			Intent intent = new Intent(this, RecordVoiceActivity.class);
			startActivityForResult(intent, 111);
			break;
		case R.id.iv_play_btn:
			if(isPlaying){
				stopPlay();
			}else{
				playMedia(tvEmergencyVoice.getText().toString());
			}
			break;
		case R.id.tv_click_word:
			showEmergencyWordSettingDialog();
			break;
		// The confirm button is the single SOS action: it starts the voice alarm and uploads all
		// collected information.
		case R.id.btn_confirm:
			sendSosInfo();
			break;
		case R.id.iv_to_login:
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
			
			break;
		default:
			break;
		}
	}

	private void sendSosInfo() {
		// The loading overlay stays visible until afterReq runs.
		flLoading.setVisibility(View.VISIBLE);
		String infoDesc = tvEmergencyWords.getText().toString();
		String userAddress = tvAddress.getText().toString();
		EmergencyContact ec = BaseApplication.getInstance().getEmergencyContact();
		// Example: contacts A/111 and B/222 give "A:111,B:222". With no stored contact the string
		// stays empty.
		String namenum = "";
		if(ec != null){
			namenum+=ec.person1+":"+ec.num1;
			if(!TextUtils.isEmpty(ec.person2)){
				namenum+=","+ec.person2+":"+ec.num2;
			}
		}
		// Starts the looping voice alarm at maximum volume next to the upload. A missing recording
		// only shows a toast; the upload still goes ahead.
		playMedia(tvEmergencyVoice.getText().toString());
		// Uploads the stored voicePath, the words and address labels, the contact string, the last
		// raw coordinates and the city and province from the last fix.
		NetWorkManager.getInstance(this).uploadSosInfo(new RequestCallback() {
						
						@Override
						public void afterReq(Task tInfo) {
							flLoading.setVisibility(View.GONE);
							User u = (User) tInfo.mResult;
							// A null result or -1 reports a server failure. 0 reports success, -5
							// an upload failure and -6 a login prompt; any other code shows no
							// toast.
							if(u==null || u.getResult() == -1){
								Toast.makeText(OneKeySosActivity.this, "服务器异常，上传失败!", Toast.LENGTH_SHORT).show();
							}else if(u.getResult() == 0){
								Toast.makeText(OneKeySosActivity.this, "上传成功！", Toast.LENGTH_SHORT).show();
							}else if(u.getResult() == -5){
								Toast.makeText(OneKeySosActivity.this, "上传失败！", Toast.LENGTH_SHORT).show();
								
							}else if(u.getResult() == -6){
								Toast.makeText(OneKeySosActivity.this, "您还没有登录，请先登录!", Toast.LENGTH_SHORT).show();
							}
						}
					}, voicePath, infoDesc, mLongitude, mLantitude, namenum, userAddress, city,province);
	}

	private void stopPlay() {
		// Does nothing unless a player exists and is actually playing, so the flags and volume
		// change only when sound is stopped.
		if (null != mPlayer && mPlayer.isPlaying()) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			stop = true;
			isPlaying = false;
			// Puts the music volume back to the level captured in initView and hides the play
			// button.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			ivPlayBtn.setVisibility(View.INVISIBLE);
		}
	}

	private void playMedia(String name) {
		// The flag is set before the file check, so every failure path below must clear it again.
		isPlaying = true;
		// Example: name " alarm " resolves to external path + "/cneb2016/sosarm/alarm.amr",
		// because the name is trimmed before ".amr" is added.
		String path = AudioUtil.getExtranlCnebFilePath()+"/cneb2016/sosarm/"+name.trim()+".amr";
		Log.i("sosdev", "path ="+path);
		File file = new File(path);
		if(!file.exists()){
			isPlaying = false;
			Toast.makeText(this, "找不到该录音文件，请重新录入。", Toast.LENGTH_SHORT).show();
		}else{
		try {
			// One MediaPlayer is created lazily and reused until stopPlay or onDestroy releases
			// it.
			if(mPlayer == null){
				mPlayer = new MediaPlayer();
			}
			// A player that is already playing is left as it is, so a second call neither restarts
			// nor changes the track.
			if (!mPlayer.isPlaying()) {
				mPlayer.reset();
				mPlayer.setDataSource(path);
				// Looping makes the alarm repeat until stopPlay. prepare() is synchronous and
				// throws IOException when the file can't be read.
				mPlayer.setLooping(true);
				mPlayer.prepare();
				// The music stream is raised to its maximum before start; stopPlay restores the
				// saved level.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);//设置音量为最大值
				mPlayer.start();
				ivPlayBtn.setVisibility(View.VISIBLE);
			}
		} catch (IllegalStateException e) {
			isPlaying = false;
			e.printStackTrace();
		} catch (IOException e) {
			isPlaying = false;
			e.printStackTrace();
		}
		}
	}
	
	//电话输入弹窗
		private void showTelnumEditDialog() {
			// Phone, address and words dialogs share the save_dialog layout and the one dialog
			// field. The dialog field always points to the newest dialog, which its buttons
			// dismiss.
			dialog = new Dialog(this);
			View view = View.inflate(this, R.layout.save_dialog, null);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(view);

			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			final EditText et = (EditText) view.findViewById(R.id.et_savename);
			et.setHint("请填写联系电话");
			TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
			TextView tvOK = (TextView) view.findViewById(R.id.tv_ok);
			TextView tvTittle = (TextView) view.findViewById(R.id.tv_tittle);
			tvTittle.setText("联系电话");

			tvCancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			tvOK.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Empty input closes the dialog without changing the label or the stored
					// number.
					telNum = et.getText().toString();
					if(!TextUtils.isEmpty(telNum)){
						tvNum.setText(telNum);
						BaseApplication.getInstance().setUserTelNum(telNum);
					}
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	
	//常住地址弹窗
			private void showAddressSettingDialog() {
				dialog = new Dialog(this);
				View view = View.inflate(this, R.layout.save_dialog, null);

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(view);

				dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				final EditText et = (EditText) view.findViewById(R.id.et_savename);
				et.setHint("请填写您的常住地址");
				TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
				TextView tvOK = (TextView) view.findViewById(R.id.tv_ok);
				TextView tvTittle = (TextView) view.findViewById(R.id.tv_tittle);
				tvTittle.setText("常住地址");

				tvCancle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				tvOK.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// As with the phone number, only non-empty text is shown and saved to
						// BaseApplication.
						address = et.getText().toString();
						if(!TextUtils.isEmpty(address)){
							tvAddress.setText(address);
							BaseApplication.getInstance().setAddress(address);
						}
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			//紧急文字弹窗
			private void showEmergencyWordSettingDialog() {
				dialog = new Dialog(this);
				View view = View.inflate(this, R.layout.save_dialog, null);

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(view);

				dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				final EditText et = (EditText) view.findViewById(R.id.et_savename);
				et.setHint("请预设紧急文字");
				TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
				TextView tvOK = (TextView) view.findViewById(R.id.tv_ok);
				TextView tvTittle = (TextView) view.findViewById(R.id.tv_tittle);
				tvTittle.setText("紧急文字设置");

				tvCancle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				tvOK.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Saves non-empty words to the label and BaseApplication; sendSosInfo
						// later sends the label text.
						emergencyWord = et.getText().toString();
						if(!TextUtils.isEmpty(emergencyWord)){
							tvEmergencyWords.setText(emergencyWord);
							BaseApplication.getInstance().setEmergencyWords(emergencyWord);
						}
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			
			//紧急联系人弹窗
			private void showEmergencyContactSettingDialog() {
				dialog = new Dialog(this);
				View view = View.inflate(this, R.layout.emergency_contact_dialog, null);

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(view);

				dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				final EditText etPerson1 = (EditText) view.findViewById(R.id.et_contact1);
				final EditText etPerson2 = (EditText) view.findViewById(R.id.et_contact2);
				final EditText etNum1 = (EditText) view.findViewById(R.id.et_number1);
				final EditText etNum2 = (EditText) view.findViewById(R.id.et_number2);
				
				TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
				TextView tvOK = (TextView) view.findViewById(R.id.tv_ok);
				// Pre-fills the fields from the stored contacts; the second pair is filled only
				// when person2 is non-empty.
				EmergencyContact ec = BaseApplication.getInstance().getEmergencyContact();
				if(ec != null){
					etPerson1.setText(ec.person1);
					etNum1.setText(ec.num1);
					if(!TextUtils.isEmpty(ec.person2)){
						etPerson2.setText(ec.person2);
						etNum2.setText(ec.num2);
					}
				}
				
				tvCancle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				tvOK.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Message 22 carries the new label text to mhandler, and the contact is
						// saved to BaseApplication in the same step.
						EmergencyContact ec = new EmergencyContact();
						Message msg  = new Message();
						msg.what = 22;
						person1 = etPerson1.getText().toString();
						person2 = etPerson2.getText().toString();
						num1 =etNum1.getText().toString();
						num2 =etNum2.getText().toString();
						//输入框都不为空
						if(!TextUtils.isEmpty(person1) && !TextUtils.isEmpty(person2) &&
								!TextUtils.isEmpty(num1) && !TextUtils.isEmpty(num2)){
							// Both pairs complete: both are stored and shown.
							ec.person1 = person1;
							ec.num1 = num1;
							ec.person2 = person2;
							ec.num2 = num2;
							String s = "紧急联系人: \r\n" + person1+": "+num1+"\r\n"+person2+": "+num2;
							msg.obj = s;
							mhandler.sendMessage(msg);
							BaseApplication.getInstance().setEmergencyContact(ec);
							dialog.dismiss();
							//人名1、号码1都不为空
						}else if(!TextUtils.isEmpty(person1) && !TextUtils.isEmpty(num1)){
							//人名2 、号码2都为空  或者 人名2 、号码2都不为空
							if((TextUtils.isEmpty(person2) && TextUtils.isEmpty(num2)) || ( !TextUtils.isEmpty(person2) && !TextUtils.isEmpty(num2))){
								// Only the first pair is complete and the second pair is fully
								// empty, so only person1/num1 are stored. A half-filled second
								// pair gets a toast and the dialog stays open.
								ec.person1 = person1;
								ec.num1 = num1;
								String s = "紧急联系人: \r\n" + person1+": "+num1;
								msg.obj = s;
								mhandler.sendMessage(msg);
								BaseApplication.getInstance().setEmergencyContact(ec);
								dialog.dismiss();
							}else{
								//人名2 、号码2一个为空，一个不为空
								Toast.makeText(OneKeySosActivity.this, "请您补全紧急联系人信息", Toast.LENGTH_SHORT).show();
							}
							//人名2、号码2都不为空
						}else if(!TextUtils.isEmpty(person2) && !TextUtils.isEmpty(num2)){
							//人名1 、号码1都为空 或者 人名1 、号码1都不为空
							if((TextUtils.isEmpty(person1) && TextUtils.isEmpty(num1)) || ( !TextUtils.isEmpty(person1) && !TextUtils.isEmpty(num1))){
								// Only the second pair is complete: it is moved into the
								// person1/num1 slot. Example: empty/empty, B/222 is stored as
								// person1=B, num1=222. A half-filled first pair, such as A with an
								// empty number, gets the completion toast instead.
								ec.person1 = person2;
								ec.num1 = num2;
								String s = "紧急联系人: \r\n" + person2+": "+num2;
								msg.obj = s;
								mhandler.sendMessage(msg);
								BaseApplication.getInstance().setEmergencyContact(ec);
								dialog.dismiss();
							}else{
								//人名1 、号码1一个为空，一个不为空
								Toast.makeText(OneKeySosActivity.this, "请您补全紧急联系人信息", Toast.LENGTH_SHORT).show();
							}
						}else{
							//都为空
							Toast.makeText(OneKeySosActivity.this, "请您填写紧急联系人信息", Toast.LENGTH_SHORT).show();
						}
					}
				});
				dialog.show();
			}
	
	/**
	 * Bound to the main looper, so the location callback and the dialogs can post label changes
	 * and the overlay step here.
	 */
	private Handler mhandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			// Message 22: obj holds the finished contact text.
			if(msg.what == 22){
				String s = msg.obj.toString();
				tvEmergencyContact.setText(s);
			}
			// Message 33: shows the DMS strings and, when non-empty, the address stored by the
			// last fix.
			if(msg.what == 33){
				tvLonLat.setText("东经："+mCurrentLongitude+"  "+"北纬："+mCurrentLantitude);
				if(!TextUtils.isEmpty(mAddrs)){
					tvmLocation.setText(mAddrs);
				}
			}
			// Message 10 comes from initUserInfo's delayed send.
			if(msg.what == 10){
				addInfosOverlay();
			}
		};
		};

	/**
	 * Each fix stores the raw and DMS coordinates, the address, city and province, updates the
	 * my-location layer and posts message 33.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// These fields are read later by message 33 and by sendSosInfo; they keep their last
			// values until another fix arrives.
			mAddrs = location.getAddrStr();
			city = location.getCity();
			province = location.getProvince();
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(0).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			mLongitude = location.getLongitude();
			mLantitude = location.getLatitude();
			// mLantitude and mLongitude must be set first, since the DMS strings are built from
			// them.
			mCurrentLantitude = convertToSexagesimal(mLantitude);
			mCurrentLongitude = convertToSexagesimal(mLongitude);
			BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.map_descriptor);
			
			// 设置自定义图标
			MyLocationConfigeration config = new MyLocationConfigeration(
					mCurrentMode, true, mCurrentMarker);
			mBaiduMap.setMyLocationConfigeration(config);
			mhandler.sendEmptyMessage(33);
			Log.i("sosdev", "city = "+location.getCity()+"addr "+location.getAddrStr());
			// Only the very first fix moves the camera, so a later fix after onResume does not
			// pull the map away from where the user has panned.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			
			// Stopping here makes each start() yield one fix, despite the 1000 ms scan span.
			mLocClient.stop();
		}

	}
	//在当前位置上方添加头像标记
	public void addInfosOverlay() {
    	// Shifts the avatar 0.0012 degrees north of the fix so it sits above the location icon;
    	// example: latitude 39.9 puts it at 39.9012. Each call adds one more marker.
    	LatLng latLng = new LatLng(mLantitude+0.0012, mLongitude);
        //定义Maker坐标点 
        //构建Marker图标 
        OverlayOptions overlayOptions = new MarkerOptions().position(latLng)
        		.icon(BitmapDescriptorFactory.fromView(ivSmallIcon))
        		.zIndex(5); 
        //在地图上添加Marker，并显示 
       if(mBaiduMap != null){
        mMarker = (Marker) (mBaiduMap.addOverlay(overlayOptions));
       }
        
    }
	
	//将小数坐标转换为以度分秒表示的字符串
	  public String convertToSexagesimal (double num) {
	    // 度，x°
	    int du = (int) Math.floor(Math.abs(num));
	     // 分，y′
	    double temp =getdPoint(Math.abs(num)) * 60;
	    // Example: 39.75 gives du 39; the fraction 0.75 times 60 is 45, so fen is 45; the
	    // remainder 0 gives 0 seconds, making "39 ° 45 ′ 0 ″ ".
	    int fen = (int) Math.floor(temp);
	    // 秒，取整
	    double miao = getdPoint(temp)* 60;
	    // Works on the absolute value and adds the sign back as a prefix. Example: -0.5 gives " -0
	    // ° 30 ′ 0 ″ ". Seconds are truncated, not rounded.
	    return(num < 0) ? " -" + du + " ° " + fen + " ′ "+(int)miao+" ″ " : du + " ° " + fen + " ′ "+(int)miao+" ″ ";
	  }
	 /**
	  * Returns the fractional part by subtracting the integer part with BigDecimal, then narrowing
	  * to float. Example: 45.5 gives 0.5.
	  */
	 public double getdPoint(double num) {
	     int fInt = (int) num;
	     // (int) truncates toward zero, so a negative input would give a negative fraction;
	     // convertToSexagesimal passes only absolute values.
	     double dPoint = new BigDecimal(Double.toString(num)).subtract(new BigDecimal(Integer.toString(fInt))).floatValue();
	     return dPoint;
	}
}
