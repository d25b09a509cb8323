/*
 * Checks that ThemeTitleBarActivity colours the status bar and title from ThemeManager's theme
 * colours, and that its title text can be set. ThemeManager keeps these colours across activities,
 * so tearDown resets both to null after each test. A second test shows which fallbacks
 * ThemeManager returns for an unparsable colour.
 */
package pelvirel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pelvirel.theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class ThemeTitleBarActivityTest {

    /**
     * A minimal subclass: the stock one-TextView layout is the content, and its text1 view acts as
     * the title.
     */
    public static class TitleActivity extends ThemeTitleBarActivity {
        @Override
        protected int getContentLayoutRes() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected int getTitleTextViewRes() {
            return android.R.id.text1;
        }
    }

    @After
    public void tearDown() {
        // The colours outlive a single test, so they are cleared here to keep one test's colours
        // out of the next.
        ThemeManager.setThemeColor(null);
        ThemeManager.setThemeFontColor(null);
    }

    @Test
    public void titleBarAndStatusBarTakeEventThemeColors() {
        // the event config gives colors without '#'
        ThemeManager.setThemeColor("1E88E5");
        ThemeManager.setThemeFontColor("#FFEE00");

        TitleActivity activity = Robolectric.buildActivity(TitleActivity.class).setup().get();

        // The expected value is parsed with '#' added, so setThemeColor must accept the bare hex
        // digits as well as "#FFEE00".
        int themeColor = Color.parseColor("#1E88E5");
        assertEquals(themeColor, activity.getWindow().getStatusBarColor());
        // The status bar takes the theme colour, and the decor view lays out behind it as
        // fullscreen.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
        TextView title = activity.findViewById(android.R.id.text1);
        assertEquals(themeColor, ((ColorDrawable) title.getBackground()).getColor());
        assertEquals(Color.parseColor("#FFEE00"), title.getCurrentTextColor());

        activity.setTitleText("Virtual Run");
        assertEquals("Virtual Run", title.getText().toString());
    }

    @Test
    public void unparsableThemeColorsFallBackToBlackOnWhite() {
        ThemeManager.setThemeColor("not-a-color");
        // An unparsable theme colour reads back as black. The font colour, left unset here, reads
        // back as white.
        assertEquals(Color.BLACK, ThemeManager.getThemeColor());
        assertEquals(Color.WHITE, ThemeManager.getThemeFontColor());
    }
}
