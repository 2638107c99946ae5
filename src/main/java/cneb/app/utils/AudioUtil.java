/*
 * Records microphone audio to a timestamped file and plays recordings back through one shared
 * MediaPlayer, reporting progress from Timer threads. startAudio configures and starts the
 * MediaRecorder, then schedules a 100 ms amplitude poll and a one-second tick that feed the
 * caller's listeners. stopAudio cancels those timers, finishes the file, passes its path to a
 * SavePath callback and also releases any player. playMedia picks a source, preferring the last
 * recording, and reuses the tick timer for elapsed seconds; onCompletion cancels that timer and
 * sets the finish flag. The recorder, player, timers and current file are fields shared by all of
 * these calls.
 */
package cneb.app.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioUtil implements MediaPlayer.OnCompletionListener {

	/**
	 * Status codes passed to IRecorderListener.Error: a failed prepare reports ERROR_CODE for an
	 * IllegalStateException and IO_ERROR for an IOException.
	 */
	public static int SUCCESS = 0; // \u65e0\u9519\u8bef
	public static int ERROR_CODE = 1; // \u97f3\u9891\u72b6\u6001\u9519\u8bef
	public static int IO_ERROR = 2; // \u64cd\u4f5c\u6587\u4ef6IO\u5f02\u5e38
	private MediaRecorder mediaRecorder;
	private File mRecAudioFile;
	private File loadFile;
	/**
	 * Sampling rate in Hz. The AAC path raises it to 16000, and nothing lowers it again, so later
	 * recordings on the same instance also request 16000.
	 */
	private int mSampleRate = 8000;
	private Timer timer;
	private TimerTask timerTask;
	private MediaPlayer mediaPlayer;
	/**
	 * Set by onCompletion, cleared by playMedia and read through playFinish.
	 */
	private boolean isFinish = false;
	private OnFinishListener finishListener;
	private float mDecibel;
	private TimerTask mDecibelTask;
	private Timer mDecibelTimer;
	private String mPath;
	/**
	 * Format chosen by the last startAudio call; getEndname reads it to pick the file extension.
	 */
	private boolean mIsAmr;

	public interface OnFinishListener {
		/**
		 * Called when playback has completed.
		 */
		void onFinish();
	}

	/**
	 * Receives the current recording volume.
	 */
	public interface DecibelBigorSmall {
		void getDecibel(float mDecibe);
	}

	/**
	 * Receives the path of the finished recording.
	 */
	public interface SavePath {
		void savePath(String filename);
	}

	/**
	 * Receives elapsed time and error notifications.
	 */
	public interface IRecorderListener {
		void getTime(int second);

		void Error(int error_code, String filename);
	}

	public void setOnFinishListener(OnFinishListener finishListener) {
		this.finishListener = finishListener;
	}

	/**
	 * Recordings are stored under cneb/arm/ in external storage by default.
	 * 
	 * @param context
	 */
	public AudioUtil(Context context) {
		// Creates only the external storage root if it is missing; startAudio creates the
		// recording subdirectory itself.
		File mFile = new File(getExtranlCnebFilePath());
		if (!mFile.exists()) {
			mFile.mkdirs();
		}
	}

	public void startAudio(final IRecorderListener time, final int maxtime,
			final DecibelBigorSmall decibel) {
		startAudio(time, null, maxtime, decibel, false);
	}

	public void startAudio(final IRecorderListener time, final int maxtime,
			final DecibelBigorSmall decibel, boolean isAmr) {
		startAudio(time, null, maxtime, decibel, isAmr);
	}

	/**
	 * Returns the extension that matches the encoder startAudio selects: .amr when AMR was
	 * requested or on API levels below GINGERBREAD_MR1, and otherwise .aac for the MPEG-4/AAC
	 * output.
	 */
	private String getEndname() {
		String name;
		if (mIsAmr) {
			name = ".amr";
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				name = ".aac";
			} else {
				name = ".amr";
			}
		}
		return name;
	}

	/**
	 * Starts recording into filepath (or the default directory when null).
	 * Time and volume are reported through the given listeners.
	 */
	public void startAudio(final IRecorderListener time, String filepath,
			final int maxtime, final DecibelBigorSmall decibel, boolean isAmr) {
		this.mIsAmr = isAmr;
		this.mPath = filepath;
		if (mPath == null) {
			mPath = getExtranlCnebFilePath() + "/cneb/arm/";
		}
		timerTask = new TimerTask() {
			int timeNow = 0;

			public void run() {
				time.getTime(timeNow++);
			}
		};

		File mFilelod = new File(mPath);
		if (!mFilelod.exists()) {
			mFilelod.mkdirs();
		}
		if (mediaRecorder == null) {
			mediaRecorder = new MediaRecorder();
		}
		// reset returns a reused recorder to its initial state. The setters below must keep
		// MediaRecorder's order: source, then output format, then encoder and its parameters, then
		// output file, then prepare.
		mediaRecorder.reset();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		if (isAmr) {
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				mediaRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				mSampleRate = 16000;
			} else {
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			}
		}
		mediaRecorder.setAudioSamplingRate(mSampleRate);
		// The bit rate is fixed at 16000 bps in mono. setMaxDuration takes milliseconds, so a
		// maxtime of 60000 caps the clip at one minute.
		mediaRecorder.setAudioEncodingBitRate(16000);
		mediaRecorder.setAudioChannels(1);
		mediaRecorder.setMaxDuration(maxtime);

		// The file name is the current epoch milliseconds plus the extension, so each call writes
		// a new file in mPath.
		mRecAudioFile = new File(mPath, String.valueOf(System
				.currentTimeMillis()) + getEndname());
		if (mRecAudioFile.exists()) {
			mRecAudioFile.delete();
		}
		mediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
		// When prepare fails, the recorder is released and nulled so the next startAudio builds a
		// fresh one. The listener receives the directory path rather than the file path, and no
		// timers are started.
		try {
			mediaRecorder.prepare();
		} catch (IllegalStateException e) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			e.printStackTrace();
			time.Error(AudioUtil.ERROR_CODE, mPath);
			return;
		} catch (IOException e) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			e.printStackTrace();
			time.Error(AudioUtil.IO_ERROR, mPath);
			return;
		}
		mediaRecorder.start();
		// Polls the recording amplitude and scales it to 0..10
		mDecibelTask = new TimerTask() {

			@Override
			public void run() {
				// getMaxAmplitude returns the peak since the previous call, in the range 0..32767,
				// so each 100 ms sample scales to just under 10. For example, 16384 gives 5.0.
				mDecibel = mediaRecorder.getMaxAmplitude() / 32768F * 10F;
				decibel.getDecibel(mDecibel);
			}
		};
		if (mDecibelTimer == null) {
			mDecibelTimer = new Timer();
		}
		// The first poll runs after 70 ms and then every 100 ms. Callbacks run on the Timer
		// thread, not the UI thread.
		mDecibelTimer.schedule(mDecibelTask, 70, 100);
		// A tick timer is created only when none exists, so the task built above runs only if the
		// previous timer was cancelled and nulled.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(timerTask, 1000, 1000);
		}
	}

	/**
	 * Stops recording and playback.
	 * 
	 * @param save
	 *            receives the path of the recorded file
	 */
	public void stopAudio(final SavePath save) {
		// Timers are cancelled first so that the amplitude poll stops before the recorder is
		// released and set to null.
		cancelTimer();
		if (mDecibelTimer != null) {
			mDecibelTimer.cancel();
			mDecibelTimer = null;
		}
		if (mDecibelTask != null) {
			mDecibelTask.cancel();
			mDecibelTask = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (mediaRecorder != null) {
			mediaRecorder.setOnErrorListener(null);
			// stop throws when nothing was captured yet; the file then holds no valid audio.
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				mRecAudioFile.delete();
			}
			mediaRecorder.release();
			mediaRecorder = null;
			// The path is delivered even when stop threw and the file was deleted, so the callback
			// can receive a path to a file that no longer exists.
			if (mRecAudioFile.getAbsolutePath() != null && save != null) {
				save.savePath(mRecAudioFile.getAbsolutePath());
			}
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Cancels the one-second tick timer. A cancelled Timer cannot be rescheduled, hence the null.
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void playMedia(final IRecorderListener time)
			throws IllegalArgumentException, IllegalStateException, IOException {
		playMedia(time, null);
	}

	/**
	 * Plays the last recording, the loaded file, or the given path.
	 */
	public void playMedia(final IRecorderListener time, String path)
			throws FileNotFoundException, IllegalArgumentException,
			IllegalStateException, IOException {
		// The source is chosen in this order: the last recording, then loadFile, then path. If the
		// last recording's file is gone, this throws FileNotFoundException even when a path is
		// given.
		String audioPath = null;
		if (mRecAudioFile != null) {
			audioPath = mRecAudioFile.getAbsolutePath();
		}
		if (audioPath != null) {
			File file = new File(audioPath);
			if (!file.exists()) {
				throw new FileNotFoundException();
			}
		} else {
			if (loadFile != null && loadFile.exists()
					&& loadFile.getAbsolutePath() != null) {
				audioPath = loadFile.getAbsolutePath();
			} else {
				if (path == null) {
					throw new FileNotFoundException();
				} else {
					audioPath = path;
				}
			}
		}
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		this.isFinish = false;
		mediaPlayer.setOnCompletionListener(this);

		// If the player is already playing, the call only clears the finish flag and leaves the
		// current clip running, with no new tick task.
		if (!mediaPlayer.isPlaying()) {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(audioPath);
			mediaPlayer.prepare();
			mediaPlayer.start();
			timerTask = new TimerTask() {
				int timeNow = 0;

				public void run() {
					time.getTime(timeNow++);
				}
			};
			if (timer == null) {
				timer = new Timer();
				timer.schedule(timerTask, 1000, 1000);
			}
		}

	}

	/**
	 * Returns the duration of the given media in seconds.
	 */
	public int getAllTime(Context context, Uri uri) {
		// Prepares the shared player on the URI just to read its duration, truncating to whole
		// seconds (4500 ms gives 4); any failure returns 0. The reset replaces whatever source the
		// player held, so it ends a clip that is playing.
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			mediaPlayer.reset();
			mediaPlayer.setDataSource(context, uri);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepare();
			return mediaPlayer.getDuration() / 1000;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * getCurrentTime and getAlltime return milliseconds, unlike getAllTime, which returns seconds.
	 * Both return 0 when no player exists.
	 */
	public int getCurrentTime() {
		if (mediaPlayer != null) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public int getAlltime() {
		if (mediaPlayer != null) {
			return mediaPlayer.getDuration();
		}
		return 0;
	}

	public boolean isPlaying() {
		if (mediaPlayer != null) {
			return mediaPlayer.isPlaying();
		}
		return false;
	}

	public void pausePlayMedia() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void startPlayMedia() {
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	public void stopPlayMedia() {
		if (mediaPlayer != null) {
			cancelTimer();
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Deletes only the last recording. mRecAudioFile still points to it afterwards, so a later
	 * playMedia throws FileNotFoundException.
	 */
	public void deletFile() {
		if (mRecAudioFile != null) {
			if (mRecAudioFile.exists()) {
				mRecAudioFile.delete();
			}
		}
	}

	public boolean playFinish() {
		return isFinish;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// playFinish reads this flag; playMedia clears it. The tick timer ends with the clip, so the
		// next playMedia schedules a fresh one.
		cancelTimer();
		isFinish = true;
		if (finishListener != null) {
			finishListener.onFinish();
		}
	}

	/**
	 * Returns the external storage root directory. While it is not mounted the same root is
	 * returned; writing there then fails and is reported as an IO error.
	 */
	public static String getExtranlCnebFilePath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir != null ? sdDir.toString() : Environment.getExternalStorageDirectory().toString();
	}
}
