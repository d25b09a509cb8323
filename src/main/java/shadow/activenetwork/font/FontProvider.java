/*
 * Maps font names to asset files under the fonts folder and loads each Typeface once, caching it
 * by name. Callers chain add calls and then call done, since getFontNames only holds names
 * registered before done ran.
 */
package shadow.activenetwork.font;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts must be in the assets/fonts
 */

public class FontProvider {
    private final Map<String, Typeface> typefaces;
    private final Resources resources;
    /**
     * Keyed by font name, so adding a name again replaces its file; the last add with isDefault
     * true sets the default.
     */
    private final Map<String, String> fontNameToTypefaceFile;
    private final List<String> fontNames;
    private String defaultFontName;

    public FontProvider(Resources resources) {
        this.resources = resources;
        typefaces = new HashMap<>();
        fontNameToTypefaceFile = new HashMap<>();
        fontNames = new ArrayList<>();
    }

    public FontProvider add(String fontName, String typefaceFile) {
        return add(fontName, typefaceFile, false);
    }

    public FontProvider add(String fontName, String typefaceFile, boolean isDefault) {
        fontNameToTypefaceFile.put(fontName, typefaceFile);
        if (isDefault) {
            defaultFontName = fontName;
        }

        return this;
    }

    public void done() {
        // The key order comes from a HashMap, so this list does not keep the order in which fonts
        // were added.
        fontNames.addAll(fontNameToTypefaceFile.keySet());
    }

    public Typeface getTypeface(String fontName) {
        return getTypeface(fontName, false);
    }

    public Typeface getTypeface(String fontName, boolean isBold) {
        // An empty or null name falls back to the system default, bold or plain; isBold is ignored
        // for named fonts.
        if (!TextUtils.isEmpty(fontName)) {
            // Font not cached.. get from assets and cache
            if (typefaces.get(fontName) == null) {
                String typefaceFile = fontNameToTypefaceFile.get(fontName);
                typefaces.put(fontName, Typeface.createFromAsset(resources.getAssets(), "fonts/" + typefaceFile));
            }

            // Return cached font
            return typefaces.get(fontName);
        } else {
            return isBold ? Typeface.create(Typeface.DEFAULT, Typeface.BOLD) : Typeface.DEFAULT;
        }
    }

    public List<String> getFontNames() {
        return fontNames;
    }

    public String getDefaultFontName() {
        return defaultFontName;
    }
}
