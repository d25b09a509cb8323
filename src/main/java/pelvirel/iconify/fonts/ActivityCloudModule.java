/*
 * Tells Iconify to draw the ActivityCloudIcons glyphs with the font asset at
 * fonts/endurance-app.ttf.
 */
package pelvirel.iconify.fonts;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

public class ActivityCloudModule implements IconFontDescriptor {

    @Override
    public String ttfFileName() {
        return "fonts/endurance-app.ttf";
    }

    @Override
    public Icon[] characters() {
        return ActivityCloudIcons.values();
    }

}
