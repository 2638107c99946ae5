/*
 * Drives IndexActivity under Robolectric against the server stub that AppTest starts, and checks
 * each feed tab's paging, tag switching, city choice, push tag and back handling. Each test builds
 * the activity through start() or Robolectric, then uses helpers that click, pull, scroll and read
 * rows while running the main looper so network replies land. rows counts the adapter wrapped
 * inside the list's HeaderViewListAdapter, and cell offsets a row past header views. pull calls
 * the refresh listener the fragment registered directly, since no real gesture happens. Stored
 * settings are read and set through the app's SharePersistent.
 */
package cneb.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import cneb.app.utils.SharePersistent;
import cneb.app.view.index.CityListActivity;
import cneb.app.view.index.IndexActivity;
import cneb.app.view.kepu.KepuClassifyActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Comparator;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The four feed tabs of IndexActivity (home, news, warnings, kepu), the start-up city and back. */
@RunWith(RobolectricTestRunner.class)
public class FeedTabsTest extends AppTest {
    /**
     * One SharePersistent instance serves every test for reading and seeding stored values.
     */
    private final SharePersistent prefs = SharePersistent.getInstance();

    @After
    public void removeDeviceData() throws Exception {
        // the device's data/data folder that SQLdm's relative path expects (see the warnings test)
        if (new File("data/data").isDirectory()) {
            // Paths are deleted deepest first (reverse order), so each folder is already empty
            // when its own turn comes.
            Files.walk(new File("data").toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    @Test
    public void homeListsTwelveMorePerPullUpUntilAllThenReloads() throws Exception {
        IndexActivity index = start();
        PullToRefreshListView home = (PullToRefreshListView) index.findViewById(R.id.index_listview);
        assertEquals(12, rows(home));
        assertEquals("预警", cell(home, 0, R.id.index_list_item_type));
        assertEquals("科普", cell(home, 1, R.id.index_list_item_type));
        assertEquals("突发", cell(home, 2, R.id.index_list_item_type));
        assertEquals("地震部门开展应急救援综合演练", cell(home, 2, R.id.index_list_item_infoTitle));
        // Each pull-up adds up to 12 rows: 12 → 24 → 30, and a third pull at 30 stays at 30 and
        // toasts nomore_data.
        for (int shown : new int[] {24, 30, 30}) {
            pull(home, true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(shown, rows(home));
        }
        assertEquals(index.getString(R.string.nomore_data), ShadowToast.getTextOfLatestToast());
        // a page the server sends on is shown by a later pull-up
        index.loadMoreData(30);
        // Each try sleeps 100 ms so the reply can arrive from the network thread, then pulls
        // again; the loop stops after at most 100 tries.
        for (int i = 0; i < 100 && rows(home) == 30; i++) {
            Thread.sleep(100);
            pull(home, true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // 42 = the 30 rows already shown + 12 from the new page.
        assertEquals(42, rows(home));
        // A pull-down reloads only the first page, so the list drops back to 12 rows.
        pull(home, false);
        waitFor(() -> rows(home) == 12);
    }

    @Test
    public void newsTagsKeepTheirOwnListsAndPullUpAppends() throws Exception {
        IndexActivity index = start();
        click(index, R.id.base_bottom_news);
        PullToRefreshListView news = (PullToRefreshListView) index.findViewById(R.id.news_list);
        // The left tag's list holds 10 rows, and the right tag's list holds 6.
        waitFor(() -> rows(news) == 10);
        assertEquals("地震部门开展应急救援综合演练", cell(news, 0, R.id.index_list_item_infoTitle));
        click(index, R.id.news_right_tag);
        waitFor(() -> rows(news) == 6);
        assertEquals("印度多地持续高温 发布健康警告", cell(news, 0, R.id.index_list_item_infoTitle));
        // Switching back shows 10 rows at once, with no wait, so each tag keeps the rows it
        // already loaded.
        click(index, R.id.news_left_tag);
        assertEquals(10, rows(news));
        assertEquals("地震部门开展应急救援综合演练", cell(news, 0, R.id.index_list_item_infoTitle));
        pull(news, true);
        // The first pull-up appends 2 rows (10 → 12); the second gets nothing, toasts no_data and
        // leaves 12.
        waitFor(() -> rows(news) == 12);
        pull(news, true);
        waitFor(() -> !news.isRefreshing());
        assertEquals(index.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        assertEquals(12, rows(news));
        pull(news, false);
        // The scroll happens before the reload answers, and the reply must still reset the list to
        // 10 rows.
        scroll(news);
        waitFor(() -> rows(news) == 10);
        click(index, R.id.news_right_tag);
        // The right tag still holds its 6 rows without a new wait.
        assertEquals(6, rows(news));
    }

    @Test
    public void warningsOfDefaultCityThenOfChosenCities() throws Exception {
        IndexActivity index = start();
        click(index, R.id.base_bottom_yujing);
        PullToRefreshListView warnings = (PullToRefreshListView) index.findViewById(R.id.yujing_list);
        // Default-city warnings: 10 rows, 11 after the first pull-up, unchanged after the second.
        waitFor(() -> rows(warnings) == 10);
        assertEquals("北京市气象台发布雷电黄色预警信号", cell(warnings, 0, R.id.index_list_item_infoTitle));
        pull(warnings, true);
        waitFor(() -> rows(warnings) == 11);
        pull(warnings, true);
        waitFor(() -> !warnings.isRefreshing());
        assertEquals(11, rows(warnings));
        pull(warnings, false);
        scroll(warnings);
        waitFor(() -> rows(warnings) == 10);

        // Creates the relative data/data folder in the working directory for the city database
        // code; removeDeviceData deletes it afterwards.
        new File("data/data").mkdirs();
        click(index, R.id.base_top_location_imageview);
        Intent pick = shadowOf(index).getNextStartedActivity();
        // Robolectric does not launch the picked screen, so the captured Intent is used to build
        // CityListActivity here.
        CityListActivity cityList = Robolectric.buildActivity(CityListActivity.class, pick).setup().get();
        ListView cities = (ListView) cityList.findViewById(R.id.list_view);
        assertEquals(10, cities.getCount());
        assertEquals("上海市", cities.getItemAtPosition(1));
        // Positions 1 and 4 are chosen, so two cities are sent back.
        cities.performItemClick(null, 1, 1);
        cities.performItemClick(null, 4, 4);
        click(cityList, R.id.base_top_city_sure);
        assertTrue(cityList.isFinishing());
        // The city list's result is handed to IndexActivity by hand; the warnings of the two
        // chosen cities come to 5 rows.
        shadowOf(index).receiveResult(pick, shadowOf(cityList).getResultCode(), shadowOf(cityList).getResultIntent());
        waitFor(() -> rows(warnings) == 5);

        click(index, R.id.base_top_location_textview);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists the 2 chosen cities; picking position 1 and confirming leaves 3
        // warnings, each title beginning with 上海市.
        assertEquals(2, dialog.getListView().getCount());
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(warnings) == 3);
        for (int i = 0; i < 3; i++) {
            assertTrue(cell(warnings, i, R.id.index_list_item_infoTitle).startsWith("上海市"));
        }
    }

    @Test
    public void warningsTabIgnoresTheHomeReply() throws Exception {
        IndexActivity index = start();
        // the home feed reloads and the tab changes before it answers: that reply is not wrapped
        PullToRefreshListView home = (PullToRefreshListView) index.findViewById(R.id.index_listview);
        pull(home, false);
        click(index, R.id.base_bottom_yujing);
        PullToRefreshListView warnings = (PullToRefreshListView) index.findViewById(R.id.yujing_list);
        waitFor(() -> rows(warnings) == 10);
        // An extra second of looper time lets the late home reply arrive; the warnings list must
        // stay at 10 rows and the activity must not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(10, rows(warnings));
        assertFalse(index.isFinishing());
        // the dropped reply still ends the home list's refresh, so later pulls are heard
        waitFor(() -> !home.isRefreshing());
    }

    @Test
    public void kepuTagsPagesAndKeywordScreen() throws Exception {
        IndexActivity index = start();
        click(index, R.id.base_bottom_kepu);
        PullToRefreshListView kepu = (PullToRefreshListView) index.findViewById(R.id.kepu_listview);
        // The first kepu tag shows 5 rows and 6 after a pull-up; the second tag shows 5.
        waitFor(() -> rows(kepu) == 5);
        assertEquals("暴雨天出行注意事项", cell(kepu, 0, R.id.index_list_item_infoTitle));
        pull(kepu, true);
        waitFor(() -> rows(kepu) == 6);
        click(index, R.id.kepu_tag2);
        waitFor(() -> rows(kepu) == 5);

        click(index, R.id.kepu_plus);
        // kepu_plus opens the category screen for the current tag, passed in the type extra as
        // 事故灾害.
        Intent plus = shadowOf(index).getNextStartedActivity();
        assertEquals("事故灾害", plus.getStringExtra("type"));
        KepuClassifyActivity classify = Robolectric.buildActivity(KepuClassifyActivity.class, plus).setup().get();
        ListView classes = (ListView) classify.findViewById(R.id.kepu_classify_listview);
        assertEquals(4, classes.getCount());
        // Row 1 is built through getView, so its text can be checked and the same view passed to
        // performItemClick.
        View fire = classes.getAdapter().getView(1, null, classes);
        assertEquals("火灾", ((TextView) fire.findViewById(R.id.kepu_item_text)).getText().toString());
        classes.performItemClick(fire, 1, 1);
        click(classify, R.id.kepu_submit_btn);
        assertTrue(classify.isFinishing());
        // The choice is stored URL-encoded under KP_FIRST_CLASS followed by the tag name.
        assertEquals(URLEncoder.encode("火灾", "utf-8"), prefs.getString(index, "KP_FIRST_CLASS事故灾害", null));
        // Only the result code is passed back, with no data Intent; the tab then shows 火灾 as its
        // category and 2 rows of it.
        shadowOf(index).receiveResult(plus, shadowOf(classify).getResultCode(), null);
        waitFor(() -> rows(kepu) == 2);
        assertEquals("火灾", text(index, R.id.kepu_classify_layout));
        assertEquals("火灾", cell(kepu, 0, R.id.index_list_item_type));
        assertEquals("火灾", cell(kepu, 1, R.id.index_list_item_type));
    }

    @Test
    public void emptyKepuReplyFallsBackToCachedTextOfItsCategory() throws Exception {
        String snow = URLEncoder.encode("雪灾", "utf-8");
        IndexActivity index = start();
        // With 雪灾 stored for 事故灾害, the second tag's query returns 0 rows.
        prefs.putString(index, "KP_FIRST_CLASS事故灾害", snow);
        click(index, R.id.base_bottom_kepu);
        PullToRefreshListView kepu = (PullToRefreshListView) index.findViewById(R.id.kepu_listview);
        waitFor(() -> rows(kepu) == 5);
        click(index, R.id.kepu_tag2);
        waitFor(() -> rows(kepu) == 0);
        // With 雪灾 stored for 自然灾害 as well, the first tag again shows 5 rows, now under the 雪灾
        // label.
        prefs.putString(index, "KP_FIRST_CLASS自然灾害", snow);
        click(index, R.id.kepu_tag1);
        waitFor(() -> rows(kepu) == 5);
        assertEquals("雪灾", text(index, R.id.kepu_classify_layout));
        assertEquals("暴雨天出行注意事项", cell(kepu, 0, R.id.index_list_item_infoTitle));
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void locatedCityBecomesThePushTagAndItsWarningsShow() {
        // placeDevice sets a GPS fix and makes DeviceGeocoder return this 成都市 address; location
        // permissions are granted so IndexActivity can locate.
        placeDevice("四川省", "成都市", "天府大道1号");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // tags is reset so the wait only passes on the value this activity sets, 101270101.
        JPushInterface.tags = null;
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        waitFor(() -> Set.of("101270101").equals(JPushInterface.tags));
        // LOCATE_CITY holds the city without its 市 suffix.
        assertEquals("成都", prefs.getString(index, "LOCATE_CITY", ""));
        click(index, R.id.base_bottom_yujing);
        PullToRefreshListView warnings = (PullToRefreshListView) index.findViewById(R.id.yujing_list);
        waitFor(() -> rows(warnings) == 1);
        assertEquals("成都市气象台发布暴雨蓝色预警信号", cell(warnings, 0, R.id.index_list_item_infoTitle));
    }

    @Test
    public void storedCityOrBeijingBecomesThePushTagWithoutLocating() {
        JPushInterface.tags = null;
        // With auto-location off the first activity gets 101010100; once LOCATE_CITY holds 上海市, a
        // second activity gets 101020100.
        prefs.putBoolean(RuntimeEnvironment.getApplication(), "isAutoLocation", false);
        Robolectric.buildActivity(IndexActivity.class).setup();
        waitFor(() -> Set.of("101010100").equals(JPushInterface.tags));
        prefs.putString(RuntimeEnvironment.getApplication(), "LOCATE_CITY", "上海市");
        Robolectric.buildActivity(IndexActivity.class).setup();
        waitFor(() -> Set.of("101020100").equals(JPushInterface.tags));
    }

    @Test
    public void backReturnsHomeAndTwoPressesOnHomeFinish() {
        IndexActivity index = start();
        click(index, R.id.base_bottom_kepu);
        // From any other tab, back returns to the home tab instead of leaving.
        assertEquals(index.getString(R.string.title_kepu), text(index, R.id.base_top_title));
        back(index);
        assertEquals(index.getString(R.string.index_title_text), text(index, R.id.base_top_title));
        assertTrue(index.findViewById(R.id.index_listview).isShown());
        assertFalse(index.isFinishing());

        // The first back on the home tab only shows a toast; the second finishes the activity.
        back(index);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(index.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // IndexActivity ends the process after finish(); the test JVM must stay
        System.setSecurityManager(new SecurityManager() {
            // checkPermission does nothing, so setting and restoring the manager stays allowed;
            // only exit is blocked.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The blocked exit surfaces as a SecurityException from back(); the finally block
            // restores the old manager whatever happens.
            assertThrows(SecurityException.class, () -> back(index));
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(index.isFinishing());
    }

    /** Starts IndexActivity and lets the home feed land (its reply posts a message the kepu tab would take a second later). */
    private static IndexActivity start() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        PullToRefreshListView home = (PullToRefreshListView) index.findViewById(R.id.index_listview);
        waitFor(() -> rows(home) == 12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return index;
    }

    private static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(android.app.Activity activity) {
        // Both down and up events are sent, as a real key press gives.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list down as a finger does, before the reload answers. */
    private static void scroll(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        list.scrollListBy(list.getHeight());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int rows(PullToRefreshListView view) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) view.getRefreshableView().getAdapter();
        // Only the wrapped adapter is counted, so the pull-to-refresh header and footer views are
        // left out; the count is 0 before any adapter is set.
        return adapter == null ? 0 : adapter.getWrappedAdapter().getCount();
    }

    private static String cell(PullToRefreshListView view, int row, int id) {
        ListView list = view.getRefreshableView();
        // The row index is shifted past header views, because the outer adapter counts them.
        View item = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** Lets go of a pull as the library does: the list refreshes and the listener the fragment registered runs. */
    @SuppressWarnings("unchecked")
    private static void pull(PullToRefreshListView view, boolean up) throws Exception {
        // setRefreshing(false) puts the view in its refreshing state without the scroll animation,
        // so isRefreshing stays true until the fragment's code completes the refresh.
        view.setRefreshing(false);
        Field one = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        Field two = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        one.setAccessible(true);
        two.setAccessible(true);
        // The listener fields are private, so reflection reads them; a single OnRefreshListener
        // takes precedence, otherwise OnRefreshListener2 is called for the given direction.
        if (one.get(view) != null) {
            ((PullToRefreshBase.OnRefreshListener<ListView>) one.get(view)).onRefresh(view);
        } else if (up) {
            ((PullToRefreshBase.OnRefreshListener2<ListView>) two.get(view)).onPullUpToRefresh(view);
        } else {
            ((PullToRefreshBase.OnRefreshListener2<ListView>) two.get(view)).onPullDownToRefresh(view);
        }
    }
}
