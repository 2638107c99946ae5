package cneb.app.view.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cneb.app.R;

/**
 * Base of the app's screens: the top bar (layout base_top_layout) and the fragments of one
 * container.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    public void setTopTitle(int resId) {
        ((TextView) findViewById(R.id.base_top_title)).setText(resId);
    }

    /**
     * Shows the top bar's back, which finishes the screen. It gets its own listener, since several
     * screens override onClick without calling super; IndexActivity, which never calls this, binds
     * the back to its own onClick.
     */
    public void showBack() {
        View back = findViewById(R.id.base_top_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void addFragment(Fragment fragment, int containerId) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().show(fragment).commit();
    }

    public void hideFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().hide(fragment).commit();
    }

    /**
     * Subclasses call this first; the back that showBack shows has its own listener, so nothing is
     * left to do here.
     */
    @Override
    public void onClick(View v) {
    }
}
