/*
 * Lets the user choose the city whose pushes they receive, either by a one-shot Baidu location fix
 * or by picking from CityListActivity. Both paths end in requestCityCode, which POSTs the city
 * name to the server. When a non-empty code comes back, setCityTag registers it as the device's
 * JPush tag. The tag result is posted to mHandler only in manual mode; the handler then saves the
 * city and mode and re-enables the controls. The click handlers and the network callbacks share
 * the mode in isHand (mirrored to LOCATE_MODE) and the pending city in cityName.
 */
package cneb.app.view.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import cneb.app.JsonAPI;
import cneb.app.R;
import cneb.app.service.LocateService;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.view.base.BaseActivity;
import cneb.app.view.index.CityListActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashSet;
import java.util.Set;

/**
 * 推送设置
 */
public class PushSettingActivity extends BaseActivity {

    private SharePersistent mPersistent;
    private HttpUtils mHttpUtils;

    private TextView mCity;
    private Button mAutoBtn, mHandBtn;
    private ProgressBar mProgressBar;
    private String cityName;

    /**
     * True for manual city selection and false for automatic location; it also decides whether
     * network and tag results reach mHandler at all.
     */
    private boolean isHand;

    /**
     * Created anew by each getLocation call and kept so that switching to manual mode can stop it.
     */
    private LocationClient locationClient;// 定位服务

    /**
     * Created on the thread that builds the activity, so network and JPush callbacks can update
     * views through it. A what of 0 is the JPush success code copied in by setCityTag; 1 or any
     * other nonzero code shows the failure toast. On success the picked city and manual mode are
     * saved and LocateService is stopped. In every case the controls disabled in onActivityResult
     * are re-enabled and the spinner is hidden.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ToastUtils.showToast(getApplicationContext(), "切换成功");
                mCity.setText(cityName);
                mPersistent.putString(PushSettingActivity.this, "LOCATE_CITY", cityName);
                mPersistent.putBoolean(PushSettingActivity.this, "LOCATE_MODE", isHand);
                stopService(new Intent(PushSettingActivity.this, LocateService.class));
            } else {
                ToastUtils.showToast(getApplicationContext(), "切换失败");
            }
            mAutoBtn.setClickable(true);
            mCity.setClickable(true);
            mProgressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);
        showBack();
        setTopTitle(R.string.push_setting_title);
        initViews();
    }

    private void initViews() {
        mPersistent = SharePersistent.getInstance();
        mHttpUtils = new HttpUtils();

        // The mode must be known before the city view's clickability is set below.
        isHand = mPersistent.getBoolean(this, "LOCATE_MODE", false);

        mCity = (TextView) findViewById(R.id.push_setting_city);
        mProgressBar = (ProgressBar) findViewById(R.id.push_setting_progressbar);
        mCity.setOnClickListener(this);

        mAutoBtn = (Button) findViewById(R.id.push_setting_auto_locate);
        mHandBtn = (Button) findViewById(R.id.push_setting_hand_locate);
        mAutoBtn.setOnClickListener(this);
        mHandBtn.setOnClickListener(this);

        // 只有手动切换城市时城市名称才可以点击
        mCity.setClickable(isHand);

        // 推送的城市名称
        String city = mPersistent.getString(this, "LOCATE_CITY", "北京");
        mCity.setText(city);

        // gray_circle marks the active mode's button and gray_bg the inactive one; onClick uses
        // the same pairing.
        isHand = mPersistent.getBoolean(this, "LOCATE_MODE", false);
        // 自动定位按钮和手动切换按钮的状态变化
        if (isHand) {
            mAutoBtn.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            mHandBtn.setBackgroundColor(getResources().getColor(R.color.gray_circle));
        } else {
            mAutoBtn.setBackgroundColor(getResources().getColor(R.color.gray_circle));
            mHandBtn.setBackgroundColor(getResources().getColor(R.color.gray_bg));
        }
    }

    /**
     * Handles the pick from CityListActivity; only a result code of 2 and non-null data are
     * checked. Nothing happens when the name is empty or equals the displayed one, so showing 北京
     * and picking 北京 sends no request. Otherwise the auto button and the city view stay disabled
     * until mHandler reports back.
     */
    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        if (data != null && resultcode == 2) {
            cityName = data.getStringExtra("city");
            if (!TextUtils.isEmpty(cityName)) {
                String word = mCity.getText().toString();
                if (!word.equals(cityName)) {
                    ToastUtils.showToast(getApplicationContext(), "正在切换，请稍候…");
                    mProgressBar.setVisibility(View.VISIBLE);
                    mAutoBtn.setClickable(false);
                    mCity.setClickable(false);
                    requestCityCode(cityName);
                }
            }
        }
    }

    /**
     * 请求城市的code，成功后设置城市的标签
     */
    private void requestCityCode(String city) {
        // Sends the name as the POST body field mc, and JsonAPI.getCityId extracts the code from
        // the reply. An empty code and a network failure both count as failure. Either result
        // reaches mHandler only in manual mode, so in automatic mode a failure leaves the screen
        // unchanged.
        RequestParams params = new RequestParams();
        params.addBodyParameter("mc", city);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://uc.app-server.example:8080/GetJsonServlet", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        if (isHand) {
                            mHandler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        String cityCode = JsonAPI.getCityId(arg0.result);
                        if (!TextUtils.isEmpty(cityCode)) {
                            setCityTag(cityCode);
                        } else if (isHand) {
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                });
    }

    /**
     * 设置城市的标签，在设置的时候做为区分推送的属性值
     */
    private void setCityTag(String cityCode) {
        // The tag set holds just this one city code. The JPush result code becomes message.what so
        // mHandler can tell success (0) from failure; in automatic mode the result is dropped.
        Set<String> set = new HashSet<String>();
        set.add(cityCode);
        JPushInterface.setTags(this, set, new TagAliasCallback() {
            @Override
            public void gotResult(int arg0, String arg1, Set<String> arg2) {
                if (isHand) {
                    Message message = mHandler.obtainMessage();
                    message.what = arg0;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 获得当前位置信息
     */
    private void getLocation() {
        // The listener ignores fixes without a city and stops the client after the first fix that
        // has one. So although the option below asks for a fix every 1000 ms, normally only one
        // city lookup follows. A trailing 市 is trimmed: 上海市 becomes 上海, and an empty city becomes
        // 北京市 and then 北京.
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null && location.getCity() != null) {
                    cityName = location.getCity();
                    if (TextUtils.isEmpty(cityName)) {
                        cityName = "北京市";
                    }
                    // 去掉城市名称末尾的“市”
                    if (cityName != null && !"".equals(cityName) && cityName.endsWith("市")) {
                        cityName = cityName.substring(0, cityName.length() - 1);
                    }
                    mCity.setText(cityName);
                    // 请求该地区城市的code
                    requestCityCode(cityName);
                    locationClient.stop();
                }
            }
        });
        // 定位配置
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        // Address details are needed for getCity to return a city name.
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Automatic mode persists false, starts LocateService and begins a location fix. The
            // city view becomes unclickable, so the city list cannot be opened in this mode.
            case R.id.push_setting_auto_locate:
                isHand = false;
                mPersistent.putBoolean(this, "LOCATE_MODE", isHand);
                // 自动定位时城市名称的控件是不能点击的
                mCity.setClickable(isHand);

                mAutoBtn.setBackgroundColor(getResources().getColor(R.color.gray_circle));
                mHandBtn.setBackgroundColor(getResources().getColor(R.color.gray_bg));

                startService(new Intent(PushSettingActivity.this, LocateService.class));
                getLocation();
                break;
            // Manual mode stops any running location client and LocateService. It then saves the
            // city currently shown as LOCATE_CITY, which may be one just filled in by a location
            // fix.
            case R.id.push_setting_hand_locate:
                isHand = true;
                if (locationClient != null) {
                    locationClient.stop();
                }
                mPersistent.putBoolean(this, "LOCATE_MODE", isHand);
                stopService(new Intent(PushSettingActivity.this, LocateService.class));
                // 手动选择切换城市时城市名称控件是可以点击的
                mCity.setClickable(isHand);
                String word = mCity.getText().toString();
                if (!TextUtils.isEmpty(word)) {
                    mPersistent.putString(this, "LOCATE_CITY", word);
                }

                mAutoBtn.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                mHandBtn.setBackgroundColor(getResources().getColor(R.color.gray_circle));

                break;
            // Opens the city list with isPush set, using request code 2; the pick comes back
            // through onActivityResult.
            case R.id.push_setting_city:
                Intent intent = new Intent(this, CityListActivity.class);
                intent.putExtra("isPush", true);
                startActivityForResult(intent, 2);
                break;
            default:
                break;
        }
    }
}
