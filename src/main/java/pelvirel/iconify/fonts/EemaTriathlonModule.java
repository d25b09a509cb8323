/*
 * Tells Iconify to draw the EemaTriathlonIcons glyphs with the font asset at
 * fonts/EEMA---Triathlon.ttf.
 */
package pelvirel.iconify.fonts;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

public class EemaTriathlonModule implements IconFontDescriptor {

    @Override
    public String ttfFileName() {
        return "fonts/EEMA---Triathlon.ttf";
    }

    @Override
    public Icon[] characters() {
        return EemaTriathlonIcons.values();
    }

}
