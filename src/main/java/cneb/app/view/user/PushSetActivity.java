/*
 * Lets the user turn push on or off, turn automatic location on or off, and follow up to five
 * cities. The ids of the followed cities, plus the located city's id in locationId, are gathered
 * in set, and the whole set is sent as push tags through JPushInterface.setTags after each change.
 * City names become ids through a POST of the name as "mc" to GetJsonServlet, and the reply's "mc"
 * object carries the name and the id. Both switch states are saved as preferences when toggled.
 * cityList is saved as JSON in onDestroy and reloaded in initViews.
 */
package cneb.app.view.user;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import cneb.app.R;
import cneb.app.module.entity.CityEntity;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ShowDialogUtils;
import cneb.app.utils.ToastUtils;
import cneb.app.view.base.BaseActivity;
import cneb.app.view.index.CityListActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 推送设置界面
 */
public class PushSetActivity extends BaseActivity {
	/**
	 * One client is shared by the followed-city lookup and the located-city lookup.
	 */
	private HttpUtils http = new HttpUtils();
	private TextView tips1, tips2, tips3;
	private TextView cities,city;
	private LocationClient client;
	private TextView add, delete;
	private ImageView switcher1, switcher2;
	/**
	 * The capacity of 5 matches the follow limit checked in the click handler and in
	 * onActivityResult. The list is replaced entirely when a saved list is loaded.
	 */
	private List<CityEntity> cityList= new ArrayList<CityEntity>(5);;
	private SharePersistent persistent = SharePersistent.getInstance();
	private String locationName;
	private boolean isPushOn;
	private boolean isAutoLocation;
	/**
	 * The tag ids sent to the push service: followed city ids, plus locationId once it has been
	 * resolved.
	 */
	private Set<String> set = new HashSet<String>();
	/**
	 * Filled by reqCityCode and set to an empty string when automatic location is switched off.
	 */
	private String locationId;
	
	/**
	 * Tag-setting callbacks post their results here so that they reach the main thread.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_set);
		setTopTitle(R.string.push_setting_title);
		showBack();
		initViews();
	}
	
	/**
	 * Posts a message only when the result code is 0. The message's what field is left at its
	 * default.
	 */
	private void setLocationJpushCity(Set<String> set) {
		JPushInterface.setTags(this, set, new TagAliasCallback() {
			
			@Override
			public void gotResult(int code, String arg1, Set<String> set) {
				if(code == 0){
					Message msg = handler.obtainMessage();
					msg.obj = set;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 极光推送设置
	 */
	private void setJpushCity(final Set<String> sets){
		// Posts every result, whatever its code, with the code in what and the tags the service
		// reports in obj.
		JPushInterface.setTags(this, sets, new TagAliasCallback() {
			@Override
			public void gotResult(final int code, String alias, final Set<String> tags) {
				final Message msg = handler.obtainMessage();
				msg.what = code;
				msg.obj = tags;
				handler.sendMessage(msg);
			}
		});
	}

	private void initViews() {
		final View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				switch (v.getId()) {
				// Flips the state and its icon, applies it to the push service, then saves it
				// under isPushOn.
				case R.id.switcher1:
					//推送开关
					if (isPushOn) {
						switcher1.setImageResource(R.drawable.push_off);
						isPushOn = false;
					} else {
						switcher1.setImageResource(R.drawable.push_on);
						isPushOn = true;
					}
					openOrCloseJpush(isPushOn);
					persistent.putBoolean(PushSetActivity.this, "isPushOn", isPushOn);
					break;
				case R.id.switcher2:
					//定位开关
					if (isAutoLocation) {
						switcher2.setImageResource(R.drawable.push_off);
						// Switching location off clears the shown city and rebuilds the tags from
						// followed cities only, which drops locationId. For example, if set is {L}
						// and no cities are followed, the set is cleared and an empty set is sent.
						isAutoLocation = false;
						locationName = "";
						city.setText(locationName);
						if(set.size() != 0){
							set.clear();
							locationId = "";
							for(int i=0;i<cityList.size();i++){
								String id = cityList.get(i).getId();
								set.add(id);
							}
							setJpushCity(set);
						}else{
							// With an empty set, a set holding one empty-string entry is sent
							// instead.
							set.add("");
							setJpushCity(set);
						}
					} else {
						switcher2.setImageResource(R.drawable.push_on);
						isAutoLocation = true;
					}
					// On false this only stops any running client; on true it starts a new lookup.
					openOrCloseLocation(isAutoLocation);
					persistent.putBoolean(PushSetActivity.this, "isAutoLocation", isAutoLocation);
					break;
				case R.id.push_add:
					// Five is the follow limit; the city picker opens only below it.
					if(cityList.size() == 5){
						ToastUtils.showToast(PushSetActivity.this, "关注城市数已达上限");
					}else{
						intent.setClass(PushSetActivity.this, CityListActivity.class);
						intent.putExtra("isPush", true);
						// onActivityResult filters on a result code of 2, not on this request
						// code.
						startActivityForResult(intent, 2);
					}
					break;
				case R.id.push_delete:
					if(cityList.size() <1){
						ToastUtils.showToast(PushSetActivity.this, "请先选择关注的城市");
					}else{
						ShowDialogUtils.showDeleteCityDialog(PushSetActivity.this , cityList);
					}
					break;

				default:
					break;
				}
			}
		};
		tips1 = (TextView) findViewById(R.id.push_tips_1);
		tips2 = (TextView) findViewById(R.id.push_tips_2);
		tips3 = (TextView) findViewById(R.id.push_tips_3);
		cities = (TextView) findViewById(R.id.push_cities);
		switcher1 = (ImageView) findViewById(R.id.switcher1);
		switcher2 = (ImageView) findViewById(R.id.switcher2);
		switcher1.setOnClickListener(clickListener);
		switcher2.setOnClickListener(clickListener);
		
		//消息推送开关设置
		isPushOn= persistent.getBoolean(this, "isPushOn", true);
		if (isPushOn) {
			switcher1.setImageResource(R.drawable.push_on);
		} else {
			switcher1.setImageResource(R.drawable.push_off);
		}
		//定位开关设置
		isAutoLocation=persistent.getBoolean(this, "isAutoLocation", true);
		if (isAutoLocation) {
			switcher2.setImageResource(R.drawable.push_on);
			// When the saved state is on, the location lookup starts each time the screen opens.
			openOrCloseLocation(isAutoLocation);
		} else {
			switcher2.setImageResource(R.drawable.push_off);
		}
		//关注城市的增加、删除
		add = (TextView)findViewById(R.id.push_add);
		delete = (TextView) findViewById(R.id.push_delete);
		add.setOnClickListener(clickListener);
		delete.setOnClickListener(clickListener);
		
		city = (TextView) findViewById(R.id.push_city);
		//对不同色显示部分文字设置
		Resources resources = getResources();
		SpannableStringBuilder style1 = new SpannableStringBuilder(resources
				.getString(R.string.push_tips1_left)
				+ resources.getString(R.string.push_tips1_center)
				+ resources.getString(R.string.push_tips1_right));
		SpannableStringBuilder style2 = new SpannableStringBuilder(resources
				.getString(R.string.push_tips2_left)
				+ resources.getString(R.string.push_tips2_center)
				+ resources.getString(R.string.push_tips2_right));
		SpannableStringBuilder style3 = new SpannableStringBuilder(resources
				.getString(R.string.push_tips3_left)
				+ resources.getString(R.string.push_tips3_center)
				+ resources.getString(R.string.push_tips3_right));
		// One span object is reused for all three tips. The offsets are character positions in
		// each concatenated string, and setSpan throws if an end offset passes the string's
		// length.
		ForegroundColorSpan fcsText = new ForegroundColorSpan(Color.BLUE);
		style1.setSpan(fcsText, 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style2.setSpan(fcsText, 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style3.setSpan(fcsText, 10, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		tips1.setText(style1);
		tips2.setText(style2);
		tips3.setText(style3);
		// Restores the followed cities saved by onDestroy and puts their ids in set. locationId
		// joins later, once the location lookup resolves it.
		String cityJson=persistent.getString(PushSetActivity.this, "cityList", "");
		if(!TextUtils.isEmpty(cityJson)){
			cityList=JSON.parseArray(cityJson, CityEntity.class);
			for (CityEntity c : cityList) set.add(c.getId());
			setCitiesName();
		}
	}

	private void openOrCloseJpush(boolean b) {
		if(b){
			JPushInterface.resumePush(this);
		}else{
			JPushInterface.stopPush(this);
		}
	}

	/**
	 * 定位开关
	 */
	private void openOrCloseLocation(boolean b) {
		// Each call with true builds a new client that requests GPS and an address, with a 1000 ms
		// scan interval. The listener stops the client after the first result that has a city, so
		// it acts as a one-shot lookup.
		if(b){
			client = new LocationClient(this);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setScanSpan(1000);
			option.setIsNeedAddress(true);
			client.setLocOption(option);
			 
			client.registerLocationListener(new BDLocationListener() {
			     @Override
			     public void onReceiveLocation(BDLocation location) {
					if(location == null){
						return;
					}
					 locationName = location.getCity();
					if(location != null && locationName != null){
						// An empty city name falls back to a fixed default city name.
						if("".equals(locationName)){
							locationName = "北京市";
						}
						// Strips the trailing city suffix character so the name matches how
						// followed cities are stored. For example, a five-character name ending in
						// the suffix becomes four characters.
						if(!TextUtils.isEmpty(locationName) && locationName.endsWith("市")){
							locationName = locationName.substring(0,locationName.length()-1);
						}
						city.setText(locationName);
						reqCityCode(locationName);
						client.stop();
					}
				}

			});
			client.start();
		} else if (client != null) {
			client.stop();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on results that carry data and a result code of 2, and still enforces the
		// limit of five.
		if (data != null&resultCode==2) {
			if(cityList.size() == 5){
				ToastUtils.showToast(this, "关注城市数已达上限");
			}else{
				String cities = data.getStringExtra("city");
				if (!TextUtils.isEmpty(cities)) {
					// The name is trimmed the same way as stored names, so the duplicate check and
					// the located-city check compare like with like.
					if (cities.endsWith("市")) {
						cities = cities.substring(0, cities.length() - 1);
					}
					for(int i = 0; i<cityList.size();i++){
						String name = cityList.get(i).getName();
						if(name.equals(cities)){
							ToastUtils.showToast(this, "您已经添加过"+cities+"了");
							return;
						}
					}
					// The located city is already tagged, so it cannot also be followed.
					if(cities.equals(locationName)){
						ToastUtils.showToast(this, "您已定位至"+cities+"，无需添加关心");
						return;
					}
					reqCitesCode(cities);
				}
			}
		}

	}

	/**
	 * On success the reply is appended to cityList, and the whole set, with locationId re-added
	 * when it is present, is sent as tags. Any failure only shows a network toast, so nothing is
	 * added.
	 */
	private void reqCitesCode(String cityName) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mc", cityName);
		
		RequestCallBack<String> callBack = new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rs) {
				String result = rs.result;
				if (result != null) {
					JSONObject jsonObject = JSON.parseObject(result);
					JSONObject jsonData = jsonObject.getJSONObject("mc");
					String name = jsonData.getString("name");
					if (name.endsWith("市")) {
						name = name.substring(0, name.length() - 1);
					}
					String id = jsonData.getString("id");
					CityEntity city = new CityEntity();
					city.setId(id);
					city.setName(name);
					cityList.add(city);
					if(!TextUtils.isEmpty(locationId)){
						set.add(locationId);
					}
					set.add(id);
					setJpushCity(set);
					// A single city is shown as is; with more, the joined list is rebuilt.
					if(cityList.size() == 1){
						cities.setText(name);
					}else{
						setCitiesName();
					}
				}
			}
		};

		http.send(HttpRequest.HttpMethod.POST, "http://api.newsapp.example:8080/GetJsonServlet", params, callBack);
	}
	/**
	 * 设置关心城市的显示
	 */
	private void setCitiesName(){
		// Each name is prefixed with the separator, and the leading separator is then cut off. For
		// example, cities A and B give "、A、B", which becomes "A、B". An empty list leaves the text
		// unchanged.
		if (cityList.size() != 0) {
			if (cityList.size() != 1) {
				String citiesName = "";
				for (int i = 0; i < cityList.size(); i++) {
					String mCity = cityList.get(i).getName();
					citiesName += "、" + mCity + "";
				}
				citiesName = citiesName.substring(1, citiesName.length());
				cities.setText(citiesName);
			} else {
				cities.setText(cityList.get(0).getName());
			}
		}
	}

	/**
	 * 请求当前城市的代码
	 */
	private void reqCityCode(String name) {
		// Resolves the located city's id, stores it in locationId and sends it with the tags. A
		// failure is ignored silently.
		RequestParams params = new RequestParams();
		params.addBodyParameter("mc", name);
		
		RequestCallBack<String> callBack = new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> rs) {
				String result = rs.result;
				if (result != null) {
					JSONObject jsonObject = JSON.parseObject(result);
					JSONObject jsonData = jsonObject.getJSONObject("mc");
					String name = jsonData.getString("name");
					locationId = jsonData.getString("id");
					if (name.endsWith("市")) {
						name = name.substring(0, name.length() - 1);
					}
					set.add(locationId);
					setLocationJpushCity(set);
				}
			}
		};
		http.send(HttpRequest.HttpMethod.POST, "http://api.newsapp.example:8080/GetJsonServlet", params, callBack);
	}

	public void deleteData(List<CityEntity> selectList) {
		// When fewer cities are selected than are followed, the selected ones are removed and set
		// is rebuilt from the rest, with locationId added back if a city is currently located. A
		// selection as long as the list is treated as removing every city.
		if(selectList.size() != cityList.size()){
			for(int i=0;i<selectList.size();i++){
				CityEntity city = selectList.get(i);
				if(cityList.contains(city)){
					cityList.remove(city);
				}
			}
			set.clear();
			for(int i=0;i<cityList.size();i++){
				String id = cityList.get(i).getId();
				set.add(id);
			}
			if(!TextUtils.isEmpty(locationName)){
				set.add(locationId);
			}
			setJpushCity(set);
			setCitiesName();
		}else{
			cityList.clear();
			set.clear();
			cities.setText("");
			if(!TextUtils.isEmpty(locationName)){
				set.add(locationId);
			}
			// Sends the emptied set, which holds only locationId when a city is located.
			JPushInterface.setTags(this, set, new TagAliasCallback() {

				@Override
				public void gotResult(final int code, String alias, final Set<String> tags) {
					final Message msg = handler.obtainMessage();
					msg.what = code;
					msg.obj = tags;
					handler.sendMessage(msg);
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any running location lookup, then saves cityList as a JSON array under cityList so
		// that initViews can restore it on the next visit.
		if (client != null) {
			client.stop();
		}
		JSONArray objects=new JSONArray();
		objects.addAll(cityList);
		persistent.putString(PushSetActivity.this, "cityList", objects.toJSONString());
	}

}
