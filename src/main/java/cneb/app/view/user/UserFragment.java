/*
 * Builds a tab of rows that start other screens, plus rows for cache clearing and sharing. The
 * inflated layout is kept in rootview, so later onCreateView calls reuse it. onResume refreshes
 * the header from the LOGIN_NAME preference each time the tab is shown. Cache clearing is deferred
 * by one second through handler. It deletes image caches, WebView databases and WebView cache
 * directories, but only while the fragment is still attached.
 */
package cneb.app.view.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import cneb.app.R;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;

import com.lidroid.xutils.BitmapUtils;

import java.io.File;

/**
 * 我的
 */
public class UserFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout login, history, collect, download, clean, message, help, version,
            broadcast, share, push, pushSetting;
    /**
     * Kept across view recreation: a second onCreateView returns the same view, and initViews
     * looks up the same children again.
     */
    private View rootview;
    private TextView line1, line2;
    // 分享的链接和图片的链接
    private String shareUrl = "http://www.app-server.example/app/index.shtml";
    private String shareImgUrl = "http://www.app-server.example/app/share_100.png";
    /**
     * Obtained at construction, before the fragment is attached, so each call passes getActivity()
     * as the context.
     */
    private SharePersistent persistent = SharePersistent.getInstance();
    private static final String TAG = "UserFragment.class";

    /**
     * Runs on the main thread one second after the clean row is tapped. The null check covers the
     * user leaving the screen during the delay, since every step below needs the activity as a
     * context.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 清除缓存（离开页面后不再执行）
            if (getActivity() == null) {
                return;
            }
            BitmapUtils utils = new BitmapUtils(getActivity());
            utils.clearCache();
            clearWebViewCache();
            ToastUtils.showToast(getActivity(), R.string.user_clean_success);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_user, container, false);
        }
        /**
         * 初始化布局
         */
        initViews();

        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从本地获取用户名，如果存在显示用户名，否则显示登录提示
        String loginName = persistent.getString(getActivity(), "LOGIN_NAME", "");
        if (!"".equals(loginName)) {
            line1.setText(loginName);
            line2.setVisibility(View.GONE);
        } else {
            line1.setText(R.string.user_login_layout_text);
            line2.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        // 中转页面跳转
        login = (RelativeLayout) rootview.findViewById(R.id.user_login_layout);
        history = (RelativeLayout) rootview.findViewById(R.id.user_history_layout);
        collect = (RelativeLayout) rootview.findViewById(R.id.user_collect_layout);
        download = (RelativeLayout) rootview.findViewById(R.id.user_download_layout);
        clean = (RelativeLayout) rootview.findViewById(R.id.user_clean_layout);
        message = (RelativeLayout) rootview.findViewById(R.id.user_message_layout);
        help = (RelativeLayout) rootview.findViewById(R.id.user_help_layout);
        version = (RelativeLayout) rootview.findViewById(R.id.user_version_layout);
        broadcast = (RelativeLayout) rootview.findViewById(R.id.user_broadcast_layout);
        share = (RelativeLayout) rootview.findViewById(R.id.user_share_layout);
        push = (RelativeLayout) rootview.findViewById(R.id.user_push_layout);
        pushSetting = (RelativeLayout) rootview.findViewById(R.id.user_push_setting_layout);

        line1 = (TextView) rootview.findViewById(R.id.user_login_line1);
        line2 = (TextView) rootview.findViewById(R.id.user_login_line2);

        login.setOnClickListener(this);
        history.setOnClickListener(this);
        collect.setOnClickListener(this);
        download.setOnClickListener(this);
        clean.setOnClickListener(this);
        message.setOnClickListener(this);
        help.setOnClickListener(this);
        version.setOnClickListener(this);
        share.setOnClickListener(this);
        push.setOnClickListener(this);
        pushSetting.setOnClickListener(this);
        broadcast.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 查看本地是否存在用户信息
        String loginName = persistent.getString(getActivity(), "LOGIN_NAME", "");
        // Each navigating case sets its target class on this one explicit Intent; the clean and
        // share rows leave it unused.
        Intent intent = new Intent();
        switch (v.getId()) {
            // 如果没有登录，跳转到登录页面
            case R.id.user_login_layout:
                // 如果返回的是空，说明没有登录，跳转到登录页面
                if ("".equals(loginName)) {
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // 如果返回的不是空，跳转用户信息页面
                    intent.setClass(getActivity(), UserinfoActivity.class);
                    startActivity(intent);
                }
                break;
            // 处理相应的点击事件
            case R.id.user_history_layout:
                intent.setClass(getActivity(), HistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.user_collect_layout:
                intent.setClass(getActivity(), CollectActivity.class);
                startActivity(intent);
                break;
            case R.id.user_download_layout:
                intent.setClass(getActivity(), DownloadActivity.class);
                startActivity(intent);
                break;
            case R.id.user_clean_layout:
                // 延迟一秒后清除缓存数据
                handler.sendMessageDelayed(new Message(), 1000);
                break;
            case R.id.user_message_layout:
                // 查看本地是否保存登录历史，如果没有登录，提示登录
                String login = persistent.getString(getActivity(), "LOGIN_NAME", "");
                if ("".equals(login)) {
                    ToastUtils.showToast(getActivity(), R.string.user_please_login);
                } else {
                    intent.setClass(getActivity(), MessageActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.user_push_layout:
                // 推送设置
                intent.setClass(getActivity(), PushSetActivity.class);
                startActivity(intent);
                break;
            case R.id.user_push_setting_layout:
                // 推送城市
                intent.setClass(getActivity(), PushSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.user_help_layout:
                intent.setClass(getActivity(), HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.user_version_layout:
                intent.setClass(getActivity(), VersionActivity.class);
                startActivity(intent);
                break;
            case R.id.user_share_layout:
                sendWithChosenClient();
                break;
            case R.id.user_broadcast_layout:
                intent.setClass(getActivity(), BroadcastActivity.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * 清除网页缓存数据
     */
    public void clearWebViewCache() {
        // Database deletion errors are only printed, so directory cleanup still runs. The
        // webViewCache folders under the cache directory and under the files directory are each
        // removed recursively when present.
        try {
            getActivity().deleteDatabase("webview.db");
            getActivity().deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 将缓存目录和文件目录下的webViewCache删除掉
        File file = new File(getActivity().getCacheDir().getAbsolutePath() + "/webViewCache");
        File cache = new File(getActivity().getFilesDir().getAbsolutePath() + "/webViewCache");
        if (file.exists()) {
            deleteFile(file);
        }
        if (cache.exists()) {
            deleteFile(cache);
        }
    }

    /**
     * 递归删除文件或目录
     */
    public void deleteFile(File file) {
        // Works depth-first: a directory's children are deleted before the final delete call
        // removes the directory itself, since a non-empty directory cannot be deleted. A path that
        // does not exist is only logged.
        Log.i(TAG, "delete file path=" + file.getAbsolutePath());

        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
        }
    }

    /**
     * 分享
     */
    private void sendWithChosenClient() {
        // 初始化SDK
        ShareSDK.initSDK(getActivity());
        // 使用快捷分享功能
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("示例APP");
        // titleUrl标题链接
        oks.setTitleUrl(shareUrl);
        // text是分享文本
        oks.setText("示例官方APP，下载地址:" + shareUrl);
        // 分享图片
        oks.setImageUrl(shareImgUrl);
        // url分享链接
        oks.setUrl(shareUrl);
        // comment是对这条分享的评论
        oks.setComment("分享下载地址");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(shareUrl);

        // 启动分享GUI
        oks.show(getActivity());
    }

}
