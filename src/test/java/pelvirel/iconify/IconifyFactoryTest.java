/*
 * Checks that IconifyFactory sizes icons from a dimension resource, at xhdpi (density 2), for
 * icons from three icon sets. updateColorIcon takes a colour int, while updateIcon and buildIcon
 * take colour resources. IconifyFactory.init is called before any icon is built.
 */
package pelvirel.iconify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pelvirel.iconify.fonts.ActiveIcons;
import pelvirel.iconify.fonts.ActivityCloudIcons;

/**
 * At xhdpi qualifiers 1 dp equals 2 px, which gives the 96 px expected below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class IconifyFactoryTest {

    @Test
    public void iconsOfEveryModuleAreSizedFromDimenResource() {
        Context context = RuntimeEnvironment.getApplication();
        IconifyFactory.init();
        // app_icon_size is 48dp: 96px at xhdpi, so the icon must be 96px, not scaled twice
        int px = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        assertEquals(96, px);

        ImageView back = new ImageView(context);
        // Sets an IconDrawable on the view, tinted with a colour int and sized from the dimension
        // resource.
        IconifyFactory.updateColorIcon(context, back, ActivityCloudIcons.ac_icon_back, Color.BLACK,
                android.R.dimen.app_icon_size);
        assertTrue(back.getDrawable() instanceof IconDrawable);
        assertEquals(px, back.getDrawable().getIntrinsicWidth());

        ImageView info = new ImageView(context);
        // This overload takes a colour resource id instead of a colour int.
        IconifyFactory.updateIcon(context, info, ActiveIcons.ac_icon_info_o, android.R.color.white,
                android.R.dimen.app_icon_size);
        assertEquals(px, info.getDrawable().getIntrinsicHeight());

        // buildIcon returns the drawable itself instead of setting it on a view.
        assertEquals(px, IconifyFactory.buildIcon(context, MaterialIcons.md_add, android.R.color.black,
                android.R.dimen.app_icon_size).getIntrinsicWidth());
    }
}
