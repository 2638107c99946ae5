/*
 * Records an emergency voice clip with AudioUtil and lets the user play it back, delete it or save
 * it under a typed name. The record button toggles between starting a capture into dir and
 * stopping it. AudioUtil reports the finished file through savePath, which fills recordPath and
 * shows the play, delete and save controls. Saving renames that file to the typed name plus .amr
 * in the same folder, stores the name in the application object and returns it as this activity's
 * result. Playback state comes back through onFinish, and recorder failures come back through
 * Error.
 */
package cneb.app.view.selfhelp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.utils.AudioUtil;
import cneb.app.utils.ToastUtils;
import cneb.app.view.base.BaseActivity;
import cneb.app.view.base.BaseApplication;

import java.io.File;
import java.io.IOException;

/**
 * 录制紧急语音: records an AMR file into <external>/cneb2016/sosarm/, renames it to the name given
 * in save_dialog and keeps that name as the emergency voice. The result carries hasSave and
 * saveName (OneKeySosActivity, request 111).
 */
public class RecordVoiceActivity extends BaseActivity implements AudioUtil.IRecorderListener,
        AudioUtil.DecibelBigorSmall, AudioUtil.SavePath, AudioUtil.OnFinishListener {
    private AudioUtil audioUtil;
    private String dir;
    private String recordPath;
    private boolean isRecording;
    private Chronometer chronometer;
    private TextView tvRecord;
    private ImageView ivRecord, ivPlay;
    private View btns;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_voice);
        showBack();
        setTopTitle(R.string.tittle_voice_sos);
        // Every take is recorded into this one folder, and the save step renames within it, so the
        // working file and the saved file share dir.
        dir = AudioUtil.getExtranlCnebFilePath() + "/cneb2016/sosarm/";
        audioUtil = new AudioUtil(this);
        audioUtil.setOnFinishListener(this);

        chronometer = (Chronometer) findViewById(R.id.chronometer);
        tvRecord = (TextView) findViewById(R.id.tv_record);
        ivRecord = (ImageView) findViewById(R.id.iv_record);
        ivPlay = (ImageView) findViewById(R.id.iv_play);
        btns = findViewById(R.id.rl_btns);
        ivRecord.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.iv_record:
            if (isRecording) {
                // Only the record control and timer are reset here; the play and save buttons
                // appear later, when savePath receives the file.
                audioUtil.stopAudio(this);
                showIdle();
            } else {
                // Playback is stopped and deletFile is called before a new take, and the play and
                // save controls are hidden until savePath reports the new file.
                audioUtil.stopPlayMedia();
                audioUtil.deletFile();
                isRecording = true;
                ivRecord.setImageResource(R.drawable.recording);
                tvRecord.setText("正在录音，点击停止");
                ivPlay.setVisibility(View.GONE);
                btns.setVisibility(View.GONE);
                // Counting from now makes the chronometer show the length of the current take.
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();
                // Recording starts only after the screen already shows the recording state, so an
                // Error callback can put it back through showIdle.
                audioUtil.startAudio(this, dir, 0, this, true);
            }
            break;
        case R.id.iv_play:
            // The play button toggles: its icon is record_play_stop while playing and returns to
            // record_play on a second tap or when onFinish reports the end.
            if (audioUtil.isPlaying()) {
                audioUtil.stopPlayMedia();
                ivPlay.setImageResource(R.drawable.record_play);
            } else {
                try {
                    audioUtil.playMedia(this);
                    ivPlay.setImageResource(R.drawable.record_play_stop);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            break;
        case R.id.btn_delete:
            audioUtil.stopPlayMedia();
            audioUtil.deletFile();
            // recordPath is cleared and btns hidden together, so the save dialog, which renames
            // recordPath, cannot be reached until savePath sets a new one.
            recordPath = null;
            ivPlay.setVisibility(View.GONE);
            btns.setVisibility(View.GONE);
            ToastUtils.showToast(this, R.string.toast_delete_success);
            break;
        case R.id.btn_save:
            showSaveDialog();
            break;
        default:
            break;
        }
    }

    /**
     * Called after a stop and after a recorder error; it resets the record control and timer only.
     */
    private void showIdle() {
        isRecording = false;
        chronometer.stop();
        ivRecord.setImageResource(R.drawable.record_voice);
        tvRecord.setText("点击开始录音");
    }

    private void showSaveDialog() {
        final Dialog dialog = new Dialog(this);
        View view = View.inflate(this, R.layout.save_dialog, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final EditText et = (EditText) view.findViewById(R.id.et_savename);
        view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, so one of only spaces is refused with toast_save_tips and
                // the dialog stays open.
                String name = et.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(RecordVoiceActivity.this, R.string.toast_save_tips);
                    return;
                }
                // Playback is stopped before the file is moved.
                audioUtil.stopPlayMedia();
                // The target is dir plus name plus .amr; for example typing 家人 moves recordPath to
                // dir + 家人.amr.
                new File(recordPath).renameTo(new File(dir, name + ".amr"));
                // Only the bare name, without folder or extension, is stored here and put in the
                // result.
                BaseApplication.getInstance().setEmergencyVocieName(name);
                ToastUtils.showToast(RecordVoiceActivity.this, R.string.toast_save_success);
                Intent data = new Intent();
                data.putExtra("hasSave", true);
                data.putExtra("saveName", name);
                setResult(RESULT_OK, data);
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void savePath(String filename) {
        // This is the only place recordPath is set, and the only place the play and save controls
        // become visible.
        recordPath = filename;
        ivPlay.setImageResource(R.drawable.record_play);
        ivPlay.setVisibility(View.VISIBLE);
        btns.setVisibility(View.VISIBLE);
    }

    @Override
    public void Error(int error_code, String filename) {
        showIdle();
        ToastUtils.showToast(this, "录音失败");
    }

    /**
     * Elapsed-time and loudness callbacks are left empty; the chronometer shows the time instead.
     */
    @Override
    public void getTime(int second) {
    }

    @Override
    public void getDecibel(float mDecibe) {
    }

    @Override
    public void onFinish() {
        ivPlay.setImageResource(R.drawable.record_play);
    }

    @Override
    protected void onDestroy() {
        // An unsaved recording is removed; a saved one was renamed away already.
        audioUtil.stopAudio(null);
        audioUtil.deletFile();
        super.onDestroy();
    }
}
