/*
 * Shows the app's version text under a title and back button, reusing the help layout and filling
 * its help_content view from a string resource.
 */
package cneb.app.view.user;

import android.os.Bundle;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.view.base.BaseActivity;

/**
 * 版本信息页面
 */
public class VersionActivity extends BaseActivity {
    private TextView help_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        showBack();
        setTopTitle(R.string.version_title_text);
        help_content = (TextView)findViewById(R.id.help_content);
        help_content.setText(R.string.version_content_text);
    }
}
