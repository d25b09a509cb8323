/*
 * Maps icon names to glyph characters in the font that ActivityCloudModule registers. Iconify
 * looks icons up by key, so ac_icon_home becomes "ac-icon-home". The first group uses plain
 * characters, and the group after the blank line mostly uses private-use code points.
 */
package pelvirel.iconify.fonts;

import com.joanzapata.iconify.Icon;

public enum ActivityCloudIcons implements Icon {

    ac_icon_home('a'),
    ac_icon_add('b'),
    ac_icon_alert_solid('c'),
    ac_icon_alert('d'),
    /**
     * ac_icon_back is mapped to '=' rather than to 'e', the next letter in the sequence.
     */
    ac_icon_back('='),
    ac_icon_detail_solid('f'),
    ac_icon_detail('g'),
    ac_icon_fav_solid('h'),
    ac_icon_fav('i'),
    ac_icon_map_solid('j'),
    ac_icon_map('k'),
    ac_icon_minus('l'),
    ac_icon_people_solid('m'),
    ac_icon_people('n'),
    ac_icon_photo_solid('o'),
    ac_icon_photo('p'),
    ac_icon_search('q'),
    ac_icon_menu('r'),
    ac_icon_comment_solid('s'),
    ac_icon_comment('t'),
    ac_icon_like_solid('u'),
    ac_icon_like('v'),
    ac_icon_next('w'),
    ac_icon_spinner('x'),
    ac_icon_facebook('y'),
    ac_icon_add_friend('z'),
    ac_icon_check('1'),
    ac_icon_register('2'),
    ac_icon_remove('3'),
    ac_icon_trash('4'),
    ac_icon_rotate_r('5'),
    ac_icon_endurance_app_icon_output_edit('6'),
    ac_icon_share_ios('7'),
    ac_icon_download('8'),
    ac_icon_androidShare('9'),
    /**
     * ac_icon_angle_down and ac_icon_ic_back_down both map to '>', so they draw the same glyph.
     */
    ac_icon_angle_down('>'),
    ac_icon_check_solid('*'),
    ac_icon_add_solid('#'),
    ac_icon_menu_ios('@'),
    ac_icon_menu_android('!'),
    ac_icon_check_bold_list('0'),
    ac_icon_add_friend_stroke('&'),
    ac_icon_signin_password('('),
    ac_icon_signin_email(')'),
    ac_icon_menu_user('U'),
    ac_icon_menu_sign('S'),
    ac_icon_menu_setting('['),
    ac_icon_qr_solid('Q'),
    ac_icon_info_solid('N'),
    ac_icon_warning_solid('A'),
    ac_icon_view('B'),
    ac_icon_view_solid('C'),
    ac_icon_alert_bold('D'),
    ac_icon_alert_unread('E'),
    ac_icon_leaderboard('/'),
    ac_icon_leaderboard_solid('?'),
    /**
     * This character is the fullwidth right parenthesis, not the ASCII ')' used by
     * ac_icon_signin_email.
     */
    ac_icon_signin_email2('）'),
    ac_icon_signin_email1('+'),
    ac_icon_ic_register_solid('<'),
    ac_icon_ic_back_down('>'),
    ac_icon_ic_link(';'),
    ac_icon_ic_link_solid(':'),

    ac_icon_camera('\ue904'),
    ac_icon_camera_switch('\ue905'),
    ac_icon_filter('\ue906'),
    ac_icon_go('\ue909'),
    /**
     * ac_icon_cross reuses '3' from ac_icon_remove, ac_icon_right_arrow reuses 'w' from
     * ac_icon_next, and ac_icon_people_group reuses 'z' from ac_icon_add_friend.
     */
    ac_icon_cross('3'),
    ac_icon_right_arrow('w'),
    ac_icon_directions('\ue908'),
    ac_icon_people_group('z'),
    ac_icon_ar('\ue90a'),
    ac_icon_undo('\ue900'),
    ac_icon_flash_light_auto('\ue901'),
    ac_icon_flash_light_off('\ue902'),
    ac_icon_flash_light('\ue903'),
    ac_icon_running('\ue91f'),
    ac_icon_gps_on('\ue919'),
    ac_icon_gps_off('\ue91a'),
    ac_icon_clock_solid('\ue91c'),
    ac_icon_pace('\ue920');

    char character;

    ActivityCloudIcons(char character) {
        this.character = character;
    }

    @Override
    public String key() {
        // Only underscores are replaced, so the capital letters in ac_icon_androidShare are kept
        // in its key.
        return name().replace('_', '-');
    }

    @Override
    public char character() {
        return character;
    }

}
