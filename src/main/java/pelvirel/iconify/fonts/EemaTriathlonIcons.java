package pelvirel.iconify.fonts;

import com.joanzapata.iconify.Icon;

/**
 * Glyphs of the EEMA triathlon font. The code shows none of them yet, so the enum has no
 * constants and EemaTriathlonModule registers the font with no keys; a glyph used later goes
 * here as a constant with its character.
 */
public enum EemaTriathlonIcons implements Icon {
    ;

    char character;

    EemaTriathlonIcons(char character) {
        this.character = character;
    }

    @Override
    public String key() {
        // Underscores become dashes, so a constant named a_b has the key "a-b".
        return name().replace('_', '-');
    }

    @Override
    public char character() {
        return character;
    }
}
