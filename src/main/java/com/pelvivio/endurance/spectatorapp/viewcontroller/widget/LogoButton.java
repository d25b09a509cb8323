/*
 * A base button that puts a white icon before its text. Subclasses supply the icon through
 * getLogoIcon, which is read once during construction. The one- and two-argument constructors
 * chain to the three-argument one, with the appcompat buttonStyle attribute as the default style.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.joanzapata.iconify.Icon;

abstract class LogoButton extends AppCompatButton {

    public LogoButton(Context context) {
        this(context, null);
    }

    public LogoButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonStyle);
    }

    public LogoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // initUI runs inside the constructor, so getLogoIcon is called before any subclass field
        // initialisers run.
        initUI();
    }

    private void initUI() {
        Icon logoIcon = getLogoIcon();
        // A null icon leaves the button with no start drawable.
        if (logoIcon == null) {
            return;
        }
        setCompoundDrawables(IconUtils.buildTextIcon(logoIcon, Color.WHITE), null, null, null);
    }

    protected abstract Icon getLogoIcon();
}
