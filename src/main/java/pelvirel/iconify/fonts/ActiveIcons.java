/*
 * Maps icon names to glyph characters in the font that ActiveIconsModule registers. key turns each
 * name into the identifier Iconify uses, so ac_icon_shoe becomes "ac-icon-shoe". ac_icon_filter
 * and ac_icon_search produce the same keys as constants in ActivityCloudIcons.
 */
package pelvirel.iconify.fonts;

import com.joanzapata.iconify.Icon;

public enum ActiveIcons implements Icon {

    ac_icon_shoe('\ueab3'),
    ac_icon_road('\ueabc'),
    ac_icon_rank('\ueab7'),
    ac_icon_timer('\uea91'),
    ac_icon_flag('\ueaf8'),
    ac_icon_trash_can('\ue967'),
    ac_icon_arrow_right('\ue923'),
    ac_icon_finish_flag('\ueafa'),
    ac_icon_filter('\ue977'),
    ac_icon_search('\ue987'),
    ac_icon_info_r('\ue95d'),
    ac_icon_info_o('\ue95e'),
    ac_icon_warning('\ue957'),
    ac_icon_reader('\ue9cd'),
    ac_icon_clock('\uea8f'),
    ac_icon_shoe_o('\ueab4'),
    ac_icon_check_o('\ue91d'),
    ac_icon_image('\ue999');

    char character;

    ActiveIcons(char character) {
        this.character = character;
    }

    @Override
    public String key() {
        return name().replace('_', '-');
    }

    @Override
    public char character() {
        return character;
    }

}
