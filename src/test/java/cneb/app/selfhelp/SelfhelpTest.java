/*
 * Exercises each self-help tool the way a user reaches it: open the home screen, switch to the
 * self-help tab, tap a grid cell, then build whatever screen that tap started. Two shadows play
 * device behavior. Mic writes an AMR header when recording stops, or throws if it is set silent,
 * and CallGuard refuses call intents that lack the call permission. devices() resets shared state
 * before each test, and the music volume of 5 it sets is what the sound tools must restore after
 * raising it to the maximum. Tests that need a login register a fresh user on a local server and
 * read uploads back from it.
 */
package cneb.app.selfhelp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cneb.app.AppTest;
import cneb.app.DeviceGeocoder;
import cneb.app.R;
import cneb.app.module.entity.EmergencyContact;
import cneb.app.utils.AudioUtil;
import cneb.app.utils.SharePersistent;
import cneb.app.view.base.BaseApplication;
import cneb.app.view.index.IndexActivity;
import cneb.app.view.selfhelp.FlashLightActivity;
import cneb.app.view.selfhelp.NightSosActivity;
import cneb.app.view.selfhelp.OneKeySosActivity;
import cneb.app.view.selfhelp.RecordVoiceActivity;
import cneb.app.view.selfhelp.ShowHelpActivity;
import cneb.app.view.selfhelp.YuyinEditDialogActivity;
import cneb.app.view.selfhelp.YuyinHelpActivity;
import cneb.app.view.user.LoginActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The self-help tools, each started from the self-help grid as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SelfhelpTest extends AppTest {
    /**
     * Filled in creation order by the create listener set in devices(). Tests take the newest
     * entry, or the first in the distress test, as the player just used.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * Reassigned by each tapTool call; tap() reads it to pop the started intent.
     */
    private ActivityController<IndexActivity> index;
    /**
     * Self-help grid of the latest home screen. tapTool sets it and tap() needs it.
     */
    private GridView grid;

    /**
     * Plays the device's microphone: once the recorder stops, its output file holds the recording;
     * stopped before it heard anything, it throws as a device's recorder does.
     */
    @Implements(MediaRecorder.class)
    public static class Mic extends ShadowMediaRecorder {
        /**
         * Static, so it would outlast a test; devices() clears it before each one.
         */
        static boolean silent;

        @Implementation
        protected void stop() {
            super.stop();
            // When silent, stop() throws as a recorder that captured nothing does. This lets the
            // test check that the recording screen goes back to its start state.
            if (silent) {
                throw new RuntimeException("stop failed.");
            }
            try {
                // Writes the AMR header so the output file exists and holds bytes. The upload test
                // later compares these bytes with the server's copy.
                Files.write(Paths.get(getOutputPath()), "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Plays the system's check that a call needs the call permission. */
    @Implements(Instrumentation.class)
    public static class CallGuard extends ShadowInstrumentation {
        @Implementation
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token,
                Activity target, Intent intent, int requestCode, Bundle options) {
            // Only ACTION_CALL is checked; every other start passes through to the normal shadow.
            if (Intent.ACTION_CALL.equals(intent.getAction())
                    && who.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Permission Denial: " + intent);
            }
            return super.execStartActivity(who, thread, token, target, intent, requestCode, options);
        }
    }

    @Before
    public void devices() {
        // Mic.silent is static, so it is reset here to keep one test's silence out of the next.
        Mic.silent = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every media source reports a 1000 ms duration and no preparation delay. That is why clip
        // lengths come out as 1 second and a play ends after 1 s of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Records each player the app creates, so tests can reach players that no view exposes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Volume 5 is the baseline that later checks expect back after a tool raises music to its
        // maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    }

    @Test
    public void sosWithoutLoginOnlyLeadsToLogin() {
        OneKeySosActivity sos = Robolectric.buildActivity(OneKeySosActivity.class, tapTool(0)).setup().get();
        // Without a login the covering frame is shown, and its only action opens LoginActivity.
        assertEquals(View.VISIBLE, sos.findViewById(R.id.fl_frame).getVisibility());
        sos.findViewById(R.id.iv_to_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(sos).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void sosShowsPlaceAndProfileKeepsSettingsAndUploadsHelp() throws Exception {
        String userId = login();
        placeDevice("北京市", "北京市", "东城区正义路2号");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        OneKeySosActivity sos = Robolectric.buildActivity(OneKeySosActivity.class, tapTool(0)).setup().get();
        // With a login the covering frame is invisible.
        assertEquals(View.INVISIBLE, sos.findViewById(R.id.fl_frame).getVisibility());
        waitFor(() -> text(sos, R.id.tv_lon_lat).length() > 0);
        // Longitude 116.4074 reads as 116° 24′ 26″: 0.4074 × 60 = 24.444 minutes, then 0.444 × 60
        // = 26.64 seconds, with only whole parts shown.
        assertEquals("东经：116 ° 24 ′ 26 ″   北纬：39 ° 54 ′ 15 ″ ", text(sos, R.id.tv_lon_lat));
        assertEquals("北京市北京市东城区正义路2号", text(sos, R.id.tv_mlocation));
        BaiduMap map = ((MapView) sos.findViewById(R.id.bmapView)).getMap();
        assertEquals(116.4074, map.myLocationData.longitude, 1e-9);
        // the profile from personalInfo puts the avatar above the position on the map
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !map.overlays.isEmpty();
        });
        assertEquals(39.9054, ((MarkerOptions) map.overlays.get(0).options).position.latitude, 1e-9);

        // fillIn opens each field's dialog and confirms it. Each value then shows on the screen
        // and is kept in BaseApplication.
        fillIn(sos, R.id.tv_num, "13800138000");
        fillIn(sos, R.id.tv_click_address, "东城区正义路2号3单元");
        fillIn(sos, R.id.tv_click_word, "被困电梯，请救援");
        BaseApplication base = BaseApplication.getInstance();
        assertEquals("13800138000", text(sos, R.id.tv_num));
        assertEquals("13800138000", base.getUserTelNum());
        assertEquals("东城区正义路2号3单元", base.getAddress());
        assertEquals("被困电梯，请救援", base.getEmergencyWords());

        sos.findViewById(R.id.tv_click_contact).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        // Contact checks: with nothing filled one toast shows, and with a second name but no
        // second number a different one shows.
        contact.findViewById(R.id.tv_ok).performClick();
        assertEquals("请您填写紧急联系人信息", ShadowToast.getTextOfLatestToast());
        type(contact, R.id.et_contact1, "张三");
        type(contact, R.id.et_number1, "13900000001");
        type(contact, R.id.et_contact2, "李四");
        contact.findViewById(R.id.tv_ok).performClick();
        assertEquals("请您补全紧急联系人信息", ShadowToast.getTextOfLatestToast());
        // Once row one is cleared, only row two is complete. Saving moves it up to become person1.
        type(contact, R.id.et_contact1, "");
        type(contact, R.id.et_number1, "");
        type(contact, R.id.et_number2, "13900000002");
        contact.findViewById(R.id.tv_ok).performClick();
        assertFalse(contact.isShowing());
        assertEquals("李四", base.getEmergencyContact().person1);
        sos.findViewById(R.id.tv_emergency_contact).performClick();
        contact = ShadowDialog.getLatestDialog();
        // When reopened, the dialog shows the kept contact in row one.
        assertEquals("13900000002", ((EditText) contact.findViewById(R.id.et_number1)).getText().toString());
        type(contact, R.id.et_contact2, "张三");
        type(contact, R.id.et_number2, "13900000001");
        contact.findViewById(R.id.tv_ok).performClick();
        // Idling lets the screen rewrite its contact text after the dialog saves.
        shadowOf(Looper.getMainLooper()).idle();
        // The label is a heading followed by one line per contact, each as name, colon, space,
        // number, separated by CR LF.
        assertEquals("紧急联系人: \r\n李四: 13900000002\r\n张三: 13900000001", text(sos, R.id.tv_emergency_contact));
        EmergencyContact kept = base.getEmergencyContact();
        assertEquals("张三:13900000001", kept.person2 + ":" + kept.num2);

        sos.findViewById(R.id.btn_confirm).performClick();
        // The loading frame shows while the upload runs and is hidden by the time the success
        // toast appears.
        assertEquals(View.VISIBLE, sos.findViewById(R.id.fl_loading).getVisibility());
        waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, sos.findViewById(R.id.fl_loading).getVisibility());
        // A freshly registered user has posted once, so item 0 is this upload, read back to
        // confirm its words and city.
        JSONObject help = new JSONObject(post("getPublishByUserid", "user_id=" + userId))
                .getJSONArray("publishInfo").getJSONObject(0);
        assertEquals("被困电梯，请救援", help.getString("content"));
        assertEquals("北京市", help.getString("city"));
    }

    @Test
    public void sosUploadToastsFailures() {
        // A login is written to prefs with an id the server does not know, and the upload is
        // refused as not logged in.
        SharePersistent.getInstance().putString(app, "LOGIN_NAME", "ghost");
        SharePersistent.getInstance().putString(app, "LOGIN_USER_ID", "404");
        OneKeySosActivity sos = Robolectric.buildActivity(OneKeySosActivity.class, tapTool(0)).setup().get();
        sos.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "您还没有登录，请先登录!".equals(ShadowToast.getTextOfLatestToast()));
        // With no active network the next upload fails with the server-error toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        sos.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "服务器异常，上传失败!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @Config(shadows = Mic.class)
    public void recordedVoiceIsNamedKeptPlayedAndSentWithTheSos() throws Exception {
        String userId = login();
        ActivityController<OneKeySosActivity> screen = Robolectric.buildActivity(OneKeySosActivity.class, tapTool(0)).setup();
        OneKeySosActivity sos = screen.get();
        sos.findViewById(R.id.tv_click_voice).performClick();
        ShadowActivity.IntentForResult voice = shadowOf(sos).getNextStartedActivityForResult();
        // The recording screen is started for a result under code 111. receiveResult later matches
        // that code through the same intent.
        assertEquals(111, voice.requestCode);
        // The SOS screen is paused and stopped, as when the recording screen covers it.
        screen.pause().stop();

        RecordVoiceActivity record = Robolectric.buildActivity(RecordVoiceActivity.class, voice.intent).setup().get();
        // A start then a stop while silent makes Mic throw, and the screen is back at its start
        // label.
        Mic.silent = true;
        record.findViewById(R.id.iv_record).performClick();
        record.findViewById(R.id.iv_record).performClick();
        assertEquals("点击开始录音", text(record, R.id.tv_record));
        Mic.silent = false;
        record.findViewById(R.id.iv_record).performClick();
        assertEquals("正在录音，点击停止", text(record, R.id.tv_record));
        record.findViewById(R.id.iv_record).performClick();
        assertEquals(View.VISIBLE, record.findViewById(R.id.rl_btns).getVisibility());
        record.findViewById(R.id.btn_save).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        // An empty name is refused with a toast. The save with a name is what finishes the screen.
        name.findViewById(R.id.tv_ok).performClick();
        assertEquals(record.getString(R.string.toast_save_tips), ShadowToast.getTextOfLatestToast());
        type(name, R.id.et_savename, "楼道求救");
        name.findViewById(R.id.tv_ok).performClick();
        assertTrue(record.isFinishing());
        // The recording is kept under cneb2016/sosarm in external storage, named after the typed
        // text with an .amr suffix.
        File saved = new File(AudioUtil.getExtranlCnebFilePath() + "/cneb2016/sosarm/楼道求救.amr");
        assertTrue(saved.exists());
        assertEquals("楼道求救", BaseApplication.getInstance().getEmergencyVocieName());

        // The result is handed back by hand. The SOS screen then restarts and shows the voice
        // name.
        shadowOf(sos).receiveResult(voice.intent, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        screen.restart().resume();
        assertEquals("楼道求救", text(sos, R.id.tv_emergency_voice));
        sos.findViewById(R.id.tv_emergency_voice).performClick();
        // The voice plays on a loop from the saved file at maximum music volume. The play button
        // stops it and brings the volume back to 5.
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(saved.getAbsolutePath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying() && player.isLooping());
        assertEquals(View.VISIBLE, sos.findViewById(R.id.iv_play_btn).getVisibility());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        sos.findViewById(R.id.iv_play_btn).performClick();
        assertEquals(View.INVISIBLE, sos.findViewById(R.id.iv_play_btn).getVisibility());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        sos.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The server's voice URL returns the same bytes as the local file, the header Mic wrote.
        String voiceUrl = new JSONObject(post("getPublishByUserid", "user_id=" + userId))
                .getJSONArray("publishInfo").getJSONObject(0).getString("voice");
        try (InputStream in = new URL(voiceUrl).openStream()) {
            assertArrayEquals(Files.readAllBytes(saved.toPath()), in.readAllBytes());
        }
        sos.findViewById(R.id.iv_play_btn).performClick();

        // Once the file is gone, tapping the voice name shows a toast instead of playing.
        saved.delete();
        sos.findViewById(R.id.tv_emergency_voice).performClick();
        assertEquals("找不到该录音文件，请重新录入。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = Mic.class)
    public void voiceHelpSavesPresetsAppliesThemAndShowsHelp() {
        YuyinHelpActivity yuyin = Robolectric.buildActivity(YuyinHelpActivity.class, tapTool(1)).setup().get();
        EditText edit = (EditText) yuyin.findViewById(R.id.yuyin_edit);
        // Text rules: empty is refused, 41 characters is over the 40 shown in the counter, and 7
        // characters saves.
        yuyin.findViewById(R.id.yuyin_save_btn).performClick();
        assertEquals(yuyin.getString(R.string.yuyin_please_write), ShadowToast.getTextOfLatestToast());
        edit.setText("救".repeat(41));
        yuyin.findViewById(R.id.yuyin_save_btn).performClick();
        assertEquals(yuyin.getString(R.string.yuyin_please_del), ShadowToast.getTextOfLatestToast());
        edit.setText("我在三楼楼梯间");
        yuyin.findViewById(R.id.yuyin_save_btn).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // The right button switches to the voice pad. A long press starts recording and an
        // ACTION_UP touch ends it.
        yuyin.findViewById(R.id.yuyin_right_btn).performClick();
        View pad = yuyin.findViewById(R.id.yuyin_voice_layout);
        pad.performLongClick();
        assertEquals("开始录音", ShadowToast.getTextOfLatestToast());
        // The press is released only after the counter shows one second.
        waitFor(() -> text(yuyin, R.id.yuyin_voice_number).equals("1秒"));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("录音完毕", ShadowToast.getTextOfLatestToast());
        yuyin.findViewById(R.id.yuyin_voice_save).performClick();
        ShadowActivity.IntentForResult naming = shadowOf(yuyin).getNextStartedActivityForResult();
        YuyinEditDialogActivity dialog = Robolectric.buildActivity(YuyinEditDialogActivity.class, naming.intent).setup().get();
        // With an empty name the dialog stays open. With a name it finishes, and its result is
        // delivered by hand.
        dialog.findViewById(R.id.yuyin_window_save).performClick();
        assertFalse(dialog.isFinishing());
        ((EditText) dialog.findViewById(R.id.yuyin_window_edit)).setText("呼救录音");
        dialog.findViewById(R.id.yuyin_window_save).performClick();
        assertTrue(dialog.isFinishing());
        shadowOf(yuyin).receiveResult(naming.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // Once the voice is named, its save button hides.
        assertEquals(View.INVISIBLE, yuyin.findViewById(R.id.yuyin_voice_save).getVisibility());

        ListView menu = openMenu(yuyin);
        // Four presets: the two defaults plus the saved text and the saved voice.
        assertEquals(4, menu.getAdapter().getCount());
        menu.performItemClick(null, 2, 2);
        // Picking row 2 alone brings the one-preset-per-type toast. The reset shows that exiting
        // raises the toast again rather than leaving the old one.
        assertEquals("每种类型下只能有一条预设", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        exitMenu();
        assertEquals("每种类型下只能有一条预设", ShadowToast.getTextOfLatestToast());
        menu.performItemClick(null, 0, 0);
        menu.performItemClick(null, 1, 1);
        menu.performItemClick(null, 3, 3);
        // Once rows 0, 1 and 3 are also tapped, exiting closes the menu. The chosen text and voice
        // then fill the two views, and 7/40 is the text's length over the limit.
        exitMenu();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("我在三楼楼梯间", text(yuyin, R.id.yuyin_view1_text));
        assertEquals("7/40", text(yuyin, R.id.yuyin_view1_number));
        assertEquals("呼救录音", text(yuyin, R.id.yuyin_view2_title));

        // Asking for help shows the chosen text and voice title and plays the first recorded file
        // listed under cneb/arm.
        yuyin.findViewById(R.id.yuyin_help_btn).performClick();
        ShowHelpActivity help = Robolectric.buildActivity(ShowHelpActivity.class,
                shadowOf(yuyin).getNextStartedActivity()).setup().get();
        assertEquals("我在三楼楼梯间", text(help, R.id.showhelp_text_title));
        assertEquals("呼救录音", text(help, R.id.showhelp_voice_title));
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        File[] recorded = new File(AudioUtil.getExtranlCnebFilePath() + "/cneb/arm/").listFiles();
        assertEquals(DataSource.toDataSource(recorded[0].getAbsolutePath()), shadowOf(player).getDataSource());

        menu = openMenu(yuyin);
        // Deleting row 2 leaves 3 rows, and view1 falls back to the first default text.
        deleteRow(menu, 2);
        assertEquals(3, menu.getAdapter().getCount());
        assertEquals(yuyin.getString(R.string.yuyin_content_default1), text(yuyin, R.id.yuyin_view1_text));
    }

    @Test
    public void voiceHelpDefaultsStayOnceAndHelpPlaysBuiltInSoundWithoutStorage() {
        // With storage unmounted, help plays the bundled R.raw.helpme.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Intent open = tapTool(1);
        // The screen is built twice with the same intent. The menu still holds only the 2
        // defaults, so a second creation does not add them again.
        Robolectric.buildActivity(YuyinHelpActivity.class, open).setup();
        YuyinHelpActivity yuyin = Robolectric.buildActivity(YuyinHelpActivity.class, open).setup().get();
        ListView menu = openMenu(yuyin);
        assertEquals(2, menu.getAdapter().getCount());
        // Defaults cannot be deleted: a toast shows and the count stays at 2.
        deleteRow(menu, 1);
        assertEquals("默认条目不可删除", ShadowToast.getTextOfLatestToast());
        assertEquals(2, menu.getAdapter().getCount());

        yuyin.findViewById(R.id.yuyin_help_btn).performClick();
        ShowHelpActivity help = Robolectric.buildActivity(ShowHelpActivity.class,
                shadowOf(yuyin).getNextStartedActivity()).setup().get();
        assertEquals(yuyin.getString(R.string.yuyin_content_default1), text(help, R.id.showhelp_text_title));
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(R.raw.helpme, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying());
    }

    @Test
    public void distressSoundLoopsAtFullVolumeUntilPausedOrLeft() {
        // Tool 2 starts no screen. It plays the distress sound in place, looping, with music at
        // maximum and the cell icon switched.
        assertNull(tapTool(2));
        ImageView icon = (ImageView) grid.getChildAt(2).findViewById(R.id.self_menu_img);
        assertEquals(R.drawable.hf_clicked, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The first player created in this test is the distress sound.
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying() && player.isLooping());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Tapping again pauses the sound, restores volume 5 and the normal icon; a third tap plays
        // it again.
        tap(2);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.tool_hf, shadowOf(icon.getDrawable()).getCreatedFromResId());
        tap(2);
        assertTrue(player.isPlaying());
        // Leaving home releases the player, which ends in the END state, and the volume is back at
        // 5.
        index.pause().stop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    @Config(shadows = Mic.class)
    public void audioHelperCountsEachRecordingAndPlayFromZeroAndTimesEachClip() throws Exception {
        // A thread-safe list, because the test reads it while the helper's listener adds to it.
        List<Integer> ticks = new CopyOnWriteArrayList<Integer>();
        AudioUtil.IRecorderListener counter = new AudioUtil.IRecorderListener() {
            public void getTime(int second) {
                ticks.add(second);
            }

            public void Error(int code, String file) {
            }
        };
        AudioUtil util = new AudioUtil(app);
        util.startAudio(counter, 0, decibel -> { }, true);
        waitFor(() -> ticks.size() >= 2);
        util.stopAudio(null);
        // Recording reports elapsed seconds starting at 0, so the first two ticks are 0 and 1.
        assertEquals(List.of(0, 1), ticks.subList(0, 2));
        // stopped, then played to its end: each new play counts from 0 again
        for (int i = 0; i < 3; i++) {
            ticks.clear();
            util.playMedia(counter);
            waitFor(() -> !ticks.isEmpty());
            assertEquals(0, (int) ticks.get(0));
            if (i == 0) {
                util.stopPlayMedia();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                assertTrue(util.playFinish());
            }
        }
        File clip = new File(AudioUtil.getExtranlCnebFilePath() + "/cneb/arm/").listFiles()[0];
        // EMULATE makes the latest player handle calls made in the wrong state as a device would.
        shadowOf(players.get(players.size() - 1)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The recorded file and the raw resource both measure 1: the 1000 ms from the media info
        // provider, in whole seconds.
        assertEquals(1, util.getAllTime(app, Uri.fromFile(clip)));
        assertEquals(1, util.getAllTime(app, Uri.parse("android.resource://cneb.app/" + R.raw.helpme)));
    }

    @Test
    public void flashlightSwitchesTorchOrFlashesSos() throws Exception {
        // A back-facing camera 0 with off and torch flash modes. flash is the parameters object
        // that the checks below read.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.Parameters flash = Camera.open(0).getParameters();
        shadowOf(flash).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        FlashLightActivity light = Robolectric.buildActivity(FlashLightActivity.class, tapTool(3)).setup().get();
        TextView torch = (TextView) light.findViewById(R.id.tv_flash_light);
        TextView sos = (TextView) light.findViewById(R.id.tv_sos_flash);

        // Turning the torch on makes the SOS button unclickable; turning it off makes it clickable
        // again.
        torch.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash.getFlashMode());
        assertEquals(light.getString(R.string.flash_light_on), torch.getText().toString());
        assertFalse(sos.isClickable());
        torch.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash.getFlashMode());
        assertTrue(sos.isClickable());

        // Idling lets the SOS start show its running label and toast. The torch button is
        // unclickable while it runs.
        sos.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(light.getString(R.string.sos_flash_light_ing), sos.getText().toString());
        assertEquals(light.getString(R.string.toast_start_sos), ShadowToast.getTextOfLatestToast());
        assertFalse(torch.isClickable());
        List<String> seen = new ArrayList<String>();
        // Notes each change of flash mode, skipping repeats, until five states are seen. The SOS
        // pattern alternates off and torch.
        waitFor(() -> {
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(flash.getFlashMode())) {
                seen.add(flash.getFlashMode());
            }
            return seen.size() >= 5;
        });
        assertEquals(List.of("off", "torch", "off", "torch", "off"), seen);
        // After stopping, half a second of real time and 200 ms of looper time pass before
        // checking that the flash is off and the torch is usable again.
        sos.performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash.getFlashMode());
        assertEquals(light.getString(R.string.sos_flash_light), sos.getText().toString());
        assertTrue(torch.isClickable());
    }

    @Test
    public void flashlightWithoutCameraCloses() {
        // No camera info was added, so the screen shows a toast and finishes at once.
        FlashLightActivity light = Robolectric.buildActivity(FlashLightActivity.class, tapTool(3)).setup().get();
        assertEquals("没有找到闪光灯，本功能无法使用", ShadowToast.getTextOfLatestToast());
        assertTrue(light.isFinishing());
    }

    @Test
    @Config(shadows = CallGuard.class)
    public void call110NeedsTheCallPermission() {
        // With the permission granted, tool 4 starts a call to tel:110.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = tapTool(4);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:110", call.getDataString());
        // Once the permission is denied, CallGuard throws on the call start. tap() then finds no
        // intent, and exactly one toast has shown since the reset.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        ShadowToast.reset();
        assertNull(tap(4));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void nightSosAlternatesRedAndBlueUntilLeft() {
        ActivityController<NightSosActivity> night = Robolectric.buildActivity(NightSosActivity.class, tapTool(5)).setup();
        assertEquals("夜间求救", text(night.get(), R.id.base_top_title));
        View signal = night.get().findViewById(R.id.nsv);
        // The signal swaps between red and blue every 500 ms. After the pause it stays red through
        // 2000 ms of looper time.
        assertEquals(R.drawable.rect_red, shadowOf(signal.getBackground()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(R.drawable.rect_blue, shadowOf(signal.getBackground()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(R.drawable.rect_red, shadowOf(signal.getBackground()).getCreatedFromResId());
        night.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(R.drawable.rect_red, shadowOf(signal.getBackground()).getCreatedFromResId());
    }

    /** Opens the home screen, shows the self-help tab and taps a tool; returns the screen it starts. */
    private Intent tapTool(int position) {
        // A new home screen on every call, so each tap works on fresh grid children.
        index = Robolectric.buildActivity(IndexActivity.class).setup();
        index.get().findViewById(R.id.base_bottom_selfhelp).performClick();
        // Idling lets the self-help tab lay out its grid before its children are read.
        shadowOf(Looper.getMainLooper()).idle();
        grid = (GridView) index.get().findViewById(R.id.selfhelp_list);
        return tap(position);
    }

    private Intent tap(int position) {
        // The child view is passed along with the position. The popped intent is returned, or null
        // if the tap started nothing.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return shadowOf(index.get()).getNextStartedActivity();
    }

    private static ListView openMenu(YuyinHelpActivity yuyin) {
        yuyin.findViewById(R.id.yuyin_yushe_layout).performClick();
        // The menu list lives in the latest alert dialog's window, not in the activity.
        return (ListView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.yuyin_menu);
    }

    private static void exitMenu() {
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        menu.getWindow().findViewById(R.id.window_menu_exit).performClick();
    }

    private static void deleteRow(ListView menu, int position) {
        // Clicks the delete button on a row view freshly built by the adapter rather than on a
        // laid-out child.
        menu.getAdapter().getView(position, null, menu).findViewById(R.id.yuyin_list_delete).performClick();
    }

    private static void fillIn(Activity screen, int opener, String value) {
        screen.findViewById(opener).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each field's dialog is filled through et_savename and confirmed with tv_ok.
        type(dialog, R.id.et_savename, value);
        dialog.findViewById(R.id.tv_ok).performClick();
    }

    private static void type(Dialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Registers a user at the server and stores the login as LoginActivity does; returns the user id. */
    private String login() throws Exception {
        // Name and phone come from two separate nanoTime reads mod 10^8. For example, a remainder
        // of 4521 gives the name sos4521 and, with %08d padding, the phone 13900004521.
        String name = "sos" + System.nanoTime() % 100000000;
        String phone = String.format("139%08d", System.nanoTime() % 100000000);
        // Registration must reply with result 0 before the login is attempted.
        assertEquals("{\"result\":\"0\"}", post("appRegist", "username=" + name + "&password=pw123&phone=" + phone
                + "&email=" + name + "@mail.example"));
        JSONObject user = new JSONObject(post("appLogin", "loginname=" + name + "&password=pw123"));
        SharePersistent prefs = SharePersistent.getInstance();
        prefs.putString(app, "LOGIN_ID", user.getString("loginId"));
        prefs.putString(app, "LOGIN_NAME", user.getString("name"));
        prefs.putString(app, "LOGIN_USER_ID", user.getString("userId"));
        // The user id is returned so the test can query this user's uploads later.
        return user.getString("userId");
    }

    private static String post(String endpoint, String form) throws IOException {
        // The server runs on the local machine at port 8080. Writing the body with doOutput set
        // sends a POST.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/" + endpoint).openConnection();
        c.setDoOutput(true);
        // try-with-resources closes each stream once it has been written or read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
