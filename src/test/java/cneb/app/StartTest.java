/*
 * Drives the launch screen through both of its paths. On a first launch the guide screen holds
 * five pager pages and hides the welcome image once the splash time passes, but it stays open.
 * Clicking the last page starts the home screen, finishes the guide and stores isFirst as false.
 * When that flag is already false, the splash alone leads home, even if the screen is recreated
 * during it. The home screen it starts then shows its title and fills its feed.
 */
package cneb.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cneb.app.utils.SharePersistent;
import cneb.app.view.index.GuideActivity;
import cneb.app.view.index.IndexActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: splash, guide pages on a first launch, the home screen afterwards. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void firstLaunchShowsGuideAndLastPageOpensHome() {
        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        assertEquals(5, pager.getAdapter().getCount());
        // 1500 ms of looper time covers the splash. After it the welcome image is gone, yet the
        // guide stays because this is a first launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, guide.findViewById(R.id.welcome_image).getVisibility());
        assertFalse(guide.isFinishing());

        // Jumps straight to the fifth page, index 4, without smooth scrolling. Idling lets the
        // pager lay that page out before one of its views is clicked.
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertFalse(SharePersistent.getInstance().getBoolean(guide, "isFirst", true));
    }

    @Test
    public void returningLaunchGoesHomeAfterSplash() {
        // The flag only needs a context, so the activity is built without running its lifecycle.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).get();
        SharePersistent.getInstance().putBoolean(guide, "isFirst", false);
        // the screen turns during the splash: home opens once, from the new screen
        guide = Robolectric.buildActivity(GuideActivity.class).setup().recreate().get();
        assertFalse(guide.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        // A second pop returning null shows that the recreated screen started home once, not once
        // per instance.
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertTrue(guide.isFinishing());

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
        TextView title = (TextView) index.findViewById(R.id.base_top_title);
        assertEquals(index.getString(R.string.index_title_text), title.getText().toString());
        ListView list = ((PullToRefreshListView) index.findViewById(R.id.index_listview)).getRefreshableView();
        // The feed counts as loaded once its adapter exists and holds more than one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertTrue(list.isShown());
    }
}
