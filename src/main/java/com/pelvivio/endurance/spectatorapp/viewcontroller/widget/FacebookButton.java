/*
 * A logo button whose icon is the Font Awesome "f" glyph, drawn by LogoButton's constructor as a
 * white icon before the text.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

public class FacebookButton extends LogoButton {

    public FacebookButton(Context context) {
        super(context);
    }

    public FacebookButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacebookButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called from the superclass constructor, so it must not depend on fields of this class.
     */
    @Override
    protected Icon getLogoIcon() {
        return FontAwesomeIcons.fa_facebook_f;
    }

}
