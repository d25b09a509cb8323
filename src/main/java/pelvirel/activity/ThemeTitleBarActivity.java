/*
 * Base screen that tints its status bar and title TextView with the colours from ThemeManager.
 * onCreate reads the theme colour and font colour, applies the status-bar styling, inflates the
 * subclass's layout and then colours the title view it looks up by id. The setTitleText overloads
 * write into that same view.
 */
package pelvirel.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import pelvirel.theme.ThemeManager;
import pelvirel.widgets.ActivityStyleFactory;

public abstract class ThemeTitleBarActivity extends AppCompatActivity {

    private TextView mTvTitle;

    protected abstract int getContentLayoutRes();
    protected abstract int getTitleTextViewRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int themeColor = ThemeManager.getThemeColor();
        int themeFontColor = ThemeManager.getThemeFontColor();

        // Runs before super.onCreate and before setContentView, so the styling is applied ahead of
        // any layout being set.
        ActivityStyleFactory.buildTransparentStatusBarColor(this, themeColor);
        super.onCreate(savedInstanceState);

        setContentView(getContentLayoutRes());

        mTvTitle = (TextView) findViewById(getTitleTextViewRes());
        // Fails fast when the subclass's title id is not found in the layout it supplied.
        if (mTvTitle == null) {
            throw new IllegalArgumentException("No TitleTextView Resource find...");
        }

        mTvTitle.setBackgroundColor(themeColor);
        mTvTitle.setTextColor(themeFontColor);
    }


    /**
     * Only usable once onCreate has run, since mTvTitle is null until then.
     */
    protected void setTitleText(String title) {
        mTvTitle.setText(title);
    }

    protected void setTitleText(int titleId) {
        mTvTitle.setText(titleId);
    }
}
