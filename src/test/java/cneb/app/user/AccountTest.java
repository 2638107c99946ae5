/*
 * Drives the account screens through Robolectric, starting from the user tab of the home screen,
 * and checks them against a live backend that it also reaches directly by plain HTTP POSTs. Tests
 * get fresh accounts from newUser, which advances the shared counter next. signIn then logs that
 * account in through LoginActivity, so SharePersistent and BaseApplication hold the session.
 * Screen-to-screen steps use follow, which builds the activity that the previous one just started,
 * so the click that starts it must come first. The home screen is built lazily and kept for the
 * whole test, so pausing and resuming it shows whether the user tab re-reads the session.
 */
package cneb.app.user;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cneb.app.AppTest;
import cneb.app.R;
import cneb.app.module.adapter.IndexAdapter;
import cneb.app.module.entity.DetailEntity;
import cneb.app.net.NetWorkManager;
import cneb.app.net.RequestCallback;
import cneb.app.net.Task;
import cneb.app.utils.SharePersistent;
import cneb.app.view.base.BaseApplication;
import cneb.app.view.index.DetailActivity;
import cneb.app.view.index.IndexActivity;
import cneb.app.view.pinglun.PinglunDialogActivity;
import cneb.app.view.user.ChangeUserinfoActivity;
import cneb.app.view.user.LoginActivity;
import cneb.app.view.user.MessageActivity;
import cneb.app.view.user.RegistActivity;
import cneb.app.view.user.UserinfoActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs from the user tab: register, log in, third-party sign-in, profile, edit, my messages. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {
    /**
     * Static, so it is shared by every test in the run, and it starts at a random value below
     * 9000000. Each name and phone is built right after ++next, so every call gets a new number.
     * For example, if next is 41, ++next gives 42, the name is acct42 and the phone is "13" +
     * 100000042 = "13100000042", an 11-digit number beginning 13.
     */
    private static int next = new Random().nextInt(9000000);
    /**
     * Null until index() first builds it. JUnit makes a new instance for each test method, so each
     * test gets its own home screen.
     */
    private ActivityController<IndexActivity> index;

    @Test
    public void registerStoresUserAndPrefillsLogin() {
        // With no session, the login row opens LoginActivity, and its register button starts
        // RegistActivity. Login is paused while registering and resumed afterwards, and only then
        // are its username and password fields expected to hold the new account.
        ActivityController<LoginActivity> login = follow(userRow(R.id.user_login_layout), LoginActivity.class);
        login.get().findViewById(R.id.btn_register_now).performClick();
        login.pause();
        RegistActivity regist = follow(login.get(), RegistActivity.class).get();
        String name = "acct" + (++next);
        fill(regist, name, "pw123", "13" + (100000000 + next), name + "@mail.example");
        waitFor(regist::isFinishing);
        // The latest toast is read only after RegistActivity finishes, so it must be the one that
        // registration success shows.
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        login.resume();
        assertEquals(name, text(login.get(), R.id.text_username));
        assertEquals("pw123", text(login.get(), R.id.text_password));
    }

    @Test
    public void registerRefusesTakenNameMissingPhoneBadEmail() throws IOException {
        String taken = newUser();
        RegistActivity regist = Robolectric.setupActivity(RegistActivity.class);
        String name = "acct" + (++next);
        // Each row holds a username, a phone, an email and the toast expected for it. The first
        // row reuses the name that newUser has just registered. The second row leaves the phone
        // empty, and the third gives an email with no @.
        String[][] cases = {{taken, "13" + (100000000 + next), "a@mail.example", "用户名已存在"},
                {name, "", "a@mail.example", "手机号不能为空"}, {name, "13" + (100000000 + next), "no-mail", "邮箱格式错误"}};
        // The same RegistActivity is used for every case: fill overwrites all four fields and
        // presses register each time, so each case is checked by its own toast.
        for (String[] c : cases) {
            fill(regist, c[0], "pw123", c[1], c[2]);
            waitFor(() -> c[3].equals(ShadowToast.getTextOfLatestToast()));
        }
        // None of the refused attempts may close the registration screen.
        assertFalse(regist.isFinishing());
    }

    @Test
    public void loginStoresUserAndUserTabShowsName() throws IOException {
        String name = newUser();
        LoginActivity login = follow(userRow(R.id.user_login_layout), LoginActivity.class).get();
        logIn(login, name, "pw123");
        waitFor(login::isFinishing);
        SharePersistent prefs = SharePersistent.getInstance();
        // The server assigns LOGIN_ID and LOGIN_USER_ID, so only LOGIN_NAME can be compared with a
        // known value; the other two are checked only for being non-empty.
        assertEquals(name, prefs.getString(login, "LOGIN_NAME", ""));
        assertFalse(prefs.getString(login, "LOGIN_ID", "").isEmpty());
        assertFalse(prefs.getString(login, "LOGIN_USER_ID", "").isEmpty());
        // Pausing and resuming the home screen is what the test relies on for the user tab to show
        // the signed-in name.
        index.pause().resume();
        assertEquals(name, text(index.get(), R.id.user_login_line1));
    }

    @Test
    public void loginRefusesUnknownUserWrongPasswordAndEmptyFields() throws IOException {
        String name = newUser();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Each row holds a username, a password and the expected toast. "nobody" + next differs
        // from the acct name just registered, so the server should not know it. The last row
        // leaves both fields empty.
        String[][] cases = {{"nobody" + next, "pw123", "用户不存在"}, {name, "wrong", "密码错误"}, {"", "", "用户名和密码不能为空"}};
        for (String[] c : cases) {
            logIn(login, c[0], c[1]);
            waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertFalse(login.isFinishing());
    }

    @Test
    public void qqSignInIsKeptForTheNextSignInAndItsUnknownProfileCannotBeEdited() {
        // USER_INFO is a static field and outlives earlier tests, so it is cleared before this
        // sign-in.
        BaseApplication.USER_INFO = null;
        LoginActivity login = follow(userRow(R.id.user_login_layout), LoginActivity.class).get();
        login.findViewById(R.id.tv_qq).performClick();
        // Running the main looper's queued work lets the sign-in callbacks post their toasts and
        // finish the screen before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在使用QZone帐号登录…", ShadowToast.getTextOfLatestToast());
        // showedToast looks at every toast shown since the last reset, not just the latest one.
        // That is needed here because this toast is not the most recent.
        assertTrue(ShadowToast.showedToast("授权成功"));
        assertTrue(login.isFinishing());
        index.pause().resume();
        assertEquals("QZone user", text(index.get(), R.id.user_login_line1));
        UserinfoActivity info = follow(userRow(R.id.user_login_layout), UserinfoActivity.class).get();
        // The profile of this third-party account cannot be loaded, so the fail tip appears and
        // the profile screen stays open.
        waitFor(() -> info.getString(R.string.userinfo_fail_tips).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(info.isFinishing());
        // The reset makes the check below see only the toast raised by the edit screen, which
        // shows the same tip and closes at once.
        ShadowToast.reset();
        info.findViewById(R.id.btn_edit_info).performClick();
        ChangeUserinfoActivity edit = follow(info, ChangeUserinfoActivity.class).get();
        assertEquals(info.getString(R.string.userinfo_fail_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());

        // signed out, the next QQ sign-in finds the platform already authorised
        info.findViewById(R.id.btn_logout).performClick();
        // The reset keeps the first sign-in's "授权成功" toast from satisfying the checks below, which
        // must see only the second sign-in.
        ShadowToast.reset();
        login = follow(userRow(R.id.user_login_layout), LoginActivity.class).get();
        login.findViewById(R.id.tv_qq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("已授权，正在登录…"));
        assertFalse(ShadowToast.showedToast("授权成功"));
        assertTrue(login.isFinishing());
        SharePersistent prefs = SharePersistent.getInstance();
        // The third-party sign-in stores a fixed id and display name in place of server-assigned
        // ones.
        assertEquals("QZone_user", prefs.getString(login, "LOGIN_ID", ""));
        assertEquals("QZone_user", prefs.getString(login, "LOGIN_USER_ID", ""));
        assertEquals("QZone user", prefs.getString(login, "LOGIN_NAME", ""));
    }

    @Test
    public void profileShowsUserAndLogoutForgetsTheUser() throws Exception {
        String name = signIn();
        UserinfoActivity info = follow(userRow(R.id.user_login_layout), UserinfoActivity.class).get();
        // The email comes from the server's profile response, so waiting on it means the other
        // fields have loaded too.
        waitFor(() -> text(info, R.id.text_email).equals(name + "@mail.example"));
        assertEquals(name, text(info, R.id.text_username));
        assertTrue(text(info, R.id.text_phone).startsWith("13"));
        info.findViewById(R.id.btn_logout).performClick();
        assertTrue(info.isFinishing());
        // Logout leaves LOGIN_NAME empty, and the resumed home screen falls back to the login
        // prompt.
        assertEquals("", SharePersistent.getInstance().getString(info, "LOGIN_NAME", ""));
        index.pause().resume();
        assertEquals("点击登录", text(index.get(), R.id.user_login_line1));

        // After logout, a comment is submitted for a made-up article id to check that a signed-out
        // user cannot post.
        DetailEntity article = new DetailEntity();
        article.setId("ACCT" + next);
        PinglunDialogActivity comment = Robolectric.buildActivity(PinglunDialogActivity.class,
                new Intent().putExtra("DETAIL_ENTITY", article)).setup().get();
        type(comment, R.id.pinglun_content, "匿名评论");
        comment.findViewById(R.id.window_pinglun_ok).performClick();
        // This polls at most 50 times, 20 ms apart (about 1 s), running the main looper each time.
        // It stops early if the dialog closes, and the dialog must still be open at the end.
        for (int i = 0; i < 50 && !comment.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(comment.isFinishing());
    }

    @Test
    public void editProfileWithCameraAvatarIsSavedAndShown() throws IOException {
        ActivityController<UserinfoActivity> info = openProfile();
        info.get().findViewById(R.id.btn_edit_info).performClick();
        // The profile is paused while editing, and resuming it at the end is what should reload it
        // with the new values.
        info.pause();
        ChangeUserinfoActivity edit = follow(info.get(), ChangeUserinfoActivity.class).get();
        ImageView avatar = (ImageView) edit.findViewById(R.id.avatar);
        Drawable placeholder = avatar.getDrawable();
        avatar.performClick();
        // Item 0 of the avatar chooser starts the camera. The camera's result is faked with a
        // 40x40 bitmap under the "data" extra.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, photo);
        // The avatar counts as applied once its drawable is no longer the one the screen started
        // with.
        waitFor(() -> avatar.getDrawable() != placeholder);

        // A fresh ++next gives a nickname and phone that no other account in the run uses.
        String name = "acct" + (++next);
        String phone = "13" + (100000000 + next);
        type(edit, R.id.text_nick_name, name);
        type(edit, R.id.text_phone, phone);
        type(edit, R.id.text_email, name + "@new.example");
        type(edit, R.id.text_old_password, "pw123");
        type(edit, R.id.text_password, "pw456");
        edit.findViewById(R.id.btn_confirm_update).performClick();
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        info.resume();
        waitFor(() -> text(info.get(), R.id.text_username).equals(name));
        assertEquals(phone, text(info.get(), R.id.text_phone));
        assertEquals(name + "@new.example", text(info.get(), R.id.text_email));
        // After the edit, the stored avatar is an uploaded file: a URL ending in /upload/ followed
        // by digits and .jpg.
        assertTrue(BaseApplication.USER_INFO.getHeadPhotohead().matches("http://.*/upload/\\d+\\.jpg"));
        // Logging in on the server with the new phone and new password checks that both changes
        // were saved; a result of "0" means success, as in newUser.
        assertTrue(post("http://uc.login-service.example:8080/appLogin?loginname=" + phone + "&password=pw456")
                .contains("\"result\":\"0\""));
    }

    @Test
    public void editProfileWithWrongOldPasswordShowsItsTip() throws IOException {
        ChangeUserinfoActivity edit = openEdit();
        // Only the old password is wrong here, so the refusal can come only from that check.
        type(edit, R.id.text_old_password, "wrong");
        type(edit, R.id.text_password, "pw456");
        edit.findViewById(R.id.btn_confirm_update).performClick();
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void galleryImageIsUploadedAsAvatar() throws IOException {
        ChangeUserinfoActivity edit = openEdit();
        edit.findViewById(R.id.avatar).performClick();
        // Item 1 of the chooser opens the gallery. Its content URI is registered with the shadow
        // content resolver to return three bytes, so the activity has an image stream to read.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(edit.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
        // The dialog taken right after the result is treated as the upload progress dialog. The
        // profile is confirmed only after it hides, so the upload has ended by then.
        Dialog upload = ShadowDialog.getLatestDialog();
        waitFor(() -> !upload.isShowing());
        edit.findViewById(R.id.btn_confirm_update).performClick();
        waitFor(edit::isFinishing);
        // Reads the profile straight from the server; if the match fails, the response is used as
        // the assertion message.
        String url = post("http://api.example:8080/personalInfo?user_id="
                + SharePersistent.getInstance().getString(edit, "LOGIN_USER_ID", ""));
        assertTrue(url, url.matches(".*\"headPhotohead\":\"http://[^\"]*/upload/\\d+\\.jpg\".*"));
    }

    @Test
    public void myMessagesListHelpAndCommentedArticles() throws IOException {
        signIn();
        // A one-element array lets the anonymous callback report back, because local variables it
        // captures must be effectively final.
        boolean[] sent = {false};
        // Files a help request directly with a content text and a city, which the help list is
        // later expected to show.
        NetWorkManager.getInstance(index()).uploadSosInfo(new RequestCallback() {
            @Override
            public void afterReq(Task task) {
                sent[0] = true;
            }

            @Override
            public boolean isCanceld() {
                return false;
            }
        }, null, "被困电梯", 116.4, 39.9, "", "北京市朝阳区", "北京", "北京");
        waitFor(() -> sent[0]);
        // back on 帮助与求助 and at once on 我的评论 again, while the user has commented nothing yet:
        // the late help messages are not shown under 我的评论
        MessageActivity early = follow(userRow(R.id.user_message_layout), MessageActivity.class).get();
        // Tapping right, left and right in quick succession lets the help-list response arrive
        // while the comment list, still empty, is showing.
        for (int tag : new int[] {R.id.message_right_tag, R.id.message_left_tag, R.id.message_right_tag}) {
            early.findViewById(tag).performClick();
        }
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        // After the no-data toast, the test waits one more second so a late help response would
        // have time to fill the list.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        ListAdapter shown = ((ListView) early.findViewById(R.id.message_listview)).getAdapter();
        assertTrue(shown == null || shown.getCount() == 0);
        String userId = BaseApplication.getInstance().getUserId_2();
        // With rows=1 the response should hold one article. The greedy (?s).* picks the last "id"
        // that is followed by a "title", and the two values are joined with a tab for the split
        // below.
        String article = post("http://api.newsapp.example:8080/getHomePageNew?rows=1")
                .replaceAll("(?s).*\"id\":\"([^\"]+)\".*\"title\":\"([^\"]+)\".*", "$1\t$2");
        String[] idTitle = article.split("\t");
        // Posts the comment "good" on that article for this user directly on the server, so the
        // comment list has one entry.
        post("http://uc.example:8080/LiuYanServlet?pageid=" + idTitle[0] + "&user_id=" + userId + "&content=good");

        MessageActivity messages = follow(userRow(R.id.user_message_layout), MessageActivity.class).get();
        ListView list = (ListView) messages.findViewById(R.id.message_listview);
        waitFor(() -> list.getAdapter() != null);
        // The left tab, which opens first, holds the single help request filed above.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("北京", text(list.getAdapter().getView(0, null, list), R.id.index_list_item_infoTitle2));
        assertEquals("被困电梯", text(list.getAdapter().getView(0, null, list), R.id.index_list_item_infoContent));

        messages.findViewById(R.id.message_right_tag).performClick();
        // The right tab is shown once the list switches to an IndexAdapter. Clicking its only row
        // must start DetailActivity with a DETAIL_ENTITY for the commented article.
        waitFor(() -> list.getAdapter() instanceof IndexAdapter);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(idTitle[1], text(list.getAdapter().getView(0, null, list), R.id.index_list_item_infoTitle));
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(messages).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(idTitle[0], ((DetailEntity) detail.getSerializableExtra("DETAIL_ENTITY")).getId());
    }

    @Test
    public void myMessagesNeedLoginAndShowNoDataWhenEmpty() throws IOException {
        // Without a session, the messages row only shows a login prompt and starts no activity.
        userRow(R.id.user_message_layout);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(index.get()).getNextStartedActivity());
        signIn();
        follow(userRow(R.id.user_message_layout), MessageActivity.class);
        // A new account has no messages, so the no-data toast appears.
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the user tab of the home screen (once) and taps the given row. */
    private IndexActivity userRow(int row) {
        // index() builds the home screen only on its first call, but the user tab is tapped on
        // every call. Running the looper afterwards settles the tab before the row is clicked.
        index().findViewById(R.id.base_bottom_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        index.get().findViewById(row).performClick();
        return index.get();
    }

    private IndexActivity index() {
        if (index == null) {
            // setup() takes the activity through create, start and resume, so its views exist
            // before use.
            index = Robolectric.buildActivity(IndexActivity.class).setup();
        }
        return index.get();
    }

    /** Builds the activity that the given one started, checking its class. */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // Reading the next started activity consumes it, so a later call sees the activity started
        // after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Registers a new user on the server; its password is pw123, its email NAME@mail.example. */
    private static String newUser() throws IOException {
        String name = "acct" + (++next);
        // The account is created on the server, not through the screen. A result of "0" marks
        // success, and the phone follows the same 13-prefixed scheme as the other tests.
        assertTrue(post("http://uc.app-server.example:8080/appRegist?username=" + name + "&password=pw123&phone=13"
                + (100000000 + next) + "&email=" + name + "@mail.example").contains("\"result\":\"0\""));
        return name;
    }

    /** A new user logged in through the login screen. */
    private static String signIn() throws IOException {
        String name = newUser();
        // This uses its own LoginActivity rather than one reached from the home screen, so it
        // leaves the home screen as it was.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        logIn(login, name, "pw123");
        waitFor(login::isFinishing);
        return name;
    }

    /** The profile of a new logged-in user, opened from the user tab, its info loaded. */
    private ActivityController<UserinfoActivity> openProfile() throws IOException {
        String name = signIn();
        ActivityController<UserinfoActivity> info = follow(userRow(R.id.user_login_layout), UserinfoActivity.class);
        // The profile counts as loaded once the shared USER_INFO carries this user's name.
        waitFor(() -> BaseApplication.USER_INFO != null && name.equals(BaseApplication.USER_INFO.getName()));
        return info;
    }

    private ChangeUserinfoActivity openEdit() throws IOException {
        // Edits a freshly signed-in account, whose password is pw123.
        ActivityController<UserinfoActivity> info = openProfile();
        info.get().findViewById(R.id.btn_edit_info).performClick();
        return follow(info.get(), ChangeUserinfoActivity.class).get();
    }

    private static void logIn(LoginActivity login, String name, String password) {
        // All fields are set before the button is pressed, because the click is what submits them.
        type(login, R.id.text_username, name);
        type(login, R.id.text_password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static void fill(RegistActivity regist, String name, String password, String phone, String email) {
        // The fields are filled first and the register click comes last.
        type(regist, R.id.text_username, name);
        type(regist, R.id.text_password, password);
        type(regist, R.id.text_phone, phone);
        type(regist, R.id.text_email, email);
        regist.findViewById(R.id.btn_register).performClick();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        // Searching from the decor view reaches views anywhere in the activity's window.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(android.view.View view, int id) {
        // Also used on list rows built by an adapter's getView, which belong to no activity.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String post(String url) throws IOException {
        // All parameters travel in the query string and no body is sent. For an error status,
        // getInputStream throws IOException, which the tests pass on.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream()) {
            // readAllBytes reads the whole response, which is decoded as UTF-8 so Chinese text in
            // it survives.
            return new String(in.readAllBytes(), UTF_8);
        }
    }
}
