/*
 * Flashes one view between red and blue backgrounds every half second while the screen is in the
 * foreground. The activity is its own Runnable: onResume posts it once, and each run swaps the
 * colour and posts itself again 500 ms later. onPause removes the pending post, so the loop stops
 * while the screen is away.
 */
package cneb.app.view.selfhelp;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cneb.app.R;
import cneb.app.view.base.BaseActivity;

/**
 * 夜间求救: the screen below the top bar flashes red and blue while it is showing.
 */
public class NightSosActivity extends BaseActivity implements Runnable {
    private View signal;
    private boolean red;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_night_sos);
        showBack();
        setTopTitle(R.string.title_night_sos);
        signal = findViewById(R.id.nsv);
    }

    @Override
    public void run() {
        // red starts false, so the first run shows red, then blue, then red again.
        red = !red;
        signal.setBackgroundResource(red ? R.drawable.rect_red : R.drawable.rect_blue);
        handler.postDelayed(this, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(this);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(this);
        super.onPause();
    }
}
