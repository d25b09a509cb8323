/*
 * Tells Iconify to draw the ActiveIcons glyphs with the font asset at fonts/ACTIVE-Icon.ttf.
 */
package pelvirel.iconify.fonts;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

public class ActiveIconsModule implements IconFontDescriptor {

    @Override
    public String ttfFileName() {
        return "fonts/ACTIVE-Icon.ttf";
    }

    @Override
    public Icon[] characters() {
        return ActiveIcons.values();
    }

}
