/*
 * Walks the launcher flow once and prints what the home screen shows. GuideActivity is set up and
 * given 1.5 s of looper time. If it has not started the next screen by then, the last guide page
 * is clicked to get that Intent. IndexActivity is built from the Intent, the run waits until the
 * home list's adapter has more than 2 rows, and then it prints the title, each bottom tab's label
 * and one line per feed row.
 */
package cneb.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cneb.app.view.index.GuideActivity;
import cneb.app.view.index.IndexActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the launcher in Robolectric against the server
 * replacement and prints what the screen shows. Not a test; surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {

    @Test
    public void start() {
        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        // When the guide starts the next screen by itself within these 1.5 s, its Intent is used
        // and the pages are never touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(guide).getNextStartedActivity();
        if (next == null) {
            ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
            System.out.println("Guide: " + pager.getAdapter().getCount() + " pages; tapping the last one");
            // The pager jumps to the last page without animation (index 3 of 4 pages, for
            // example), then its last child view is clicked.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            shadowOf(Looper.getMainLooper()).idle();
            pager.getChildAt(pager.getChildCount() - 1).performClick();
            next = shadowOf(guide).getNextStartedActivity();
        }
        Activity index = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
        ListView list = ((PullToRefreshListView) index.findViewById(R.id.index_listview)).getRefreshableView();
        // The count is taken from the list's own adapter, which includes header and footer rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        System.out.println("Screen: " + ((TextView) index.findViewById(R.id.base_top_title)).getText());
        StringBuilder tabs = new StringBuilder("Tabs:");
        ViewGroup bar = (ViewGroup) index.findViewById(R.id.index_bottomView);
        for (int i = 0; i < bar.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) bar.getChildAt(i);
            // Each tab's label is read from its second child.
            tabs.append(" | ").append(((TextView) tab.getChildAt(1)).getText());
        }
        System.out.println(tabs);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.index_list_item_infoTitle);
            // Rows without an infoTitle view, such as header and footer rows, are skipped.
            if (title == null) {
                continue;
            }
            TextView big = (TextView) row.findViewById(R.id.index_list_item_bigimgTitle);
            TextView type = (TextView) row.findViewById(R.id.index_list_item_type);
            TextView time = (TextView) row.findViewById(R.id.index_list_item_infoTime);
            // When infoTitle is empty, the bigimgTitle text is printed instead.
            CharSequence text = title.getText().length() > 0 ? title.getText() : big.getText();
            System.out.println("  [" + type.getText() + "] " + text + "  " + time.getText());
        }
    }
}
