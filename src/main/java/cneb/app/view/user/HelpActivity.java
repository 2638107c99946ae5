/*
 * Shows the fixed help text under a top bar with a back button and the help title; it has no other
 * behaviour.
 */
package cneb.app.view.user;

import android.os.Bundle;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.view.base.BaseActivity;

/**
 * 帮助页面
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        showBack();
        setTopTitle(R.string.help_title_text);
        ((TextView) findViewById(R.id.help_content)).setText(R.string.help_content_text);
    }
}
