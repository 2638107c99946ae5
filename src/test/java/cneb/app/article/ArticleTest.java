/*
 * Walks a reader's path through articles, from the home feed to the detail screen and the user
 * lists, against a live backend. Most tests begin with home(), which sets the index field and
 * waits for the feed. open() and fromUserTab() click a row or a tab, and start() then pops the
 * intent that click produced and builds the target activity from it. Articles pass between screens
 * as the DetailEntity extra read by article(), and their pages load under WRAPPER. Comments and
 * the login go to a server over HTTP, and collections and saved copies are also checked in the
 * xUtils database.
 */
package cneb.app.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import cneb.app.AppTest;
import cneb.app.R;
import cneb.app.module.entity.DetailEntity;
import cneb.app.module.entity.DownloadEntity;
import cneb.app.module.entity.IndexEntity;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.TimeDiff;
import cneb.app.view.index.DetailActivity;
import cneb.app.view.index.IndexActivity;
import cneb.app.view.pinglun.PinglunDialogActivity;
import cneb.app.view.user.CollectActivity;
import cneb.app.view.user.DownloadActivity;
import cneb.app.view.user.HistoryActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Reading an article: detail page, comments, collect, offline copy, share, push; history, collection and saved lists. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest extends AppTest {
    /**
     * Prefix for every article page: the entity's url is appended as is, so a loaded URL is
     * WRAPPER followed directly by the url.
     */
    private static final String WRAPPER = "http://www.app-news.example/phone_page/APP_callbackpage_2016/index.shtml?dataurl=";
    /**
     * Home screen of the current test. home() or the push test sets it, and every helper that
     * clicks a feed or pops an intent reads it.
     */
    private IndexActivity index;

    @Test
    public void feedItemOpensWrappedArticle() {
        home();
        // Position 1 is the first article because the header takes position 0, the same row
        // open(…, 1) taps.
        IndexEntity first = (IndexEntity) feed(R.id.index_listview).getAdapter().getItem(1);
        DetailActivity detail = open(R.id.index_listview, 1);
        assertEquals(WRAPPER + first.getUrl(), shadowOf((WebView) detail.findViewById(R.id.detail_content_layout)).getLastLoadedUrl());
        assertEquals(detail.getString(R.string.detail_title_tips), ((TextView) detail.findViewById(R.id.base_top_title)).getText().toString());

        // Switches to the news tab. Its list loads on its own and must hold more than two rows
        // before row 1 is opened.
        index.findViewById(R.id.base_bottom_news).performClick();
        ListView news = feed(R.id.news_list);
        waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() > 2);
        detail = open(R.id.news_list, 1);
        assertEquals(WRAPPER + article(detail).getUrl(), shadowOf((WebView) detail.findViewById(R.id.detail_content_layout)).getLastLoadedUrl());
    }

    @Test
    public void postedCommentIsListedUnderArticleOnReturn() throws Exception {
        home();
        logIn();
        // The row is clicked directly instead of through open() so the controller can be kept and
        // used later to drive the detail screen's lifecycle.
        feed(R.id.index_listview).performItemClick(null, 2, 2);
        ActivityController<DetailActivity> shown = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(index).getNextStartedActivity()).setup();
        DetailActivity detail = shown.get();
        ListView comments = (ListView) detail.findViewById(R.id.detail_pinglun_listview);
        waitFor(() -> comments.getAdapter() != null);
        // The article starts with zero comments, so the single row seen later is the one posted
        // here.
        assertEquals(0, comments.getAdapter().getCount());
        detail.findViewById(R.id.detail_pinglun_btn).performClick();
        PinglunDialogActivity dialog = start(detail, PinglunDialogActivity.class);
        // Submitting with no text only brings the please-write toast.
        dialog.findViewById(R.id.window_pinglun_ok).performClick();
        assertEquals(dialog.getString(R.string.pinglun_please_write), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.pinglun_content)).setText("注意防范");
        dialog.findViewById(R.id.window_pinglun_ok).performClick();
        waitFor(dialog::isFinishing);
        assertEquals(dialog.getString(R.string.pinglun_success_tips), ShadowToast.getTextOfLatestToast());

        // Pausing through to resuming stands for the return from the dialog. The comment list is
        // reloaded then, and waitFor gives the request time to reach one row.
        shown.pause().stop().restart().resume();
        waitFor(() -> comments.getAdapter().getCount() == 1);
        View row = comments.getAdapter().getView(0, null, comments);
        assertEquals("注意防范", ((TextView) row.findViewById(R.id.pinglun_content)).getText().toString());
        // The row carries the name logIn stored, the reader registered for this test.
        assertEquals("reader5", ((TextView) row.findViewById(R.id.pinglun_name)).getText().toString());
    }

    @Test
    public void collectTogglesAndCollectionListsSelectsDeletes() throws Exception {
        home();
        DetailActivity a = open(R.id.index_listview, 1);
        // collect_cur marks an article that is not collected. Each click flips the icon and toasts
        // the outcome, so three clicks leave the article collected.
        assertEquals(R.drawable.collect_cur, icon(a, R.id.detail_collect_img));
        a.findViewById(R.id.detail_collect).performClick();
        assertEquals(a.getString(R.string.detail_collect_success), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.collect_bg, icon(a, R.id.detail_collect_img));
        a.findViewById(R.id.detail_collect).performClick();
        assertEquals(a.getString(R.string.detail_collect_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.collect_cur, icon(a, R.id.detail_collect_img));
        a.findViewById(R.id.detail_collect).performClick();
        // Collecting a second article gives the collection two rows.
        open(R.id.index_listview, 2).findViewById(R.id.detail_collect).performClick();

        CollectActivity collect = fromUserTab(R.id.user_collect_layout, CollectActivity.class);
        ListView list = (ListView) collect.findViewById(R.id.collect_list);
        String first = title(list, 0);
        assertEquals(2, list.getAdapter().getCount());
        // Tapping a collection row opens the article it shows, with the same title.
        list.performItemClick(null, 0, 0);
        assertEquals(first, article(start(collect, DetailActivity.class)).getTitle());

        collect.findViewById(R.id.base_top_delete_layout).performClick();
        assertEquals(View.VISIBLE, collect.findViewById(R.id.collect_select_layout).getVisibility());
        // The select control's icon turns to radiobt_bg on the first tap and back to radiobt_cur
        // on the second. Row 1 is then picked on its own and deleted.
        collect.findViewById(R.id.collect_select_tips).performClick();
        assertEquals(R.drawable.radiobt_bg, icon(collect, R.id.collect_select_img));
        collect.findViewById(R.id.collect_select_tips).performClick();
        assertEquals(R.drawable.radiobt_cur, icon(collect, R.id.collect_select_img));
        list.performItemClick(null, 1, 1);
        collect.findViewById(R.id.base_top_delete_layout).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(first, title(list, 0));
        // The delete reaches the database as well as the adapter: one DetailEntity remains.
        assertEquals(1, DbUtils.create(collect).findAll(DetailEntity.class).size());
    }

    @Test
    public void savedOnceAfterPageLoadAndSavedListDeletes() throws Exception {
        home();
        DetailActivity detail = open(R.id.index_listview, 1);
        WebView web = (WebView) detail.findViewById(R.id.detail_content_layout);
        // The page view has DOM storage and a database enabled and a chrome client set.
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertTrue(web.getSettings().getDatabaseEnabled());
        assertNotNull(shadowOf(web).getWebChromeClient());
        // Saving before the page has finished loading only toasts that loading is still going on.
        detail.findViewById(R.id.detail_download).performClick();
        assertEquals(detail.getString(R.string.download_loading_now), ShadowToast.getTextOfLatestToast());
        // onPageFinished is called by hand because the shadow WebView loads nothing. Only after
        // this call does the next click save the page.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        detail.findViewById(R.id.detail_download).performClick();
        assertEquals(detail.getString(R.string.download_success_text), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.download_bg, icon(detail, R.id.detail_download_img));
        // A third click finds the copy already saved and says so. One delete later empties the
        // list, which shows the page was stored once.
        detail.findViewById(R.id.detail_download).performClick();
        assertEquals(detail.getString(R.string.download_success_old_text), ShadowToast.getTextOfLatestToast());

        DownloadActivity saved = fromUserTab(R.id.user_download_layout, DownloadActivity.class);
        ListView list = (ListView) saved.findViewById(R.id.collect_list);
        assertEquals(article(detail).getTitle(), title(list, 0));
        // a selection made before the screen was paused is not deleted after it shows again unselected
        saved.findViewById(R.id.base_top_delete_layout).performClick();
        list.performItemClick(null, 0, 0);
        // Instrumentation pauses and resumes the same instance, so the list and adapter stay the
        // ones already held.
        new Instrumentation().callActivityOnPause(saved);
        new Instrumentation().callActivityOnResume(saved);
        saved.findViewById(R.id.base_top_delete_layout).performClick();
        assertEquals(1, list.getAdapter().getCount());
        saved.findViewById(R.id.base_top_delete_layout).performClick();
        list.performItemClick(null, 0, 0);
        saved.findViewById(R.id.base_top_delete_layout).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(DbUtils.create(saved).findAll(DownloadEntity.class).isEmpty());
    }

    @Test
    public void historyListsOpenedArticlesAndDeletesSelected() {
        home();
        // The two articles are opened in order, and history lists them in that order with the
        // first at row 0.
        String first = article(open(R.id.index_listview, 1)).getTitle(), second = article(open(R.id.index_listview, 2)).getTitle();
        HistoryActivity history = fromUserTab(R.id.user_history_layout, HistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.history_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(first, title(list, 0));
        history.findViewById(R.id.base_top_delete_layout).performClick();
        list.performItemClick(null, 0, 0);
        history.findViewById(R.id.base_top_delete_layout).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(second, title(list, 0));
    }

    @Test
    public void emptyHistoryShowsNoHistory() {
        // Nothing has been opened in this run, so history is empty: a toast shows and no adapter
        // is set.
        HistoryActivity history = Robolectric.setupActivity(HistoryActivity.class);
        assertEquals(history.getString(R.string.no_history), ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) history.findViewById(R.id.history_list)).getAdapter());
    }

    @Test
    public void shareOpensChooserWithTitleTextAndUrl() {
        home();
        DetailActivity detail = open(R.id.index_listview, 1);
        DetailEntity entity = article(detail);
        detail.findViewById(R.id.detail_share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(entity.getTitle(), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the brief, one space, then the wrapped page URL.
        assertEquals(entity.getBrief() + " " + WRAPPER + entity.getUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openedPushOpensArticleAndPayloadWithoutLinkStillStartsHome() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_ALERT, "暴雨预警")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"0\",\"link\":\"http://www.app-news.example/a/ABCD1383742862x.html\"}"));
        // Idling the main looper delivers the broadcast to the app's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Intent push = shadowOf(app).getNextStartedActivity();
        // An opened push starts the home screen carrying the push extras, not the article itself.
        assertEquals(IndexActivity.class.getName(), push.getComponent().getClassName());
        index = Robolectric.buildActivity(IndexActivity.class, push).setup().get();
        // Home then starts the article from those extras. Its id is the link's file name without
        // .html, its title is the alert text, and its date comes from TimeDiff.
        DetailActivity detail = start(index, DetailActivity.class);
        DetailEntity entity = article(detail);
        assertEquals("ABCD1383742862x", entity.getId());
        assertEquals(TimeDiff.getTime(138374286), entity.getPublishdate());
        assertEquals("暴雨预警", entity.getTitle());

        // The same intent is reused with a payload that has no link: home starts nothing and shows
        // its usual title.
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"0\"}");
        index = Robolectric.buildActivity(IndexActivity.class, push).setup().get();
        assertNull(shadowOf(index).getNextStartedActivity());
        assertEquals(index.getString(R.string.index_title_text), ((TextView) index.findViewById(R.id.base_top_title)).getText().toString());
    }

    private void home() {
        index = Robolectric.setupActivity(IndexActivity.class);
        ListView list = feed(R.id.index_listview);
        // More than two rows means the header plus at least the two articles the tests open at
        // positions 1 and 2.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
    }

    private ListView feed(int id) {
        // The tests work on the inner ListView because item clicks and adapters live there.
        return ((PullToRefreshListView) index.findViewById(id)).getRefreshableView();
    }

    /** Taps a feed row (positions count the list's header) and starts the article it opens. */
    private DetailActivity open(int listId, int position) {
        feed(listId).performItemClick(null, position, position);
        return start(index, DetailActivity.class);
    }

    private <T extends Activity> T start(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call takes the start made
        // by the latest click.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() runs create through resume with the popped intent, so the new screen reads its
        // extras as it would when started for real.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private <T extends Activity> T fromUserTab(int rowId, Class<T> type) {
        // Idling lets the user tab's content appear before its row is clicked.
        index.findViewById(R.id.base_bottom_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        index.findViewById(rowId).performClick();
        return start(index, type);
    }

    private static DetailEntity article(DetailActivity detail) {
        return (DetailEntity) detail.getIntent().getSerializableExtra("DETAIL_ENTITY");
    }

    private static String title(ListView list, int position) {
        // The row view is built fresh by the adapter and not taken from a laid-out child, so the
        // row need not be on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.index_list_item_infoTitle)).getText().toString();
    }

    private static int icon(Activity activity, int id) {
        // Returns the resource id the background drawable was made from, which is how icon states
        // are told apart.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Registers a reader through the server and stores the prefs LoginActivity stores after its login. */
    private void logIn() throws Exception {
        // The registration reply is not read; only the login reply is parsed.
        post("appRegist", "username=reader5&password=pw5&phone=13900000005&email=reader5@example.com");
        JSONObject user = JSON.parseObject(post("appLogin", "loginname=reader5&password=pw5"));
        SharePersistent persistent = SharePersistent.getInstance();
        // The comment row later shows the name stored under LOGIN_NAME.
        persistent.putString(index, "LOGIN_ID", user.getString("loginId"));
        persistent.putString(index, "LOGIN_NAME", user.getString("name"));
        persistent.putString(index, "LOGIN_USER_ID", user.getString("userId"));
    }

    private static String post(String endpoint, String form) throws Exception {
        // Setting doOutput and writing the form makes HttpURLConnection send a POST with the form
        // as its body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://uc.alerts.example:8080/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
