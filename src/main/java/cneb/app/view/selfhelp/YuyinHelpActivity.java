/*
 * Keeps a local database of short text messages and recorded voice clips, and lets the user pick
 * one of each kind as the yushe entry shown in the content area. onCreate saves two default
 * entities, loads every stored entity into list, sorts the yushe and selected ones into the side
 * lists, then binds the views. A long press on the voice layout starts recording and a one-second
 * timer, and lifting the finger or the 30th tick stops it. The clip is named in
 * YuyinEditDialogActivity and stored in onActivityResult. The menu dialog toggles selections over
 * the same list, and its exit icon applies them through setHelpItem.
 */
package cneb.app.view.selfhelp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.module.adapter.YuyinMenuAdapter;
import cneb.app.module.entity.YuyinEntity;
import cneb.app.utils.AudioUtil;
import cneb.app.utils.ToastUtils;
import cneb.app.view.base.BaseActivity;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音辅助
 *
 */
public class YuyinHelpActivity extends BaseActivity implements View.OnLongClickListener,
        View.OnTouchListener, TextWatcher, AdapterView.OnItemClickListener {
    /**
     * Menu dialog built by showYuyinMenu; setHelpItem dismisses it, which works because
     * setHelpItem is reached only from the exit icon inside this dialog.
     */
    private AlertDialog dlg;
    private AudioUtil audioUtil;
    /**
     * True from the moment a long press starts recording until stopRecord runs; onTouch reacts to
     * a finger-up only while it is set, so one recording is never stopped twice.
     */
    private boolean isLongClick = false;
    private DbUtils dbUtils;
    private RelativeLayout leftBtn, rightBtn;

    // 左边
    private TextView leftTitle, rightTitle, leftEditNumber, topNumber,
            voiceNumber, voiceTotalNumber, contentTitle, contentNumber, voiceTitle;
    private ImageView leftPoint, rightPoint, voiceImg;
    private RelativeLayout leftEditLayout, rightEditLayout, playView, yusheView;
    private Button save, saveVoice, help;
    private EditText leftEdit;
    // 菜单
    private TextView menuTips;
    private ImageView menuImg;
    private ListView menu;
    // 文本和语音其他全局变量
    private boolean isLeft = true, isRecordFinish = false;
    /**
     * path is the file of the last recording. saveName is the name returned by the naming dialog
     * and becomes both the title and the id of the stored entity.
     */
    private String path, saveName;
    /**
     * time counts timer ticks (seconds) during recording, curNumber keeps its value when recording
     * stops, and editNumber mirrors the text box length for the 40-character check in save.
     */
    private int curNumber, editNumber, time = 0;
    /**
     * list holds every stored entity and is also the menu adapter's data, so menu positions index
     * it directly; the two yushe lists hold the currently chosen entity per kind, and selectList
     * holds every selected entity of either kind.
     */
    private List<YuyinEntity> list = new ArrayList<>(), yusheTextList = new ArrayList<>(),
            yusheVoiceList = new ArrayList<>(), selectList = new ArrayList<>();// 预设为文本和语音的集合
    private MediaPlayer player;
    /**
     * The text and voice entities currently shown in the content area; onClick also passes them to
     * ShowHelpActivity.
     */
    private YuyinEntity textEntity, voiceEntity;
    private YuyinMenuAdapter adapter;

    // 计时
    private Timer timer;
    private TimerTask task;
    /**
     * 3 * 60 * 1000 = 180000 ms, handed to AudioUtil.startAudio as its limit; the handler below
     * stops recording earlier, when time reaches 30.
     */
    private final int MAX_TIME = 3 * 60 * 1000; // 最大录音时间
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            topNumber.setText(time
                    + getResources().getString(R.string.yuyin_number31));
            // Stops recording from the timer side when the finger is still down, and stopRecord
            // clears isLongClick so the later finger-up is ignored.
            if (time == 30) {// 最长录音30秒
                stopRecord();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuyin);
        showBack();
        setTopTitle(R.string.selfhelp_menu2);
        audioUtil = new AudioUtil(YuyinHelpActivity.this);
        dbUtils = DbUtils.create(this);
        // Order matters: the defaults are written before initDbData reads the table, and
        // initDbData must run before initViews, which reads titles and lengths from textEntity and
        // voiceEntity.
        addDefaultData();
        initDbData();
        initViews();
    }

    // 默认为两个值，分别赋值给文本和语音，设置预设
    private void addDefaultData() {
        // Default text entity with id "1" and length "5", and default voice entity with id "2"
        // whose path is "default" instead of a file; onClick uses id "2" to play a bundled sound.
        textEntity = new YuyinEntity();
        textEntity.setIsText(true);
        textEntity.setTitle(getResources().getString(R.string.yuyin_content_default1));
        textEntity.setId("1");
        textEntity.setLength("5");
        voiceEntity = new YuyinEntity();
        voiceEntity.setIsText(false);
        voiceEntity.setPath("default");
        voiceEntity.setTitle(getResources().getString(R.string.yuyin_content_default1));
        voiceEntity.setId("2");
        voiceEntity.setLength("1");// 秒
        // Saved on every launch; any database failure is only printed, leaving these in-memory
        // entities as the displayed defaults.
        try {
            dbUtils.save(textEntity);
            dbUtils.save(voiceEntity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取数据库数据
     */
    private void initDbData() {
        try {
            // Each entity already flagged yushe is re-marked selected and becomes the current
            // entity of its kind, so when several are flagged the last one in list order is shown.
            list = dbUtils.findAll(YuyinEntity.class);
            for (int i = 0; i < list.size(); i++) {
                YuyinEntity entity = list.get(i);
                if (entity.isText()) {
                    if (entity.isYushe()) {
                        entity.setIsSelect(true);
                        yusheTextList.add(entity);
                        textEntity = entity;
                    }
                } else {
                    if (entity.isYushe()) {
                        entity.setIsSelect(true);
                        yusheVoiceList.add(entity);
                        voiceEntity = entity;
                    }
                }
                // Runs after the yushe marking, so each yushe entity also enters selectList; other
                // entities enter it only if their stored select flag is already true.
                if (entity.isSelect()) {
                    selectList.add(entity);
                }
            }
            // With no yushe text entity stored, the one at index 0 is promoted and written back,
            // so the next launch finds a stored yushe entity; index 1 is used the same way for
            // voice below.
            if (yusheTextList.size() == 0) {// 默认添加
                YuyinEntity entity = list.get(0);
                list.get(0).setIsYushe(true);
                list.get(0).setIsSelect(true);
                list.get(0).setIsYushe(true);
                textEntity = list.get(0);
                yusheTextList.add(entity);
                selectList.add(entity);
                dbUtils.update(textEntity);
            }
            if (yusheVoiceList.size() == 0) {
                YuyinEntity entity = list.get(1);
                list.get(1).setIsYushe(true);
                list.get(1).setIsSelect(true);
                list.get(1).setIsYushe(true);
                voiceEntity = list.get(1);
                yusheVoiceList.add(entity);
                selectList.add(entity);
                dbUtils.update(voiceEntity);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 计时器
     */
    private void startCalculateTime() {
        // A new Timer is made per recording. The task fires at once and then every 1000 ms,
        // posting before incrementing, so the first tick shows 0. It runs on the Timer thread,
        // hence the handler.
        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(time);
                time++;
            }
        };
        timer.schedule(task, 0, 1000);
    }

    private void stopCalculateTime() {
        // Cancels and drops the timer and resets time to 0, so the next recording counts from
        // zero; stopRecord copies time into curNumber before this runs.
        if (timer != null) {
            timer.cancel();
        }
        task = null;
        timer = null;
        time = 0;
    }

    private void initViews() {
        leftBtn = (RelativeLayout) findViewById(R.id.yuyin_left_btn);
        rightBtn = (RelativeLayout) findViewById(R.id.yuyin_right_btn);
        leftTitle = (TextView) findViewById(R.id.yuyin_left_tag_title);
        rightTitle = (TextView) findViewById(R.id.yuyin_right_tag_title);
        leftPoint = (ImageView) findViewById(R.id.yuyin_left_point);
        rightPoint = (ImageView) findViewById(R.id.yuyin_right_point);
        leftEdit = (EditText) findViewById(R.id.yuyin_edit);
        topNumber = (TextView) findViewById(R.id.yuyin_voice_number);
        leftEditNumber = (TextView) findViewById(R.id.yuyin_text_number);
        save = (Button) findViewById(R.id.yuyin_save_btn);
        saveVoice = (Button) findViewById(R.id.yuyin_voice_save);
        leftEditLayout = (RelativeLayout) findViewById(R.id.yuyin_text_layout);
        rightEditLayout = (RelativeLayout) findViewById(R.id.yuyin_voice_layout);
        playView = (RelativeLayout) findViewById(R.id.yuyin_content_view2);
        voiceNumber = (TextView) findViewById(R.id.yuyin_view2_number);
        voiceTotalNumber = (TextView) findViewById(R.id.yuyin_view2_text);
        contentTitle = (TextView) findViewById(R.id.yuyin_view1_text);
        contentNumber = (TextView) findViewById(R.id.yuyin_view1_number);
        voiceTitle = (TextView) findViewById(R.id.yuyin_view2_title);
        yusheView = (RelativeLayout) findViewById(R.id.yuyin_yushe_layout);
        help = (Button) findViewById(R.id.yuyin_help_btn);
        voiceImg = (ImageView) findViewById(R.id.yuyin_view2_img);
        // 监听
        leftEdit.addTextChangedListener(this);
        save.setOnClickListener(this);
        saveVoice.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        // The voice layout gets three listeners: a long press starts recording, the touch listener
        // catches the finger-up that stops it, and a plain click replays the finished clip.
        rightEditLayout.setOnLongClickListener(this);
        rightEditLayout.setOnClickListener(this);
        rightEditLayout.setOnTouchListener(this);
        playView.setOnClickListener(this);
        yusheView.setOnClickListener(this);
        help.setOnClickListener(this);
        // 设置预设值
        contentTitle.setText(textEntity.getTitle());
        // The length is shown against the 40-character limit that save enforces, e.g. the default
        // text gives "5/40".
        contentNumber.setText(textEntity.getLength() + "/40");
        voiceTitle.setText(voiceEntity.getTitle());
        voiceTotalNumber.setText(voiceEntity.getLength());
    }

    /**
     * Highlights the text tab and shows the text editor, hiding the recording area; onRightClick
     * does the mirror image. isLeft records which one is active.
     */
    private void onLeftClick() {
        leftBtn.setBackgroundColor(getResources().getColor(R.color.gray_bg4));
        rightBtn.setBackgroundColor(getResources().getColor(R.color.black_bg));
        leftPoint.setVisibility(View.VISIBLE);
        rightPoint.setVisibility(View.INVISIBLE);
        leftEditLayout.setVisibility(View.VISIBLE);
        rightEditLayout.setVisibility(View.GONE);
        leftTitle.setTextColor(getResources().getColor(R.color.white));
        rightTitle.setTextColor(getResources().getColor(R.color.gray_text2));
        isLeft = true;
    }

    private void onRightClick() {
        leftBtn.setBackgroundColor(getResources().getColor(R.color.black_bg));
        rightBtn.setBackgroundColor(getResources().getColor(R.color.gray_bg4));
        leftTitle.setTextColor(getResources().getColor(R.color.gray_text2));
        rightTitle.setTextColor(getResources().getColor(R.color.white));
        leftPoint.setVisibility(View.INVISIBLE);
        rightPoint.setVisibility(View.VISIBLE);
        leftEditLayout.setVisibility(View.GONE);
        rightEditLayout.setVisibility(View.VISIBLE);
        isLeft = false;
    }

    @Override
    public void onClick(View v) {
        // BaseActivity handles its own views first; the switch below then matches the ids this
        // activity registered.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.yuyin_left_btn:// 左边
                onLeftClick();
                break;
            case R.id.yuyin_right_btn:// 右边
                onRightClick();
                break;
            case R.id.yuyin_save_btn:// 保存
                save();
                break;
            // This id is the exit icon inside the menu dialog, registered in showYuyinMenu, so
            // closing the menu applies the chosen entries.
            case R.id.window_menu_exit:// 设置预设
                setHelpItem();
                break;
            case R.id.yuyin_voice_layout:// 录音
                // Before any recording has finished, path is still null and new File(null) in
                // playRecord would throw a NullPointerException.
                if (isRecordFinish) {// 录音完毕
                    playRecord(path);
                }
                break;
            case R.id.yuyin_voice_save:// 语音保存
                saveVoice(v);
                break;
            case R.id.yuyin_content_view2:// 录音播放
                // The default voice entity (id "2") has no real file, so the bundled raw sound is
                // played; any recorded entity is played from its stored path.
                if ("2".equals(voiceEntity.getId())) {// 默认录音
                    playDefault();
                } else {
                    playRecord(voiceEntity.getPath());
                }
                break;
            case R.id.yuyin_help_btn:// 点击帮助
                Intent intent = new Intent(YuyinHelpActivity.this, ShowHelpActivity.class);
                // Both entities travel as extras, which the putExtra overloads allow only for
                // Serializable or Parcelable values.
                intent.putExtra("VOICE_ENTITY", voiceEntity);
                intent.putExtra("TEXT_ENTITY", textEntity);
                startActivity(intent);
                break;
            case R.id.yuyin_yushe_layout:// 点击当前预设
                // No break here; control falls into default, which only breaks.
                showYuyinMenu();
            default:
                break;
        }
    }

    /**
     * 点击完成，设置预设值
     */
    private void setHelpItem() {
        // Applies the menu choices only when at least one entry is selected and neither kind has
        // more than one; otherwise a toast explains why and nothing changes.
        if (selectList.size() == 0) {// 选中数
            ToastUtils.showToast(getApplicationContext(), "请您选择预设条目");
        } else {
            if (yusheTextList.size() > 1 || yusheVoiceList.size() > 1) {// 每种类型下只能有一条预设
                ToastUtils.showToast(getApplicationContext(), "每种类型下只能有一条预设");
                return;
            }
            // Flags the chosen text entity as yushe by id and clears the flag on every other
            // entity in list, then writes each back; e.g. choosing id "hello" leaves only "hello"
            // flagged at this point.
            if (yusheTextList.size() == 1) {// 文本
                textEntity = yusheTextList.get(0);
                contentTitle.setText(textEntity.getTitle());
                contentNumber.setText(textEntity.getLength() + "/40");
                String id = textEntity.getId();
                for (int i = 0; i < list.size(); i++) {
                    YuyinEntity entity = list.get(i);
                    if (id.equals(entity.getId())) {
                        entity.setIsYushe(true);
                    } else {
                        entity.setIsYushe(false);
                    }
                    try {
                        dbUtils.update(entity);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                dlg.dismiss();
            }

            // Only other voice entities lose the flag here, so a text choice applied just above
            // keeps its flag; each entity is written back to the database.
            if (yusheVoiceList.size() == 1) {// 语音预设
                voiceEntity = yusheVoiceList.get(0);
                voiceTitle.setText(voiceEntity.getTitle());
                voiceTotalNumber.setText(voiceEntity.getLength());
                String id = voiceEntity.getId();
                for (int i = 0; i < list.size(); i++) {
                    YuyinEntity entity = list.get(i);
                    if (id.equals(entity.getId())) {
                        entity.setIsYushe(true);
                    } else if (!entity.isText()) {
                        entity.setIsYushe(false);
                    }
                    try {
                        dbUtils.update(entity);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                dlg.dismiss();
            }
        }
    }

    // 播放默认的语音
    private void playDefault() {
        // Taps are blocked until playback completes, so repeated taps cannot start overlapping
        // players. Each call creates a new MediaPlayer, released when it completes.
        playView.setClickable(false);
        // The icon switches to shengyin_bg while sound plays and back to shengyin_cur on
        // completion; playRecord uses the same pair.
        voiceImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shengyin_bg));
        MediaPlayer mediaPlayer = MediaPlayer.create(YuyinHelpActivity.this,
                R.raw.helpme);
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                voiceImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shengyin_cur));
                playView.setClickable(true);
                mp.release();
            }
        });
    }

    // 播放录音
    private void playRecord(String path) {
        // A path with no file only raises a toast; nothing is played.
        File file = new File(path);
        if (!file.exists()) {
            ToastUtils.showToast(getApplicationContext(), "没有该文件");
        } else {// 有文件
            try {
                // One player field is reused while it is alive. reset returns it to the idle state
                // so setDataSource may be called again, and stopPlay on completion releases it, so
                // the next call builds a new one.
                if (player == null) {
                    player = new MediaPlayer();
                }
                voiceImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shengyin_bg));
                player.reset();
                player.setDataSource(path);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        voiceImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shengyin_cur));
                        stopPlay();
                    }
                });
                // prepare is synchronous, so start follows only once the data source is ready; any
                // failure on the way is printed and playback is skipped.
                player.prepare();
                player.start();
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开录音命名对话框
     *
     * @param v
     */
    private void saveVoice(View v) {
        // Opens the naming screen with request code 0; the name comes back in onActivityResult
        // under "SAVE_NAME".
        Intent intent = new Intent(YuyinHelpActivity.this,
                YuyinEditDialogActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * 停止播放语音
     */
    private void stopPlay() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying data counts as a naming result, whatever the codes. The new voice
        // entity takes the last recording's path and curNumber as its length; e.g. a 12-second
        // clip named "call" is stored with length "12", title and id "call".
        if (data != null) {
            ToastUtils.showToast(getApplicationContext(), "保存成功");
            saveName = data.getStringExtra("SAVE_NAME");
            // Hiding the save button keeps the same recording from being offered for saving again
            // until a new one finishes.
            saveVoice.setVisibility(View.INVISIBLE);
            YuyinEntity entity = new YuyinEntity();
            entity.setIsText(false);
            entity.setLength(curNumber + "");
            entity.setPath(path);
            entity.setTitle(saveName);
            entity.setId(saveName);
            list.add(entity);
            try {
                dbUtils.save(entity);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    // 保存文本
    private void save() {
        // editNumber comes from onTextChanged: 41 characters are refused, an empty box is refused,
        // and 10 characters are stored with length "10" and the text itself as title and id.
        if (editNumber > 40) {
            ToastUtils.showToast(getApplicationContext(), R.string.yuyin_please_del);
        } else if (editNumber == 0) {
            ToastUtils.showToast(getApplicationContext(), R.string.yuyin_please_write);
        } else {
            ToastUtils.showToast(getApplicationContext(), "保存成功");
            String text = leftEdit.getText().toString();
            YuyinEntity entity = new YuyinEntity();
            entity.setIsText(true);
            entity.setLength(text.length() + "");
            entity.setPath("");
            entity.setTitle(text);
            entity.setId(text);
            list.add(entity);
            // Clearing the box fires onTextChanged, which resets editNumber to 0 and the counter
            // to "0/40".
            leftEdit.setText("");
            try {
                dbUtils.save(entity);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        isLongClick = true;
        ToastUtils.showToast(getApplicationContext(), "开始录音");
        startCalculateTime();
        audioUtil.startAudio(new AudioUtil.IRecorderListener() {
            @Override
            public void getTime(int time) {
            }

            @Override
            public void Error(int errorCode, String path) {
            }
        }, MAX_TIME, new AudioUtil.DecibelBigorSmall() {
            @Override
            public void getDecibel(float decibel) {
            }
        });
        return true;
    }

    private void stopRecord() {
        // Cleared first so the finger-up that follows a timer-driven stop does nothing.
        isLongClick = false;
        ToastUtils.showToast(getApplicationContext(), "录音完毕");
        // The callback stores the path, shows the save button, enables playback and copies time
        // into curNumber before stopCalculateTime resets time to 0.
        audioUtil.stopAudio(new AudioUtil.SavePath() {
            @Override
            public void savePath(String filePath) {
                path = filePath;
                saveVoice.setVisibility(View.VISIBLE);
                isRecordFinish = true;
                curNumber = time;
                stopCalculateTime();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a finger-up during an active recording matters; returning false leaves the event to
        // the view's long-click and click handling.
        if (isLongClick) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    stopRecord();
                    break;
                default:break;
            }
        }
        return false;
    }

    // 点击当前预设，弹出菜单
    private void showYuyinMenu() {
        // A new dialog is built on each call and stored in dlg; it is shown first, then its window
        // is given the full display width and the menu layout.
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = window.getAttributes();
        Display dp = m.getDefaultDisplay();
        params.width = dp.getWidth();
        window.setAttributes(params);
        window.setContentView(R.layout.window_yuyin_menu);
        // FLAG_ALT_FOCUSABLE_IM changes how this window interacts with the soft keyboard.
        window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        menuImg = (ImageView) window.findViewById(R.id.window_menu_img);
        menuTips = (TextView) window.findViewById(R.id.window_menu_tips);
        ImageView exit = (ImageView) window.findViewById(R.id.window_menu_exit);
        menu = (ListView) window.findViewById(R.id.yuyin_menu);
        menuImg.setOnClickListener(this);
        menuTips.setOnClickListener(this);
        // The adapter wraps list itself, so toggles and deletions made on list appear after
        // notifyDataSetChanged.
        adapter = new YuyinMenuAdapter(this, list);
        menu.setAdapter(adapter);
        menu.setOnItemClickListener(this);
        exit.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s holds the whole current text, so its length is the total count, shown as e.g. "12/40"
        // and kept in editNumber for save.
        leftEditNumber.setText(s.length() + "/40");
        editNumber = s.length();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // Tapping toggles selection. Deselecting removes the entity from selectList and from its
        // kind's yushe list; selecting adds it to both.
        YuyinEntity entity = list.get(position);
        if (entity.isSelect()) {
            entity.setIsSelect(false);
            selectList.remove(entity);
            if (entity.isText()) {
                if (yusheTextList.contains(entity)) {
                    yusheTextList.remove(entity);
                }
            } else {
                if (yusheVoiceList.contains(entity)) {
                    yusheVoiceList.remove(entity);
                }
            }
        } else {
            entity.setIsSelect(true);
            selectList.add(entity);
            if (entity.isText()) {
                if (!yusheTextList.contains(entity)) {
                    yusheTextList.add(entity);
                }
                // A second entity of the same kind is kept but warned about; e.g. with text A
                // already chosen, tapping text B makes the size 2, setHelpItem then refuses until
                // A is tapped off, after which B is applied.
                if (yusheTextList.size() > 1) {
                    ToastUtils.showToast(getApplicationContext(), "每种类型下只能有一条预设");
                }
            } else {
                if (!yusheVoiceList.contains(entity)) {
                    yusheVoiceList.add(entity);
                }
                if (yusheVoiceList.size() > 1) {
                    ToastUtils.showToast(getApplicationContext(), "每种类型下只能有一条预设");
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除条目，若为当前预设则恢复默认预设
     *
     * @param position
     */
    public void deleteItem(int position) {
        // When the deleted entity is the shown yushe entry, the display falls back to the entity
        // at index 0 for text or index 1 for voice.
        YuyinEntity entity = list.get(position);
        if (entity.isYushe()) {// 等于删除当前预设
            if (entity.isText()) {// 文本
                textEntity = list.get(0);
                contentNumber.setText(textEntity.getLength() + "/40");
                contentTitle.setText(textEntity.getTitle());
            } else {
                voiceEntity = list.get(1);
                voiceTotalNumber.setText(voiceEntity.getLength());
                voiceTitle.setText(voiceEntity.getTitle());
            }
        }
        // A selected entity is dropped from selectList and its kind's yushe list before it leaves
        // list, so setHelpItem never sees it. It is then removed from the database by id and the
        // menu is refreshed.
        if (entity.isSelect()) {
            selectList.remove(entity);
            if (entity.isText()) {
                yusheTextList.remove(entity);
            } else {
                yusheVoiceList.remove(entity);
            }
        }
        list.remove(position);
        try {
            dbUtils.deleteById(YuyinEntity.class, entity.getId());
        } catch (DbException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

}
