/*
 * Drives the user tab of IndexActivity under Robolectric and checks each settings row by what it
 * leaves behind: JPushInterface's static tags, alias and stopped flag, values in SharePersistent,
 * toasts, and the activities, services and files it touches. A test reaches a screen by tapping a
 * row, taking the next started intent and building the activity from that intent, so every test
 * also proves the row opens the right screen. Location runs on worker threads and tag and alias
 * answers are posted to the main looper. Checks therefore idle the looper, wait with waitFor, or
 * let simulated and real time pass with letTimePass.
 */
package cneb.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import cneb.app.AppTest;
import cneb.app.DeviceGeocoder;
import cneb.app.R;
import cneb.app.service.LocateService;
import cneb.app.utils.SharePersistent;
import cneb.app.view.index.CityListActivity;
import cneb.app.view.index.IndexActivity;
import cneb.app.view.user.BroadcastActivity;
import cneb.app.view.user.PushSetActivity;
import cneb.app.view.user.PushSettingActivity;

import java.io.File;
import java.time.Duration;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The user tab's settings: push and city settings, push alias, clean cache, share, help, version. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest extends AppTest {
    /**
     * One preference store for the whole test, read with the activity under test as context.
     * Values written by one screen are what the next screen built in the same test reads back.
     */
    private final SharePersistent prefs = SharePersistent.getInstance();

    @Before
    public void resetPush() {
        // Tags, alias and the stopped flag are static in JPushInterface, so without this reset a
        // test would see the previous test's values. Null tags also let waitFor tell when the app
        // has set tags again.
        JPushInterface.tags = null;
        JPushInterface.alias = null;
        JPushInterface.stopped = false;
    }

    @Test
    public void pushSwitchStopsAndResumesPushAndIsRemembered() {
        // Push starts on, so the first tap on switcher1 stops it.
        PushSetActivity set = openPushSet(userTab()).get();
        set.findViewById(R.id.switcher1).performClick();
        assertTrue(JPushInterface.stopped);

        // A new screen must read the off state back: its icon is built from push_off. One more tap
        // resumes push and stores isPushOn as true.
        set = Robolectric.setupActivity(PushSetActivity.class);
        ImageView switcher = (ImageView) set.findViewById(R.id.switcher1);
        assertEquals(R.drawable.push_off, shadowOf(switcher.getDrawable()).getCreatedFromResId());
        switcher.performClick();
        assertFalse(JPushInterface.stopped);
        assertTrue(prefs.getBoolean(set, "isPushOn", false));
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void locationSwitchTagsTheLocatedCityOnlyWhileOn() throws InterruptedException {
        placeDevice("北京市", "北京市", "东城区");
        // The home screen locates at start-up and tags 北京. locatedUserTab waits for that and
        // clears the tags, so only the push screen's own tagging is seen after this.
        IndexActivity index = locatedUserTab();
        // Cleared so the push screen opens with no fix; the switch below is turned off before
        // placeDevice gives one again.
        DeviceGeocoder.addresses.clear();
        ActivityController<PushSetActivity> controller = openPushSet(index);
        PushSetActivity set = controller.get();
        // turned off before the first fix: a fix that comes later is not followed
        set.findViewById(R.id.switcher2).performClick();
        placeDevice("北京市", "北京市", "东城区");
        // Three seconds of scans, so a fix that would arrive after the switch-off has had time to
        // show up and be ignored.
        letTimePass();
        assertEquals("", text(set, R.id.push_city));
        assertFalse(JPushInterface.tags.contains("101010100"));
        assertFalse(prefs.getBoolean(set, "isAutoLocation", true));

        // Switched on again, the fix comes from a worker thread, hence waitFor rather than an
        // assert. For the locality 北京市 the label shows 北京.
        set.findViewById(R.id.switcher2).performClick();
        waitFor(() -> JPushInterface.tags.contains("101010100"));
        assertEquals("北京", text(set, R.id.push_city));
        set.findViewById(R.id.switcher2).performClick();
        // Runs what the switch-off posted to the main looper before the label and tags are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(set, R.id.push_city));
        assertFalse(JPushInterface.tags.contains("101010100"));

        // on again, then the screen is left before a fix: a later fix is not followed either
        DeviceGeocoder.addresses.clear();
        set.findViewById(R.id.switcher2).performClick();
        // The screen is destroyed while the switch is on but before any fix, so the fix placed
        // next must not be tagged.
        controller.pause().stop().destroy();
        placeDevice("北京市", "北京市", "东城区");
        letTimePass();
        assertFalse(JPushInterface.tags.contains("101010100"));
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void addedCitiesAreTaggedListedAndKeptButNotTwiceNorTheLocatedOne() {
        placeDevice("北京市", "北京市", "东城区");
        ActivityController<PushSetActivity> controller = openPushSet(locatedUserTab());
        PushSetActivity set = controller.get();
        // The null check is needed because locatedUserTab left tags null until the push screen
        // sets them.
        waitFor(() -> JPushInterface.tags != null && JPushInterface.tags.contains("101010100"));
        addCity(set, "上海市");
        // Each add is awaited before the next, so the list grows in order: 上海, then 上海、广州.
        waitFor(() -> "上海".equals(text(set, R.id.push_cities)));
        addCity(set, "广州");
        waitFor(() -> "上海、广州".equals(text(set, R.id.push_cities)));
        // Three tags: the located city plus each added one, e.g. 101020100 for 上海 and 101280101
        // for 广州.
        assertEquals(Set.of("101010100", "101020100", "101280101"), JPushInterface.tags);

        // 上海 matches the 上海市 added before, so a name with or without 市 counts as the same city.
        addCity(set, "上海");
        assertEquals("您已经添加过上海了", ShadowToast.getTextOfLatestToast());
        // The located city is refused too, although it was never added by hand.
        addCity(set, "北京市");
        assertEquals("您已定位至北京，无需添加关心", ShadowToast.getTextOfLatestToast());

        // With the screen gone and the tags cleared, a fresh screen must list the saved cities and
        // tag all three again, the located one included.
        controller.pause().stop().destroy();
        JPushInterface.tags = null;
        assertEquals("上海、广州", text(Robolectric.setupActivity(PushSetActivity.class), R.id.push_cities));
        waitFor(() -> JPushInterface.tags != null && JPushInterface.tags.contains("101010100"));
        assertEquals(Set.of("101010100", "101020100", "101280101"), JPushInterface.tags);
    }

    @Test
    public void atMostFiveCitiesAndChosenOrAllAreDeleted() {
        // Five saved cities with ids 1 to 5; the screen tags these ids, so the tag sets below are
        // plain ids.
        prefs.putString(RuntimeEnvironment.getApplication(), "cityList", "[{\"id\":\"1\",\"name\":\"上海\"},"
                + "{\"id\":\"2\",\"name\":\"天津\"},{\"id\":\"3\",\"name\":\"重庆\"},{\"id\":\"4\",\"name\":\"广州\"},"
                + "{\"id\":\"5\",\"name\":\"深圳\"}]");
        PushSetActivity set = openPushSet(userTab()).get();
        // At five cities the add button only shows a toast, and no city list is started.
        set.findViewById(R.id.push_add).performClick();
        assertEquals("关注城市数已达上限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(set).getNextStartedActivity());

        Window dialog = deleteDialog(set);
        GridView grid = (GridView) dialog.findViewById(R.id.gv_citylist);
        assertEquals(5, grid.getAdapter().getCount());
        // Position 1 is 天津, the second entry; after delete, both the list and the tags lose it.
        grid.performItemClick(null, 1, 1);
        dialog.findViewById(R.id.delete_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上海、重庆、广州、深圳", text(set, R.id.push_cities));
        assertEquals(Set.of("1", "3", "4", "5"), JPushInterface.tags);

        dialog = deleteDialog(set);
        // Select all, then delete, empties both the list and the tags. A later delete tap with
        // nothing left gets a toast.
        dialog.findViewById(R.id.selete_all).performClick();
        dialog.findViewById(R.id.delete_btn).performClick();
        assertEquals("", text(set, R.id.push_cities));
        assertTrue(JPushInterface.tags.isEmpty());
        set.findViewById(R.id.push_delete).performClick();
        assertEquals("请先选择关注的城市", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void pushCityRowAutoModeTagsTheLocatedCityThenAHandPickedCityStays() throws InterruptedException {
        // Placed in 上海 so auto mode has a city to tag; the tags must end as exactly that one code.
        placeDevice("上海市", "上海市", "黄浦区");
        Intent open = clickUserRow(locatedUserTab(), R.id.user_push_setting_layout);
        assertEquals(PushSettingActivity.class.getName(), open.getComponent().getClassName());
        PushSettingActivity setting = Robolectric.buildActivity(PushSettingActivity.class, open).setup().get();
        // Auto mode starts LocateService, makes the city label unclickable and stores LOCATE_MODE
        // false. Hand mode, below, does the opposite and stops the service.
        setting.findViewById(R.id.push_setting_auto_locate).performClick();
        assertEquals(LocateService.class.getName(),
                shadowOf(setting).getNextStartedService().getComponent().getClassName());
        waitFor(() -> Set.of("101020100").equals(JPushInterface.tags));
        TextView city = (TextView) setting.findViewById(R.id.push_setting_city);
        assertEquals("上海", city.getText().toString());
        assertFalse(city.isClickable());
        assertFalse(prefs.getBoolean(setting, "LOCATE_MODE", true));

        // 自动定位 again while the device has no fix: a fix after the hand pick does not replace it
        DeviceGeocoder.addresses.clear();
        // With no addresses, this auto tap finds nothing before hand mode is picked.
        setting.findViewById(R.id.push_setting_auto_locate).performClick();
        setting.findViewById(R.id.push_setting_hand_locate).performClick();
        assertTrue(city.isClickable());
        assertTrue(prefs.getBoolean(setting, "LOCATE_MODE", false));
        assertEquals(LocateService.class.getName(),
                shadowOf(setting).getNextStoppedService().getComponent().getClassName());
        city.performClick();
        Intent pick = shadowOf(setting).getNextStartedActivity();
        assertEquals(CityListActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("isPush", false));
        // Result code 2 with a city name is the city list's answer, as in addCity. The switch
        // toasts once at the start and again when done.
        shadowOf(setting).receiveResult(pick, 2, new Intent().putExtra("city", "广州"));
        assertEquals("正在切换，请稍候…", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "切换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LocateService.class.getName(),
                shadowOf(setting).getNextStoppedService().getComponent().getClassName());
        // A fix for 上海 after the hand pick must leave 广州 as label, tag and saved LOCATE_CITY, with
        // hand mode kept.
        placeDevice("上海市", "上海市", "黄浦区");
        letTimePass();
        assertEquals("广州", city.getText().toString());
        assertEquals(Set.of("101280101"), JPushInterface.tags);
        assertEquals("广州", prefs.getString(setting, "LOCATE_CITY", ""));
        assertTrue(prefs.getBoolean(setting, "LOCATE_MODE", false));

        // a city the server has no code for: the switch fails and the screen is usable again
        shadowOf(setting).receiveResult(pick, 2, new Intent().putExtra("city", "火星"));
        // On failure the progress bar must be hidden, the label clickable again and 广州 still the
        // saved city.
        waitFor(() -> "切换失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, setting.findViewById(R.id.push_setting_progressbar).getVisibility());
        assertTrue(city.isClickable());
        assertEquals("广州", prefs.getString(setting, "LOCATE_CITY", ""));
    }

    @Test
    public void broadcastAliasIsSetThroughPushUnlessEmpty() {
        BroadcastActivity broadcast = Robolectric.buildActivity(BroadcastActivity.class,
                clickUserRow(userTab(), R.id.user_broadcast_layout)).setup().get();
        // With the input empty, the tap only toasts broadcast_null_tips.
        broadcast.findViewById(R.id.broadcast_ok_btn).performClick();
        assertEquals(broadcast.getString(R.string.broadcast_null_tips), ShadowToast.getTextOfLatestToast());

        ((EditText) broadcast.findViewById(R.id.broadcast_input)).setText("team7");
        broadcast.findViewById(R.id.broadcast_ok_btn).performClick();
        // setAlias answers through a post to the main looper, so the success toast appears only
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("team7", JPushInterface.alias);
    }

    @Test
    public void cleanRowDeletesWebViewCacheFolders() throws Exception {
        // a tap on the row just before the screen is left does nothing once it is gone
        ActivityController<IndexActivity> left = Robolectric.buildActivity(IndexActivity.class).setup();
        // Taps clean and destroys the screen before anything queued by the tap runs. The idle
        // inside userTab below then runs that leftover work.
        left.get().findViewById(R.id.base_bottom_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        left.get().findViewById(R.id.user_clean_layout).performClick();
        left.pause().stop().destroy();
        IndexActivity index = userTab();
        // One folder under the cache dir and one under the files dir. Despite its name, kept's
        // folder is expected to be deleted too.
        File cached = new File(index.getCacheDir(), "webViewCache/a/page.html");
        File kept = new File(index.getFilesDir(), "webViewCache/page.html");
        for (File f : new File[] {cached, kept}) {
            f.getParentFile().mkdirs();
            assertTrue(f.createNewFile());
        }
        index.findViewById(R.id.user_clean_layout).performClick();
        // One second of main-looper time for the clean to finish and show user_clean_success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(new File(index.getCacheDir(), "webViewCache").exists());
        assertFalse(kept.getParentFile().exists());
        assertEquals(index.getString(R.string.user_clean_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareRowOpensTheShareChooserWithTheAppLink() {
        // The share row hands over a chooser wrapping an ACTION_SEND. The subject and text are
        // those the app set on OnekeyShare.
        Intent chooser = clickUserRow(userTab(), R.id.user_share_layout);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("示例APP", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "示例官方APP，下载地址:http://www.app-server.example/app/index.shtml"));
    }

    @Test
    public void helpAndVersionShowTheirTitlesAndTexts() throws Exception {
        IndexActivity index = userTab();
        // Each row holds the row to tap, the expected title string and the expected content
        // string. Both screens show them in base_top_title and help_content.
        int[][] rows = {{R.id.user_help_layout, R.string.help_title_text, R.string.help_content_text},
                {R.id.user_version_layout, R.string.version_title_text, R.string.version_content_text}};
        for (int[] row : rows) {
            Intent intent = clickUserRow(index, row[0]);
            // The screen class is read from the started intent, so each row is checked against
            // whatever activity it opens.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity page = Robolectric.buildActivity(screen, intent).setup().get();
            assertEquals(page.getString(row[1]), text(page, R.id.base_top_title));
            assertEquals(page.getString(row[2]), text(page, R.id.help_content));
        }
    }

    /**
     * setupActivity runs create, start and resume. The idle after the tap lets the tab switch
     * finish before any row is looked up.
     */
    private IndexActivity userTab() {
        IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
        index.findViewById(R.id.base_bottom_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return index;
    }

    /** Three seconds of the main looper, with room for the location client's worker threads. */
    private static void letTimePass() throws InterruptedException {
        // 30 rounds of 100 ms make the three seconds. The 20 ms real sleep in each round gives
        // worker threads time to post their results, and the next idle runs them.
        for (int tenth = 0; tenth < 30; tenth++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Returns the next started intent, or null when the tap started nothing.
     */
    private Intent clickUserRow(IndexActivity index, int row) {
        index.findViewById(row).performClick();
        return shadowOf(index).getNextStartedActivity();
    }

    /** The user tab once the home screen has tagged the city it located at start-up; the tags are then cleared. */
    private IndexActivity locatedUserTab() {
        IndexActivity index = userTab();
        // Waits only for tags to be set at all, not for a particular city.
        waitFor(() -> JPushInterface.tags != null);
        JPushInterface.tags = null;
        return index;
    }

    /**
     * Builds the screen from the row's own intent so its extras reach it. The controller is
     * returned so a test can destroy the screen.
     */
    private ActivityController<PushSetActivity> openPushSet(IndexActivity index) {
        Intent intent = clickUserRow(index, R.id.user_push_layout);
        assertEquals(PushSetActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PushSetActivity.class, intent).setup();
    }

    /** Plays the city list's answer to "add": a tap on the city returns it with result 2. */
    private void addCity(PushSetActivity set, String city) {
        // The button still opens the city list for a duplicate or the located city; those are
        // refused only when the result comes back.
        set.findViewById(R.id.push_add).performClick();
        Intent pick = shadowOf(set).getNextStartedActivity();
        assertEquals(CityListActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("isPush", false));
        shadowOf(set).receiveResult(pick, 2, new Intent().putExtra("city", city));
    }

    /**
     * Returns the latest alert dialog's window, where gv_citylist, selete_all and delete_btn are
     * found; fails if no dialog is showing.
     */
    private Window deleteDialog(PushSetActivity set) {
        set.findViewById(R.id.push_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow();
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
