/*
 * Shows a six-cell grid of self-rescue tools and acts on each tap by its position: four cells open
 * other activities, one places a phone call, and one toggles a looping sound played from an asset.
 * While that sound plays, the music stream is raised to its maximum volume after the previous
 * level is saved in currentVolume. stopMedia and releaseMedia put that level back. isPlaying
 * mirrors the toggle and decides whether the next tap on that cell plays or stops the sound.
 */
package cneb.app.view.selfhelp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cneb.app.R;

import java.io.IOException;

/**
 * 
 * @ClassName: SelfhelpFragment 
 * @Description: 自助施救界面
 */
public class SelfhelpFragment extends Fragment implements AdapterView.OnItemClickListener
{
	private GridView list;
	
	/**
	 * imageRes and textRes are indexed by grid position, so entry n of each array and case n in
	 * onItemClick describe the same cell. The adapter's fixed count of 6 has to match their
	 * length.
	 */
	private int[] imageRes = {
			R.drawable.tool_sos, R.drawable.tool_voice,
			R.drawable.tool_hf, R.drawable.tool_flash_light,
			R.drawable.tool_ooz, R.drawable.tool_night };
	private int[] textRes = {
			R.string.selfhelp_menu1, R.string.selfhelp_menu2,
			R.string.selfhelp_menu3, R.string.selfhelp_menu4,
			R.string.selfhelp_menu5, R.string.selfhelp_menu6 };
	
	private MediaPlayer mPlayer;
	private AudioManager audioManager;
	
	/**
	 * This is true from playMedia until stopMedia or releaseMedia. It chooses the toggle branch
	 * and tells releaseMedia whether the saved volume still needs restoring.
	 */
	private boolean isPlaying = false;
	private View rootview;
	// 保存当前音量
	private int currentVolume;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The root view is kept across onCreateView calls, so a fragment returning from the back
		// stack reuses it rather than inflating again. The listener and adapter are still
		// reattached each time.
		if (rootview == null) 
		{
			rootview = inflater.inflate(R.layout.fragment_selfhelp, null, false);
		}
		list = (GridView) rootview.findViewById(R.id.selfhelp_list);
		list.setOnItemClickListener(this);
		list.setAdapter(new MenuAdapter());
		
		// playMedia, stopMedia and releaseMedia all use this. They are only reached through
		// clicks, or through onStop once a player exists.
		audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		return rootview;
	}
	
	@Override
	public void onStop()
	{
		// Releasing here stops the looping sound and puts back the saved volume once the fragment
		// stops; the next tap builds a fresh player.
		releaseMedia();
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		switch (position) 
		{
		case 0:
			Intent it = new Intent(getActivity(), OneKeySosActivity.class);
			startActivity(it);
			break;
		case 1:
			Intent yuyin = new Intent(getActivity(), YuyinHelpActivity.class);
			startActivity(yuyin);
			break;
		case 2:
			// Only the tapped cell's image source is swapped. The adapter binds the icon as the
			// background, so the two do not overwrite each other.
			ImageView iv = (ImageView) view.findViewById(R.id.self_menu_img);
			if (!isPlaying) 
			{
				iv.setImageResource(R.drawable.hf_clicked);
				playMedia();
			} else 
			{
				iv.setImageResource(R.drawable.tool_hf);
				stopMedia();
			}
			break;
		case 3:
			Intent intent = new Intent(getActivity(), FlashLightActivity.class);
			startActivity(intent);
			break;
		case 4:
			Intent i;
			try 
			{
				// ACTION_CALL dials at once, without the dialer screen, and needs call permission.
				// If the system refuses, the SecurityException is caught and a short toast is
				// shown instead.
				i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + 110));
				startActivity(i);
			} catch (SecurityException e) 
			{
				Toast.makeText(getActivity(), "\u93b7\u3125\u5f7f\u93c9\u51ae\u6aba\u741a\ue0a3\u5ac6\u7f01\u6fd3\u7d1d\u93c3\u72b3\u7876\u7039\u5c7e\u579a\u93b7\u3125\u5f7f", Toast.LENGTH_SHORT).show();
			}
			break;
		case 5:
			Intent night = new Intent(getActivity(), NightSosActivity.class);
			startActivity(night);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * @Title: stopMedia
	 * @Description: 停止播放音频
	 * @return void
	 */
	private void stopMedia()
	{
		// Pausing keeps the prepared player, so the next playMedia takes its else branch and
		// resumes without reopening the asset. The guard makes a repeated stop do nothing.
		if (mPlayer != null && mPlayer.isPlaying()) 
		{
			mPlayer.pause();
			isPlaying = false;
			// This puts back the volume saved in playMedia.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		}
	}
	
	/**
	 * 
	 * @Title: releaseMedia
	 * @Description: 释放播放媒体资源
	 * @return void
	 */
	private void releaseMedia()
	{
		if (mPlayer != null) 
		{
			// After stopMedia the volume has already been restored, so it is only restored here
			// while the sound is still playing.
			if (isPlaying) 
			{
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			}
			mPlayer.stop();
			mPlayer.release();
			// Clearing the field makes the next playMedia build and prepare a new player.
			mPlayer = null;
			isPlaying = false;
		}
	}
	
	/**
	 * 
	 * @Title: playMedia
	 * @Description: 循环播放hf.mp3音频并将音量调到最大
	 * @return void
	 */
	private void playMedia()
	{
		if (mPlayer == null) 
		{
			AssetManager assetManager = getActivity().getAssets();
			try 
			{
				// An asset is read through its descriptor's offset and length inside the package
				// rather than as a plain file path. Looping keeps the sound going until it is
				// paused or released.
				AssetFileDescriptor fileDescriptor = assetManager.openFd("hf.mp3");
				mPlayer = new MediaPlayer();
				mPlayer.reset();
				mPlayer.setDataSource(fileDescriptor.getFileDescriptor(), 
						fileDescriptor.getStartOffset(), fileDescriptor.getLength());
				mPlayer.setLooping(true);
				mPlayer.prepare();
				mPlayer.start();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		} else 
		{
			mPlayer.start();
		}
		// 记录下当前音量
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		isPlaying = true;
	}
	
	/**
	 * Binds cell n to imageRes[n] and textRes[n]. getItem has no backing object, and the id is
	 * just the position.
	 */
	class MenuAdapter extends BaseAdapter
	{
		
		@Override
		public int getCount()
		{
			return 6;
		}
		
		@Override
		public Object getItem(int position)
		{
			return null;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			// Recycled cells are only rebound, so the image and text must be set on every call.
			if (view == null) 
			{
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.selfhelp_menu_item, null);
			}
			ImageView pic = (ImageView) view.findViewById(R.id.self_menu_img);
			TextView name = (TextView) view.findViewById(R.id.selfhelp_menu_text);
			pic.setBackgroundDrawable(getActivity().getResources().getDrawable(imageRes[position]));
			name.setText(textRes[position]);
			return view;
		}
		
	}
}
