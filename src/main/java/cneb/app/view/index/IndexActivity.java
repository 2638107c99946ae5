/*
 * Runs the app's home screen: the bottom buttons switch among six fragments that share one
 * container, and the static PageState records which tab is current. initData, loadMoreData, the
 * shared HttpCallback and handler all branch on that state at the moment they run, so a reply is
 * handled as data for whichever tab is current when it arrives. At startup, a push notification's
 * extras may open a detail screen first, and the city comes from the Baidu location client or from
 * preferences; it is posted to look up a city code, which becomes the device's single JPush tag.
 * The yujing tab sends one request per chosen city, and the chosen cities are edited in a
 * multi-choice dialog or returned by CityListActivity. Kepu data is fetched on worker threads and
 * handed back through handler, which caches each non-empty reply per kepu type.
 */
package cneb.app.view.index;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import cneb.app.JsonAPI;
import cneb.app.PageState;
import cneb.app.R;
import cneb.app.module.entity.DetailEntity;
import cneb.app.module.entity.IndexEntity;
import cneb.app.module.entity.KePuEntity;
import cneb.app.module.entity.NewsEntity;
import cneb.app.module.entity.YujingEntity;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.TimeDiff;
import cneb.app.utils.ToastUtils;
import cneb.app.view.base.BaseActivity;
import cneb.app.view.kepu.HttpURLkepu;
import cneb.app.view.kepu.KepuFragment;
import cneb.app.view.news.NewsFragment;
import cneb.app.view.selfhelp.SelfhelpFragment;
import cneb.app.view.user.UserFragment;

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
import com.umeng.update.UmengUpdateAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every tab switch sets PageState before it loads anything, because the loaders and callbacks
 * below read that state to pick a URL and a parser.
 */
public class IndexActivity extends BaseActivity {
    private RelativeLayout newsBtn;
    private RelativeLayout yujingBtn;
    private RelativeLayout kepuBtn;
    private RelativeLayout selfhelpBtn;
    private RelativeLayout userBtn;
    private ImageView newsIcon;
    private ImageView yujingIcon;
    private ImageView kepuIcon;
    private ImageView selfhelpIcon;
    private ImageView userIcon;
    private TextView newsText;
    private TextView yujingText;
    private TextView selfhelpText;
    private TextView userText;
    private HttpUtils utils;
    /**
     * Replaced by a fresh HttpCallback on each initData call; loadMoreData and requestYujingData
     * reuse whichever instance is current, so news and yujing pages go through the same success
     * handling.
     */
    private HttpCallback callBack;
    private IndexFragment indexFragment;
    private SelfhelpFragment selfhelpFragment;
    private UserFragment userFragment;
    private KepuFragment kepuFragment;
    private YujingFragment yujingFragment;
    private NewsFragment newsFragment;
    private View back;
    private FrameLayout contentLayout;
    /**
     * false selects the left news tag and sends pagetype=0, true selects the right tag and sends
     * pagetype=1; both the first page and later pages read it.
     */
    public boolean NEWS_CLICK_TAG = false;
    private RelativeLayout tagLayout;
    private TextView newsLeftBtn;
    private TextView newsRightBtn;
    /**
     * Marker put in Message.arg1 for kepu load-more replies. A message from obtainMessage starts
     * with arg1 0, so leaving arg1 untouched marks a full refresh.
     */
    private int KEPU_LOAD_MORE_STATE = -1;
    /**
     * Holds the last parsed home list. During paging it points at the fragment's own list, so
     * pages appended by LoadMoreCallback land in that list.
     */
    private List<IndexEntity> indexList;

    private TextView locationSetting; //定位
    private ImageView locationCityList;//定位版块

    private RelativeLayout dingweiLayout;//定位版块
    private LocationClient locationClient;//定位客户端
    /**
     * Stays true until GetCityName handles the first location fix; while true, requestCityCode
     * posts the city and overwrites LOCATE_CITY.
     */
    private boolean isFirstLocation = true;
    /**
     * Set from the first located city name and then reused as scratch: keyWordSetting overwrites
     * it with each chosen city's keyword before that city's request is built.
     */
    private String cityKeyWord;
    private SharePersistent persistent = SharePersistent.getInstance();

    /**
     * Labels for the multi-choice dialog, rebuilt from chooseCityListAll every time the dialog
     * opens.
     */
    private String[] array = null;
    /**
     * Every city that can be offered in the dialog; chooseCityList is the subset whose warnings
     * are requested.
     */
    private ArrayList<String> chooseCityListAll = null;
    /**
     * Cities whose warnings are requested, one request per entry; the order follows
     * chooseCityListAll after a dialog confirm.
     */
    private ArrayList<String> chooseCityList = new ArrayList<String>();

    /**
     * Seeds chooseCityList with the located or default city on the first visit to the yujing
     * tab. It is cleared right after copying, so later visits add nothing.
     */
    private HashSet<String> set = null;
    /**
     * Check state per entry of array, same length and order; the dialog edits it in place and the
     * confirm button reads it back.
     */
    private boolean[] arraySelected = null;


    /**
     * Created on the main thread, so kepu results sent from the worker threads are handled on it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
             // Kepu replies are used only while the kepu tab is current; a reply that arrives
             // after the user has left that tab is dropped.
             switch (PageState.getCurrentPageState()) {
             case PageState.PAGE_STATE_KEPU:
                     // A load-more page is passed on as raw text; only a full refresh is parsed,
                     // cached and swapped in.
                     if (msg.arg1 == KEPU_LOAD_MORE_STATE && msg.obj != null) {
                             kepuFragment.onLoadMoreFinsh((String) msg.obj);
                     } else {
                             List<KePuEntity> kepuList = JsonAPI.getKepuData((String) msg.obj);
                             if (kepuList != null && kepuList.size() != 0) {
                                     // A reply that lists articles is cached per kepu type under
                                     // "KP_CACHE_DATA" plus the type.
                                     persistent.putString(IndexActivity.this, "KP_CACHE_DATA"+kepuFragment.getType(), (String)msg.obj);
                                     kepuFragment.refurbishList(kepuList);
                             } else {
                            	// An empty or unparsable reply falls back to the cached reply for
                            	// the same type, so a failed refresh still shows the last good
                            	// list.
                            	String kepuData = persistent.getString(IndexActivity.this, "KP_CACHE_DATA"+kepuFragment.getType(), "");
 								kepuList = new ArrayList<KePuEntity>();
 								if (!TextUtils.isEmpty(kepuData)) {
 									kepuList = JsonAPI.getKepuData(kepuData);
 								} 
 								// Ensures refurbishList always gets a list, empty when neither the
 								// reply nor the cache yields articles.
 								if (kepuList == null) {
 									kepuList = new ArrayList<KePuEntity>();
 								}
                                     kepuFragment.refurbishList(kepuList);
                             }
                     }
                     break;
             default:
                     break;
             }
        }
    };

    /**
     * Handles any push payload, then picks the city source, builds the views and fragments, and
     * loads the home page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Push extras are read only when the activity was launched with a bundle; the payload in
        // EXTRA_EXTRA must carry both "type" and "link", or getString throws and the detail screen
        // is skipped.
        if (null != intent) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String type = jsonObject.getString("type");
                    String link = jsonObject.getString("link");

                    // Type "0" opens the linked article; the notification's alert text serves as
                    // both title and brief.
                    if (type.equals("0")) {
                        String content = bundle.getString(JPushInterface.EXTRA_ALERT);
                        Intent mIntent = new Intent(this ,DetailActivity.class);
                        DetailEntity main = new DetailEntity();

                        // The id is the text between the link's last "/" and last ".", e.g.
                        // ".../abcd123456789x.html" gives "abcd123456789x".
                        String id = link.substring(link.lastIndexOf("/") + 1,
                                link.lastIndexOf("."));
                        main.setId(id);

                        // Characters 4 through 12 of the id, nine digits, are read as an int and
                        // turned into the publish date; in the example above this gives 123456789.
                        String timeStamp = id.substring(4, 13);
                        main.setPublishdate(TimeDiff.getTime(Integer.parseInt(timeStamp)));

                        main.setId(id);
                        main.setTitle(content);
                        main.setBrief(content);


                        main.setUrl(link);

                        mIntent.putExtra("DETAIL_ENTITY", main);
                        mIntent.putExtra("DETAIL_URL",link);
                        startActivity(mIntent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

		// The detail screen is started before this layout is built; onCreate still runs to the
		// end, so the home screen sits below the detail screen.
		setContentView(R.layout.activity_index);
		UmengUpdateAgent.update(this);

        // Every launch starts on the home tab, whatever tab was current before.
        PageState.setCurrentPageState(PageState.PAGE_STATE_INDEX);
		utils = new HttpUtils();

		// The flag defaults to true. When it is true, the city comes from the location client.
		// Otherwise the stored LOCATE_CITY is used, and 北京市 is the fallback when nothing is
		// stored.
		boolean isAutoLocation = persistent.getBoolean(this, "isAutoLocation", true);
		if (isAutoLocation) {// 如果是自动定位
			getLocation();
		} else {// 手动定位
			String city = persistent.getString(this, "LOCATE_CITY", "");
			if (TextUtils.isEmpty(city)) {
				city = "北京市";
			}
			// A trailing "市" is removed before the lookup, so the stored default "北京市" is sent as
			// "北京".
			if (city != null && !"".equals(city)) {
				if (city.endsWith("市")) {
					city = city.substring(0, city.length() - 1);
				}
				requestCityCode(city);
			}
		}

		// Views must exist before initFragment and initData, because the click handlers and HTTP
		// callbacks touch the fields set here.
		initViews();
		setIndexTitle();
		initFragment();
		initData();
	}
    /**
     * Only builds and configures the client; onStart, which follows onCreate, is what starts it.
     */
    private void getLocation(){
    	locationClient = new LocationClient(this);  
		locationClient.registerLocationListener(new BDLocationListener(){  
		  
		    @Override  
		    public void onReceiveLocation(BDLocation location) {  
		        // A fix without a city is ignored; the next periodic fix is waited for.
		        if (location == null || location.getCity() == null) {// 定位失败
		        	return;
				}
		        
                String city = location.getCity();
                // An empty city name falls back to the default city.
                if(TextUtils.isEmpty(city)){
                	city = "北京市";
                }
                if (city != null && !"".equals(city)) {
					if (city.endsWith("市")) {
						city = city.substring(0, city.length() - 1);
					}
				}else {
					return;
				}
                // requestCityCode runs before GetCityName clears isFirstLocation, so the first fix
                // still posts its city; later fixes find the flag false and post nothing.
                requestCityCode(city);
		        GetCityName cityName = new GetCityName();
		        cityName.getCityName(location.getCity());
		        Log.i("Locationcity", location.getCity());
		    }  
		});  
	    LocationClientOption option = new LocationClientOption();  
	    option.setOpenGps(true);// 打开gps  
	    option.setCoorType("bd09ll");// 设置坐标类型  
	    // A fix is requested every 1000 ms while the client is started, so the listener runs
	    // repeatedly.
	    option.setScanSpan(1000);  
	    option.setIsNeedAddress(true);  
	    locationClient.setLocOption(option);
    	
    }
    /**
     * 用户设置跟随定位之后，每次进入程序都需要调用设置城市代码
     */
    private void requestCityCode(String city) {
    	// Runs only until the first location fix is handled; with manual location the flag is
    	// never cleared, so each call posts.
    	if (isFirstLocation) {// 第一次进入程序
    		// Stored without the "市" suffix; onCreate adds no suffix when it reads this value
    		// back.
    		persistent.putString(this, "LOCATE_CITY", city);
    		RequestParams params = new RequestParams();
    		params.addBodyParameter("mc", city);
    		utils.send(HttpRequest.HttpMethod.POST, "http://backend.example:8080/GetJsonServlet", params, new RequestCallBack<String>() {
    			@Override
    			public void onSuccess(ResponseInfo<String> responseInfo) {
    				
    				// Only a non-empty city code becomes a push tag; a failed lookup or an empty
    				// code leaves the tags as they were.
    				String cityCode = JsonAPI.getCityId(responseInfo.result);
    				if(!TextUtils.isEmpty(cityCode)){
    					setCityTag(cityCode);
    				}
    			}
    			// A failed lookup is ignored, so no tag is set.
    			@Override
    			public void onFailure(HttpException error, String msg) {
    			}
    		});
    	}
    }
    /**
     * Hands JPush a set holding only this one code; the callback's result is ignored.
     */
    private void setCityTag(String cityCode){
    	 Set<String> set = new HashSet<String>();  
    	 set.add(cityCode);
		JPushInterface.setTags(this,set, new TagAliasCallback() {
	
			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {
			}
		});
    }
    /**
     * Restarts location updates each time the activity becomes visible. After the first fix no
     * lookup is posted again, because isFirstLocation is false.
     */
    @Override  
    protected void onStart() {  
        if (locationClient != null && !locationClient.isStarted()) {  
            locationClient.start();  
        }  
        super.onStart();  
    }  
    /**
     * Stops periodic fixes while the screen is hidden; the client is null when manual location is
     * on.
     */
    @Override  
    protected void onStop() {  
        super.onStop();  
        if(locationClient != null){  
            locationClient.stop();  
        }  
    }  
    
    /**
     * Reloads the first page of whichever tab is current.
     */
    public void refreshIndexData() {
        initData();
    }

    /**
     * size is the number of items already loaded and is sent as the start offset of the next page.
     */
    public void loadMoreData(int size) {
        LoadMoreCallback loadMoreCallback = new LoadMoreCallback();
        switch (PageState.getCurrentPageState()) {
            case PageState.PAGE_STATE_INDEX:
                // Home pages go through LoadMoreCallback, which appends to the list, unlike
                // initData, which replaces it.
                utils.send(HttpRequest.HttpMethod.GET, "http://backend.example:8080/getHomePageNew?start=" + size, loadMoreCallback);
                // LoadMoreCallback appends the page to indexList, which this line points at the
                // fragment's own list; the fragment shows it on its next pull-up.
                indexList = indexFragment.list;
                break;
            case PageState.PAGE_STATE_NEWS:
        String newsStartParams="&start=" + size;

                // Uses the same tag choice as initData, so the next page continues the tag
                // currently shown.
                if (!NEWS_CLICK_TAG) {
                    utils.send(HttpRequest.HttpMethod.POST, "http://backend.example:8080/getBreakingNews?pagetype=0&rows=10"+newsStartParams, callBack);
                } else {
                    utils.send(HttpRequest.HttpMethod.POST, "http://backend.example:8080/getBreakingNews?pagetype=1&rows=10"+newsStartParams, callBack);
                }
                break;
            case PageState.PAGE_STATE_YUJING:
            	// One request per chosen city, each with the same start offset; the replies are
            	// appended to the yujing fragment as they arrive.
            	for (String i : chooseCityList) {
            		keyWordSetting(i);
            		RequestParams params = new RequestParams();
            		params.addBodyParameter("start", ""+size);
                	try {
                		params.addBodyParameter("keyword", URLEncoder.encode(cityKeyWord, "UTF-8"));
    				} catch (UnsupportedEncodingException e) {
    					e.printStackTrace();
    				}
                	requestYujingData(params);
                }
            	break;
            default:
                break;
        }
    }

    /**
     * Loads the first page of the current tab; tabs not listed here load elsewhere or not at all.
     */
    private void initData() {
        // A new callback per call; replies to requests sent earlier still arrive through the old
        // instance.
        callBack = new HttpCallback();
        switch (PageState.getCurrentPageState()) {
            case PageState.PAGE_STATE_INDEX:
                utils.send(HttpRequest.HttpMethod.GET, "http://backend.example:8080/getHomePageNew", callBack);
                break;
            case PageState.PAGE_STATE_NEWS:
                String newsStartParams ="&start=0";
                if (!NEWS_CLICK_TAG) {
                    utils.send(HttpRequest.HttpMethod.POST, "http://backend.example:8080/getBreakingNews?pagetype=0&rows=10"+newsStartParams, callBack);
                } else {
                    utils.send(HttpRequest.HttpMethod.POST, "http://backend.example:8080/getBreakingNews?pagetype=1&rows=10"+newsStartParams, callBack);
                }
                break;
            case PageState.PAGE_STATE_YUJING:
            	// On the first yujing visit both city lists are seeded with the located city, or
            	// "北京" when none is known.
            	if (chooseCityListAll == null) {
    				chooseCityListAll = new ArrayList<String>();
    			}
    			if(set == null){
    				set = new HashSet<String>();
    				// The located name is followed; the default city when none is known.
    				if (cityKeyWord == null || cityKeyWord.equals("")) {
    					cityKeyWord = "北京";
    				}
    				set.add(cityKeyWord);
    			}
    			// On later visits set is empty, so both lists keep their contents and only the
    			// warnings are reloaded.
    			chooseCityList.addAll(set);
    			chooseCityListAll.addAll(set);
    			set.clear();
    			// Sends one first-page request per chosen city.
    			fromNetAddCityInfo();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化预警城市天气列表
     */
    private void requestYujingData(RequestParams params) {
    	// Every warning request carries this fixed page type; the city keyword and start offset
    	// are added by the caller.
    	params.addBodyParameter("pagetype", "PAGE1409368873582889");
        utils.send(HttpRequest.HttpMethod.POST, "http://backend.example:8080/getWarningMessages?rows=10", params, callBack);
    }

    /**
     * Each fragment is created once and kept; tab switches only show and hide them, so their lists
     * survive switching.
     */
    private void initFragment() {
        selfhelpFragment = new SelfhelpFragment();
        indexFragment = new IndexFragment();
        newsFragment = new NewsFragment();
        userFragment = new UserFragment();
        kepuFragment = new KepuFragment();
        yujingFragment = new YujingFragment();

        // All six share one container, and visibility decides which one is seen.
        addFragment(indexFragment, R.id.index_content_layout);
        addFragment(selfhelpFragment, R.id.index_content_layout);
        addFragment(newsFragment, R.id.index_content_layout);
        addFragment(userFragment, R.id.index_content_layout);
        addFragment(kepuFragment, R.id.index_content_layout);
        addFragment(yujingFragment, R.id.index_content_layout);

        hideFragment(selfhelpFragment);
        hideFragment(newsFragment);
        hideFragment(userFragment);
        hideFragment(kepuFragment);
        hideFragment(yujingFragment);

        showFragment(indexFragment);
    }

    /**
     * Binds views and routes every clickable one to onClick.
     */
    private void initViews() {
        contentLayout = (FrameLayout) findViewById(R.id.index_content_layout);
        tagLayout= (RelativeLayout) findViewById(R.id.news_tag_layout);
        newsLeftBtn = (TextView) findViewById(R.id.news_left_tag);
        newsRightBtn = (TextView) findViewById(R.id.news_right_tag);
        newsBtn = (RelativeLayout) findViewById(R.id.base_bottom_news);
        yujingBtn = (RelativeLayout) findViewById(R.id.base_bottom_yujing);
        kepuBtn = (RelativeLayout) findViewById(R.id.base_bottom_kepu);
        selfhelpBtn = (RelativeLayout) findViewById(R.id.base_bottom_selfhelp);
        userBtn = (RelativeLayout) findViewById(R.id.base_bottom_user);
        back = findViewById(R.id.base_top_back);

        newsIcon = (ImageView) findViewById(R.id.base_bottom_news_img);
        yujingIcon = (ImageView) findViewById(R.id.base_bottom_yujing_img);
        kepuIcon = (ImageView) findViewById(R.id.base_bottom_kepu_img);
        selfhelpIcon = (ImageView) findViewById(R.id.base_bottom_selfhelp_img);
        userIcon = (ImageView) findViewById(R.id.base_bottom_user_img);
        newsText = (TextView) findViewById(R.id.base_bottom_news_tips);
        yujingText = (TextView) findViewById(R.id.base_bottom_yujing_tips);
        selfhelpText = (TextView) findViewById(R.id.base_bottom_selfhelp_tips);
        userText = (TextView) findViewById(R.id.base_bottom_user_tips);
        //城市
        dingweiLayout=(RelativeLayout) findViewById(R.id.base_top_location_layout);
        locationSetting = (TextView) findViewById(R.id.base_top_location_textview);
        locationCityList = (ImageView) findViewById(R.id.base_top_location_imageview);
        
        // All icons start in their _cur image; each click method swaps only the chosen tab's icon
        // to its _bg image.
        newsIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.news_cur));
        yujingIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.yujing_cur));
        kepuIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.kepu_cur));
        selfhelpIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.selfhelp_cur));
        userIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_cur));

        newsBtn.setOnClickListener(this);
        yujingBtn.setOnClickListener(this);
        kepuBtn.setOnClickListener(this);
        selfhelpBtn.setOnClickListener(this);
        userBtn.setOnClickListener(this);
        back.setOnClickListener(this);
        newsLeftBtn.setOnClickListener(this);
        newsRightBtn.setOnClickListener(this);
        locationSetting.setOnClickListener(this);
        locationCityList.setOnClickListener(this);
    }

    /**
     * Dispatches on the view id; ids not listed here are left to the base class.
     */
    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this class acts on its own ids.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.news_left_tag:
                clickLeftLable();
                break;
            case R.id.news_right_tag:
                clickRightLable();
                break;
            case R.id.base_bottom_news:
                clickNews();
                break;
            case R.id.base_bottom_yujing:
                clickYujing();
                break;
            case R.id.base_bottom_kepu:
                clickKepu();
                break;
            case R.id.base_bottom_selfhelp:
                clickSelfhelp();
                break;
            case R.id.base_bottom_user:
                clickUser();
                break;
            case R.id.base_top_back:
                backToIndex();
                break;
                //用户定位按钮
            case R.id.base_top_location_textview:
            	showDialogChooseCity();
            	break;
            case R.id.base_top_location_imageview:
            	 //跳转到城市列表页面
            	 Intent intent = new Intent(this, CityListActivity.class);
                 // onActivityResult below switches on the result code, not on this request code.
                 startActivityForResult(intent, 1099);
            	break;
            default:
                break;
        }
    }

    //用户点击定位版块弹出城市列表
    private void showDialogChooseCity() {
		// chooseCityListAll must be non-null here; the location bar that opens this dialog is
		// visible only on the yujing tab, whose initData creates the list.
		array = chooseCityListAll.toArray(new String[chooseCityListAll.size()]);
		arraySelected = new boolean[chooseCityListAll.size()];
		// Pre-checks each city already in chooseCityList; e.g. all = [北京, 上海] and chosen = [上海]
		// gives {false, true}.
		for (int i = 0; i < chooseCityListAll.size(); i++) {// 设置默认选中列表
			if (chooseCityList.contains(chooseCityListAll.get(i))) {
				arraySelected[i] = true;
			} else {
				arraySelected[i] = false;
			}
		}

		Dialog alertDialog = new AlertDialog.Builder(IndexActivity.this).setTitle("请选择城市").setIcon(R.drawable.ic_launcher).// 设置标题，logo。
				// 其中setMultiChoiceItems()方法是需要设置三个参数的，第一个参数必须为字符串数组
				setMultiChoiceItems(array,
						arraySelected,
						new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								// Only the check array changes while the dialog is open; the
								// chosen list is untouched until confirm.
								arraySelected[which] = isChecked;
							}
						}).setPositiveButton("确定",// 添加确定按钮
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件

						// Rebuilds the chosen list in the order of chooseCityListAll; if nothing
						// is checked, no request is sent and the old warnings stay on screen.
						chooseCityList.clear();
						for (int i = 0; i < arraySelected.length; i++) {
							if (arraySelected[i]) {
								// 加入用户选择的城市列表
								chooseCityList.add(chooseCityListAll.get(i));
							}
						}
						fromNetAddCityInfo();// 添加城市天气数据到界面
					}
				}).setNegativeButton("取消",// 添加返回按钮
				new DialogInterface.OnClickListener() {
					// Cancel discards the checks, since the next opening rebuilds arraySelected
					// from chooseCityList.
					public void onClick(DialogInterface dialog, int which) {// 响应事件

					}
				}).create();// 创建按钮对话框。
		alertDialog.show();// 显示。
	}

    /**
     * Away from the home tab, back returns to it instead of closing the activity.
     */
    @Override
    public void onBackPressed() {
        if (PageState.getCurrentPageState() != PageState.PAGE_STATE_INDEX) {
            backToIndex();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Restores the start state: home title, all icons in their _cur image, all labels white, back
     * button, news tags and location bar hidden.
     */
    private void backToIndex() {
        PageState.setCurrentPageState(PageState.PAGE_STATE_INDEX);
        setIndexTitle();
        dingweiLayout.setVisibility(View.GONE);
        newsIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.news_cur));
        yujingIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.yujing_cur));
        kepuIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.kepu_cur));
        selfhelpIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.selfhelp_cur));
        userIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_cur));

        // Kepu has no label field, so only four labels are recoloured.
        newsText.setTextColor(getResources().getColor(R.color.white));
        yujingText.setTextColor(getResources().getColor(R.color.white));
        selfhelpText.setTextColor(getResources().getColor(R.color.white));
        userText.setTextColor(getResources().getColor(R.color.white));

        back.setVisibility(View.GONE);
        tagLayout.setVisibility(View.GONE);

        showFragment(indexFragment);
        hideFragment(selfhelpFragment);
        hideFragment(userFragment);
        hideFragment(yujingFragment);
        hideFragment(newsFragment);
        hideFragment(kepuFragment);
    }

    /**
     * Shows the news tab and loads its first page for the current tag.
     */
    private void clickNews() {
        // Must come first: initData reads this state to choose the news URL.
        PageState.setCurrentPageState(PageState.PAGE_STATE_NEWS);
        newsIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.news_bg));
        yujingIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.yujing_cur));
        kepuIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.kepu_cur));
        selfhelpIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.selfhelp_cur));
        userIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_cur));

        newsText.setTextColor(getResources().getColor(R.color.yellow));
        yujingText.setTextColor(getResources().getColor(R.color.white));
        selfhelpText.setTextColor(getResources().getColor(R.color.white));
        userText.setTextColor(getResources().getColor(R.color.white));

        back.setVisibility(View.VISIBLE);
        tagLayout.setVisibility(View.VISIBLE);
        dingweiLayout.setVisibility(View.GONE);

        setTopTitle(R.string.title_news);

        hideFragment(selfhelpFragment);
        hideFragment(userFragment);
        hideFragment(kepuFragment);
        hideFragment(indexFragment);
        hideFragment(yujingFragment);
        showFragment(newsFragment);

        // Reloads page one on every visit, using NEWS_CLICK_TAG as it was last set.
        initData();
    }

    /**
     * Shows the warning tab and reloads warnings for every chosen city.
     */
    private void clickYujing() {
        PageState.setCurrentPageState(PageState.PAGE_STATE_YUJING);
        newsIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.news_cur));
        yujingIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.yujing_bg));
        kepuIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.kepu_cur));
        selfhelpIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.selfhelp_cur));
        userIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_cur));

        newsText.setTextColor(getResources().getColor(R.color.white));
        yujingText.setTextColor(getResources().getColor(R.color.yellow));
        selfhelpText.setTextColor(getResources().getColor(R.color.white));
        userText.setTextColor(getResources().getColor(R.color.white));

        // The location bar is shown only on this tab; every other tab switch hides it.
        dingweiLayout.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        tagLayout.setVisibility(View.GONE);

        setTopTitle(R.string.title_yujing);

        hideFragment(selfhelpFragment);
        hideFragment(userFragment);
        hideFragment(kepuFragment);
        hideFragment(indexFragment);
        hideFragment(newsFragment);
        showFragment(yujingFragment);
        // On the first visit this also seeds the city lists before requesting.
        initData();
    }

    /**
     * Shows the kepu tab and reloads the current type from the network.
     */
    private void clickKepu() {
        PageState.setCurrentPageState(PageState.PAGE_STATE_KEPU);
        newsIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.news_cur));
        yujingIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.yujing_cur));
        kepuIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.kepu_bg));
        selfhelpIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.selfhelp_cur));
        userIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_cur));

        dingweiLayout.setVisibility(View.GONE);
        newsText.setTextColor(getResources().getColor(R.color.white));
        yujingText.setTextColor(getResources().getColor(R.color.white));
        selfhelpText.setTextColor(getResources().getColor(R.color.white));
        userText.setTextColor(getResources().getColor(R.color.white));

        back.setVisibility(View.VISIBLE);
        tagLayout.setVisibility(View.GONE);

        setTopTitle(R.string.title_kepu);

        hideFragment(selfhelpFragment);
        hideFragment(userFragment);
        hideFragment(newsFragment);
        hideFragment(indexFragment);
        hideFragment(yujingFragment);
        showFragment(kepuFragment);
        // Kepu does not use initData; its data comes through handler.
        loadKePuData();
    }

    /**
     * Results are told apart by resultCode; requestCode is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 0 is also Activity.RESULT_CANCELED; a result with no Intent makes no change.
        switch (resultCode) {//判断是哪个返回结果
        case 0://如果是城市列表界面跳转的，初始化：
        	// The returned list replaces both city lists, so every returned city is selected and
        	// requested.
        	if (data != null) {
            	if (chooseCityListAll == null) {
					chooseCityListAll = new ArrayList<String>();
				}else{
					chooseCityListAll.clear();
				}
            	
            	chooseCityList.clear();
				// The returned list itself becomes chooseCityListAll.
				chooseCityListAll = data.getStringArrayListExtra("city_list");
				
				// chooseCityList gets a copy of the cities, so the dialog can later shrink it
				// without touching the full list.
				chooseCityList.addAll(chooseCityListAll);
				fromNetAddCityInfo();
        	}
            break;
        // Code 11 refreshes the keywords shown by the kepu fragment, then reloads kepu data with
        // them.
        case 11:
            kepuFragment.showKeywords();
            loadKePuData();
            break;
        default:
            break;
        }
    }
    /**
     * 从网络请求天气信息
     */
    private void fromNetAddCityInfo(){
    	// Reloads page one of the warnings for every chosen city; e.g. [北京, 上海] sends two
    	// requests, with keywords 北京市 and 上海市 URL-encoded as UTF-8.
    	boolean isFist = true;
		for (String i : chooseCityList) {
			keyWordSetting(i);
			RequestParams params = new RequestParams();
    	
        	try {
        		params.addBodyParameter("keyword", URLEncoder.encode(cityKeyWord, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        	// The fragment's list is cleared only before the first request, so the replies for all
        	// cities build one list; with no chosen city nothing is cleared.
        	if(isFist)  {
    			isFist = false;
    			yujingFragment.clearListItem();
    		}
        	// Always the first page; loadMoreData sends later offsets.
        	params.addBodyParameter("start", "0");
        	requestYujingData(params);
        }
    }
    /**
     * Turns a city name into the request keyword in cityKeyWord; the name must be non-empty.
     */
    private void keyWordSetting(String i){
    	if("北京".equals(i)){
    		cityKeyWord = "北京市";
		}else{
			// Adds the suffix only when it is missing, e.g. "上海" gives "上海市" and "上海市" stays as
			// is.
			if(!i.substring(i.length()-1).equals("市")){
				cityKeyWord = i+"市";
			}else{
				cityKeyWord = i;
			}
		}
    }
    /**
     * Runs the kepu request on a new thread and posts the raw reply to handler marked as
     * load-more.
     */
    public void loadMoreKePuData(final int size) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The type is URL-encoded as UTF-8; the keywords are inserted as they stand,
                    // and rows is sent empty.
                    String encodeType = URLEncoder.encode(kepuFragment.getType(), "utf-8");
                    String data;
                    if (TextUtils.isEmpty(kepuFragment.getKeywords())) {
                        data = "type=" + encodeType + "&rows=" + "" + "&start=" + size;
                    } else {
                        data = "type=" + encodeType + "&keyword=" + kepuFragment.getKeywords() + "&rows=" + "" + "&start=" + size;
                    }
                    String info = HttpURLkepu
                            .httpClientStream(data,
                                    "http://backend.example:8080/getKpInfo");
                    Message msg = handler.obtainMessage();
                    msg.obj = info;
                    // Tells handler to append the page rather than replace the list.
                    msg.arg1 = KEPU_LOAD_MORE_STATE;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same request at offset 0 without the load-more marker, so handler treats the reply as a full
     * refresh and caches it.
     */
    public void loadKePuData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String encodeType = URLEncoder.encode(kepuFragment.getType(), "utf-8");
                    String data;
                    if (TextUtils.isEmpty(kepuFragment.getKeywords())) {
                        data = "type=" + encodeType + "&rows=" + "" + "&start=" + 0;
                    } else {
                        data = "type=" + encodeType + "&keyword=" + kepuFragment.getKeywords() + "&rows=" + "" + "&start=" + 0;
                    }
                    String info = HttpURLkepu
                            .httpClientStream(data,
                                    "http://backend.example:8080/getKpInfo");
                    // arg1 stays 0 here, which handler reads as a refresh.
                    Message msg = handler.obtainMessage();
                    msg.obj = info;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shows the self-help tab; no data is requested here.
     */
    private void clickSelfhelp() {
        PageState.setCurrentPageState(PageState.PAGE_STATE_SELFHELP);
        newsIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.news_cur));
        yujingIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.yujing_cur));
        kepuIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.kepu_cur));
        selfhelpIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.selfhelp_bg));
        userIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_cur));

        dingweiLayout.setVisibility(View.GONE);
        newsText.setTextColor(getResources().getColor(R.color.white));
        yujingText.setTextColor(getResources().getColor(R.color.white));
        selfhelpText.setTextColor(getResources().getColor(R.color.yellow));
        userText.setTextColor(getResources().getColor(R.color.white));

        back.setVisibility(View.VISIBLE);
        tagLayout.setVisibility(View.GONE);

        setTopTitle(R.string.title_selfhelp);

        hideFragment(indexFragment);
        hideFragment(userFragment);
        hideFragment(newsFragment);
        hideFragment(yujingFragment);
        hideFragment(kepuFragment);
        showFragment(selfhelpFragment);
    }

    /**
     * Shows the user tab; no data is requested here.
     */
    private void clickUser() {
        PageState.setCurrentPageState(PageState.PAGE_STATE_USER);
        newsIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.news_cur));
        yujingIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.yujing_cur));
        kepuIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.kepu_cur));
        selfhelpIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.selfhelp_cur));
        userIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_bg));

        dingweiLayout.setVisibility(View.GONE);
        newsText.setTextColor(getResources().getColor(R.color.white));
        yujingText.setTextColor(getResources().getColor(R.color.white));
        selfhelpText.setTextColor(getResources().getColor(R.color.white));
        userText.setTextColor(getResources().getColor(R.color.yellow));

        back.setVisibility(View.VISIBLE);
        tagLayout.setVisibility(View.GONE);

        setTopTitle(R.string.title_user);

        hideFragment(selfhelpFragment);
        hideFragment(indexFragment);
        hideFragment(yujingFragment);
        hideFragment(newsFragment);
        hideFragment(kepuFragment);
        showFragment(userFragment);
    }


    /**
     * Selects the right news tag: the fragment's list is cleared, then its own stored items are
     * shown if changeTag reports any, otherwise page one is requested with pagetype=1.
     */
    private void clickRightLable(){
        NEWS_CLICK_TAG = true;
        newsLeftBtn.setBackgroundColor(getResources().getColor(R.color.gray_bg));
        newsRightBtn.setBackgroundColor(getResources().getColor(R.color.cWhithe));
        //点击Tag时，相当于切换一个新闻页面，所以要将原先列表数据清空
        newsFragment.clearListItem();
        
        if (newsFragment.changeTag()>0) {//切换tag的时候，判断缓存的数据有没有
			newsFragment.onRefreshComplete();
		}else{
			initData();//重新请求数据
		}
    }

    /**
     * Mirror of clickRightLable for the left tag and pagetype=0.
     */
    private void clickLeftLable(){
        NEWS_CLICK_TAG = false;
        newsLeftBtn.setBackgroundColor(getResources().getColor(R.color.cWhithe));
        newsRightBtn.setBackgroundColor(getResources().getColor(R.color.gray_bg));
        //点击Tag时，相当于切换一个新闻页面，所以要将原先列表数据清空
        newsFragment.clearListItem();
        
        if (newsFragment.changeTag()>0) {//切换tag的时候，判断缓存的数据有没有
			newsFragment.onRefreshComplete();
		}else{
			initData();//重新请求数据
		}
    }



    public void setIndexTitle() {
        setTopTitle(R.string.index_title_text);
    }

    /**
     * Shared success and failure handling for first pages and news or yujing later pages; the
     * parser is chosen by the tab that is current when the reply arrives, not by the tab that sent
     * the request.
     */
    class HttpCallback extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException e, String s) {
            // A failure ends the refresh state of the home, news and yujing lists, whichever tab
            // sent the request.
            ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
            yujingFragment.onRefreshComplete();
            newsFragment.onRefreshComplete();
            indexFragment.onrefreshComplete();
        }

        @Override
        public void onSuccess(ResponseInfo<String> result) {
            // Posts an empty message that reaches handler one second later; handler acts on it
            // only if the kepu tab is current by then.
            handler.sendMessageDelayed(new Message(), 1000);
            switch (PageState.getCurrentPageState()) {
                case PageState.PAGE_STATE_INDEX:
                    // The parsed home list replaces indexList, so paging restarts from the newly
                    // shown list.
                    indexList = JsonAPI.getIndexData(result.result);
                    if (indexList == null || indexList.size() == 0) {
                        ToastUtils.showToast(getApplicationContext(), R.string.no_data);
                    } else {
                        indexFragment.getData(indexList);
                    }
                    break;
                case PageState.PAGE_STATE_YUJING:
                    String json = result.result;
                    // The reply is wrapped: the first character and everything from the last ")"
                    // onward are removed, e.g. "(abc)" gives "abc". A reply that is not wrapped
                    // was meant for another tab, or is an error page, and is ignored; the lists'
                    // refresh still ends.
                    if (!json.startsWith("(") || json.lastIndexOf(")") < 1) {
                        indexFragment.onrefreshComplete();
                        newsFragment.onRefreshComplete();
                        yujingFragment.onRefreshComplete();
                        break;
                    }
                    json = json.substring(1, json.lastIndexOf(")"));
                    List<YujingEntity> yujingList = JsonAPI.getYujingData(json);
                    // An empty or unparsable warning page shows a no-data toast and ends the
                    // refresh without changing the list.
                    if (yujingList == null || yujingList.size() == 0) {
                        ToastUtils.showToast(getApplicationContext(), R.string.no_data);
                        yujingFragment.onRefreshComplete();
                    } else {
                        yujingFragment.refurbishData(yujingList);
                    }
                    break;
                case PageState.PAGE_STATE_NEWS:
                    // News pages are not wrapped, unlike warning replies.
                    List<NewsEntity> newsList = JsonAPI.getNewsData(result.result);

                    if (newsList == null || newsList.size() == 0) {
                        ToastUtils.showToast(getApplicationContext(), R.string.no_data);
                        newsFragment.onRefreshComplete();
                    } else {
                        newsFragment.refurbishData(newsList);
                    }
            		break;
                default:
                    break;
            }
        }

    }

    /**
     * Handles later home pages only; replies arriving on any other tab are dropped.
     */
    class LoadMoreCallback extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException e, String s) {
            ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
        }

        @Override
        public void onSuccess(ResponseInfo<String> result) {
            switch (PageState.getCurrentPageState()) {
                case PageState.PAGE_STATE_INDEX:
                    List<IndexEntity> list = JsonAPI.getIndexData(result.result);
                    // A failed parse and an empty page both show the same no-more-data toast.
                    if (list == null) {//Failed
                        ToastUtils.showToast(getApplicationContext(), R.string.nomore_data);
                    } else if (list.size() == 0) {//End
                        ToastUtils.showToast(getApplicationContext(), R.string.nomore_data);
                    } else {
                        // Appends to the list loadMoreData pointed indexList at, the fragment's
                        // own list.
                        indexList.addAll(list);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * 得到城市名字
     *
     */
    private class GetCityName implements CityListActivity.LocateIn {
        @Override
        public void getCityName(String cityName) {
            // Only the first call records the city name, with its "市" suffix, as cityKeyWord and
            // clears isFirstLocation; later fixes leave both alone.
            if (isFirstLocation) {
                cityKeyWord = cityName;
                isFirstLocation = false;
            }
        }
    }

    /**
     * Time in milliseconds of the last back press on the home tab; 0 before the first one.
     */
    private long exitTime = 0;

    /**
     * On the home tab the back key is consumed here, so leaving needs two presses within two
     * seconds; on other tabs the key goes to the base class, which ends in onBackPressed and
     * backToIndex.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean dealed = false;
        if (PageState.getCurrentPageState() == PageState.PAGE_STATE_INDEX) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // E.g. a press at t=10000 ms shows the toast and sets exitTime to 10000; a second
                // press at 11500 ms is 1500 ms later and exits, while one at 12500 ms shows the
                // toast again.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    ToastUtils.showToast(this, "再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                    // Ends the whole process after finishing, not only this activity.
                    System.exit(0);
                }
                dealed = true;
            } else {
                dealed = super.onKeyDown(keyCode, event);
            }
        } else {
            // Keys other than back, and every key on other tabs, get the base class behaviour.
            dealed = super.onKeyDown(keyCode, event);
        }
        return dealed;
    }
}
