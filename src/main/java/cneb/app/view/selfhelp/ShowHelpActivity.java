/*
 * Shows the help text and voice entries passed in the launching intent and replays the voice until
 * the activity is destroyed. An entry with id "2" plays a bundled raw sound, and any other plays
 * the recorded file at its path. Each player restarts itself from its completion listener, and
 * onDestroy releases it.
 */
package cneb.app.view.selfhelp;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.module.entity.YuyinEntity;
import cneb.app.utils.ToastUtils;
import cneb.app.view.base.BaseActivity;

import java.io.File;
import java.io.IOException;

/**
 * 
 * @ClassName: ShowHelpActivity 
 * @Description: 展现求助内容
 */
public class ShowHelpActivity extends BaseActivity
{
	private TextView textTitle;
	private TextView voiceTitle;
	private TextView voiceTotal;
	
	private YuyinEntity textEntity;
	private YuyinEntity voiceEntity;
	private MediaPlayer player;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showhelp);
		showBack();
		setTopTitle(R.string.selfhelp_menu2);
		
		initData();
		initViews();
		
		// initData must run first, because both entities come from the intent extras it reads.
		if (voiceEntity.getId().equals("2")) 
		{
			playDefault();
		} else 
		{
			playRecord(voiceEntity.getPath());
		}
	}
	
	private void playRecord(final String path)
	{
		File file = new File(path);
		if (!file.exists()) 
		{
			ToastUtils.showToast(getApplicationContext(), "没有该文件");
		} else 
		{
			try 
			{
				if (player == null) 
				{
					player = new MediaPlayer();
				}
				// reset lets the same player take the data source again on each pass, since the
				// completion listener calls playRecord once more.
				player.reset();
				player.setDataSource(path);
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
				{
					
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						// Replaying through playRecord, instead of setLooping, re-checks on each
						// pass that the file still exists.
						playRecord(path);
					}
				});
				player.prepare();
				player.start();
			} catch (IllegalArgumentException | SecurityException
					| IllegalStateException | IOException e) 
			{
				ToastUtils.showToast(getApplicationContext(), "无法播放该录音");
				e.printStackTrace();
			}
		}
	}
	
	private void initData()
	{
		voiceEntity = (YuyinEntity) getIntent().getSerializableExtra("VOICE_ENTITY");
		textEntity = (YuyinEntity) getIntent().getSerializableExtra("TEXT_ENTITY");
	}
	
	private void initViews()
	{
		textTitle = (TextView) findViewById(R.id.showhelp_text_title);
		voiceTitle = (TextView) findViewById(R.id.showhelp_voice_title);
		voiceTotal = (TextView) findViewById(R.id.showhelp_voice_total);

		textTitle.setText(textEntity.getTitle());
		voiceTitle.setText(voiceEntity.getTitle());
		voiceTotal.setText(voiceEntity.getLength());
	}
	
	@Override
	protected void onDestroy()
	{
		stopPlay();
		super.onDestroy();
	}
	
	private void stopPlay()
	{
		if (player != null)
		{
			// A released player cannot be reused, so the field is cleared.
			player.stop();
			player.release();
			player = null;
		}
	}
	
	private void playDefault()
	{
		if (player == null)
		{
			// MediaPlayer.create returns an already prepared player, so start can follow directly.
			// Later passes restart this same player from the listener.
			player = MediaPlayer.create(this, R.raw.helpme);
		}
		player.start();
		
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				playDefault();
			}
		});
	}
}
