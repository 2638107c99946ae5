/*
 * Shows a splash image at launch, then either the guide pages or the main screen. onCreate reads
 * the isFirst flag before initViews, and both initViews and the delayed handler message branch on
 * it. A returning user is forwarded after 1500 ms. A first-time user sees five swipeable guide
 * pages once the splash hides, and the flag is stored as false only when the last page is tapped.
 */
package cneb.app.view.index;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import cneb.app.R;
import cneb.app.module.adapter.GuidePagerAdapter;
import cneb.app.utils.SharePersistent;
import cneb.app.view.base.BaseActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 * 
 */
public class GuideActivity extends BaseActivity {
	private SharePersistent persistent = SharePersistent.getInstance();
	private List<View> viewList = new ArrayList<View>();
	/**
	 * One drawable per guide page; initViews reads indices 0 to 4.
	 */
	int[] pic = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4, R.drawable.guide5 };
	private ViewPager pager;
	private GuidePagerAdapter adapter;
	private boolean isFirst;
	private ImageView imageView;
	/**
	 * Runs on the main looper, so it may touch views. It fires once, 1500 ms after initViews,
	 * unless the screen is destroyed first. A returning user goes straight to IndexActivity. On a
	 * first launch only the splash image is hidden, and the guide pages stay.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (!isFirst) {
				Intent intent = new Intent(GuideActivity.this, IndexActivity.class);
				startActivity(intent);
				finish();
			}
			imageView.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MobclickAgent.updateOnlineConfig(this);
		setContentView(R.layout.activity_guide);
		// With no stored value this yields true, so a fresh install takes the guide path.
		isFirst = persistent.getBoolean(GuideActivity.this, "isFirst", true);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending splash message so it cannot start IndexActivity or touch the view
		// after the screen is gone.
		handler.removeMessages(0);
	}

	private void initViews() {
		imageView = (ImageView) findViewById(R.id.welcome_image);
		handler.sendEmptyMessageDelayed(0, 1500);
		if (isFirst) {
			for (int i = 0; i < 5; i++) {
				// This local shadows the splash field and is a guide page.
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				Drawable drawable = getResources().getDrawable(pic[i]);
				imageView.setBackgroundDrawable(drawable);
				// Only the last page reacts to a tap. It opens IndexActivity and stores isFirst as
				// false, so later launches skip the guide.
				if (i == 4) {
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(GuideActivity.this, IndexActivity.class);
							startActivity(intent);
							persistent.putBoolean(GuideActivity.this, "isFirst", false);
							finish();
						}
					});
				}
				viewList.add(imageView);
			}
			pager = (ViewPager) findViewById(R.id.guide_pager);
			adapter = new GuidePagerAdapter(viewList);
			pager.setAdapter(adapter);
		}
	}
}
