/*
 * Shows one news item in a WebView with its comment list beneath it, and lets the user share it,
 * mark it as a favourite or save it for offline reading. The DetailEntity passed in the
 * DETAIL_ENTITY extra drives everything. Its id keys the comment request and both local database
 * tables, and its url is appended to INDEX_URL to form the page address. initViews must run before
 * initData, because initData reads entity. The WebView's onPageFinished sets isDownload, which
 * download checks before it stores anything, and button taps arrive through onClick with this
 * activity as the listener.
 */
package cneb.app.view.index;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import cneb.app.InterfaceURL;
import cneb.app.JsonAPI;
import cneb.app.R;
import cneb.app.module.adapter.PinglunAdapter;
import cneb.app.module.entity.DetailEntity;
import cneb.app.module.entity.DownloadEntity;
import cneb.app.module.entity.PinglunEntity;
import cneb.app.module.widget.ScrollListView;
import cneb.app.utils.ToastUtils;
import cneb.app.net.NetUtil;
import cneb.app.view.base.BaseActivity;
import cneb.app.view.pinglun.PinglunDialogActivity;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 详情加载页面
 */
public class DetailActivity extends BaseActivity {
	private WebView contentView;
	/**
	 * Stays false until the WebView first finishes a page, and download refuses to save before
	 * then.
	 */
	private boolean isDownload = false;
	private RelativeLayout pinglun_layout;
	private ImageView downloadImg;
	private ImageView collectImg;
	private String url;
	private RelativeLayout share, collect, download;
	/**
	 * Prefix of the page address; the entity's url is appended to it as is, as the dataurl query
	 * value.
	 */
	private String INDEX_URL = "http://www.app-news.example/phone_page/APP_callbackpage_2016/index.shtml?dataurl=";
	private TextView pinglunBtn;
	private DbUtils dbUtils;
	private WebSettings webSettings;
	private DetailEntity entity;
	private List<PinglunEntity> list;
	private PinglunAdapter adapter;
	private ScrollListView listview;
	/**
	 * Share image used when the entity has no image address of its own.
	 */
	private String shareImgUrl = "http://www.app-news.example/app/share_100.png";
	private ClipboardManager mClipboard = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		showBack();
		setTopTitle(R.string.detail_title_tips);
		// Created before initViews, which queries it to set the favourite and download icons.
		dbUtils = DbUtils.create(this);
		initViews();
		initData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from writing a comment, the list shows it.
		initData();
	}

	private void initData() {
		// Fetches the comments for this item's id. On success the list gets a new adapter. A null
		// parse result or a failed request leaves the previous list on screen.
		new HttpUtils().send(HttpRequest.HttpMethod.GET, InterfaceURL.PINGLUN_URL + "pageid=" + entity.getId(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				list = JsonAPI.getPinglunListData(responseInfo.result);
				if (list != null) {
					adapter = new PinglunAdapter(DetailActivity.this, list);
					listview.setAdapter(adapter);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initViews() {
		contentView = (WebView) findViewById(R.id.detail_content_layout);
		pinglun_layout = (RelativeLayout) findViewById(R.id.detail_pinglun_layout);
		listview = (ScrollListView) findViewById(R.id.detail_pinglun_listview);
		downloadImg = (ImageView) findViewById(R.id.detail_download_img);
		// Every later use of entity assumes this extra is present, since the comment request, both
		// lookups and the page address all read its id or url.
		entity = (DetailEntity) getIntent().getSerializableExtra("DETAIL_ENTITY");
		collectImg = (ImageView) findViewById(R.id.detail_collect_img);
		// The icons reflect stored state: collect_cur and download_cur when no row with this id
		// exists, and the _bg variants when one does. collect and download switch them the same
		// way.
		try {
			DetailEntity collectEntity = dbUtils.findById(DetailEntity.class, entity.getId());
			DownloadEntity downloadEntity = dbUtils.findById(DownloadEntity.class, entity.getId());
			if (collectEntity == null) {
				collectImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.collect_cur));
			} else {
				collectImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.collect_bg));
			}
			if (downloadEntity == null) {
				downloadImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.download_cur));
			} else {
				downloadImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.download_bg));
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		url = INDEX_URL + entity.getUrl();
		webSettings = contentView.getSettings();
		share = (RelativeLayout) findViewById(R.id.detail_share);
		collect = (RelativeLayout) findViewById(R.id.detail_collect);
		pinglunBtn = (TextView) findViewById(R.id.detail_pinglun_btn);
		download = (RelativeLayout) findViewById(R.id.detail_download);
		download.setOnClickListener(this);
		pinglunBtn.setOnClickListener(this);
		share.setOnClickListener(this);
		collect.setOnClickListener(this);
		// The cache settings go in first so they are in place before setWebView calls loadUrl.
		setDownloadCacheWebView();
		setWebView();
	}

	/**
	 * 带离线缓存的WebView
	 */
	private void setDownloadCacheWebView() {
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// The app cache is capped at 10 * 1024 * 1024 = 10,485,760 bytes, and
		// onReachedMaxAppCacheSize may raise it.
		webSettings.setAppCacheMaxSize(10 * 1024 * 1024);
		// The cache files sit under the app's private cache directory.
		String appCachePath = getCacheDir().getAbsolutePath() + "/webViewCache";
		webSettings.setAppCachePath(appCachePath);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setNeedInitialFocus(true);

		contentView.setWebChromeClient(new WebChromeClient() {
			private View myView = null;
			private CustomViewCallback myCallback = null;

			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				// Grants double what was asked: a request for 2,000,000 bytes gets a quota of
				// 4,000,000.
				quotaUpdater.updateQuota(spaceNeeded * 2);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// For a full-screen view, the WebView is swapped out of its parent for the
				// supplied view, and both are kept so onHideCustomView can swap them back. If a
				// callback is already held, it is told the view is hidden and then cleared, and
				// the new view is not shown.
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
					return;
				} else {
					ViewGroup parent = (ViewGroup) contentView.getParent();
					parent.removeView(contentView);
					parent.addView(view);
					myView = view;
					myCallback = callback;
				}
			}

			@Override
			public void onHideCustomView() {
				// Puts the WebView back into whichever parent holds the custom view, then forgets
				// that view. With no custom view held it does nothing.
				if (myView != null) {
					if (myCallback != null) {
						myCallback.onCustomViewHidden();
						myCallback = null;
					}
					ViewGroup parent = (ViewGroup) myView.getParent();
					parent.removeView(myView);
					parent.addView(contentView);
					myView = null;
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				result.confirm();
				return super.onJsAlert(view, url, message, result);
			}
		});
	}

	/**
	 * 设置离线缓存
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		// Offline, pages come from the cache even when stale, with the network as a fallback;
		// online, normal HTTP cache rules apply. The mode is chosen once, when the screen opens.
		if (!NetUtil.hasNetwork(this)) {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		webSettings.setJavaScriptEnabled(true);
		contentView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlTo) {
				// Links open inside this WebView, so they join its back history, which onKeyDown
				// walks.
				view.loadUrl(urlTo);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Any page finish sets this, including later navigations, and nothing sets it back
				// to false.
				isDownload = true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		contentView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history, and the activity closes only when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && contentView.canGoBack()) {
			contentView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.detail_pinglun_btn:
			// The comment screen gets the same entity. Returning here triggers onRestart, which
			// reloads the list.
			Intent intent = new Intent(this, PinglunDialogActivity.class);
			intent.putExtra("DETAIL_ENTITY", entity);
			startActivity(intent);
			break;
		case R.id.detail_download:
			download();
			break;
		case R.id.detail_collect:
			collect();
			break;
		case R.id.detail_share:
			showShare();
			break;
		default:
			break;
		}
	}

	private void download() {
		// Only a row of fields copied from entity is stored here; nothing of the page itself is
		// written.
		if (isDownload) {
			DownloadEntity downloadEntity;
			try {
				downloadEntity = dbUtils.findById(DownloadEntity.class, entity.getId());
				// A second tap on a stored item only shows a toast; unlike collect, this never
				// removes the row.
				if (downloadEntity == null) {
					DownloadEntity downEntity = new DownloadEntity();
					downEntity.setBrief(entity.getBrief());
					downEntity.setId(entity.getId());
					downEntity.setUrl(entity.getUrl());
					downEntity.setImgUrl(entity.getImgUrl());
					downEntity.setPublishdate(entity.getPublishdate());
					downEntity.setTitle(entity.getTitle());
					downEntity.setType(entity.getType());
					downEntity.setBigImg(entity.isBigImg());
					dbUtils.save(downEntity);
					downloadImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.download_bg));
					ToastUtils.showToast(getApplicationContext(), R.string.download_success_text);
				} else {
					ToastUtils.showToast(getApplicationContext(), R.string.download_success_old_text);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			// Before the first page finishes, the user is told it is still loading.
			ToastUtils.showToast(getApplicationContext(), R.string.download_loading_now);
		}
	}

	/**
	 * 分享功能
	 */
	private void showShare() {
		// The title link, link and site link all point to the same assembled page address.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle(entity.getTitle());
		oks.setTitleUrl(url);
		oks.setText(entity.getBrief());
		// A null or empty image address falls back to shareImgUrl.
		if (TextUtils.isEmpty(entity.getImgUrl())) {
			oks.setImageUrl(shareImgUrl);
		} else {
			oks.setImageUrl(entity.getImgUrl());
		}
		oks.setUrl(url);
		oks.setComment("");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.show(this);
	}

	private void collect() {
		// Toggles the favourite. With no stored row the whole entity is saved; an existing row
		// with this id is deleted. The icon and the toast follow each way.
		try {
			DetailEntity detailEntity = dbUtils.findById(DetailEntity.class, entity.getId());
			if (detailEntity == null) {
				dbUtils.save(entity);
				collectImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.collect_bg));
				ToastUtils.showToast(getApplicationContext(), R.string.detail_collect_success);
			} else {
				if (entity.getId().equals(detailEntity.getId())) {
					dbUtils.deleteById(DetailEntity.class, detailEntity.getId());
					collectImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.collect_cur));
					ToastUtils.showToast(getApplicationContext(), R.string.detail_collect_fail);
				}
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
