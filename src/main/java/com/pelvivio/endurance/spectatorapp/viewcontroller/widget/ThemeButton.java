/*
 * Button whose text colour and background tint follow the configured font and theme colours while
 * enabled, and switch to white text on light grey when disabled. The colours are read once at
 * construction, and each setEnabled call reapplies the matching pair.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;

public class ThemeButton extends AppCompatButton {

    private int mThemeColor;
    private int mFontColor;

    public ThemeButton(Context context) {
        this(context, null);
    }

    public ThemeButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonStyle);
    }

    public ThemeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI();
    }

    private void initUI() {
        mFontColor = ConfigurationManager.getFontColor();
        mThemeColor = ConfigurationManager.getThemeColor();

        setButtonColor();
    }

    private void setEnabledColor() {
        setColor(mFontColor, mThemeColor);
    }

    private void setDisabledColor() {
        setColor(Color.WHITE, Color.LTGRAY);
    }

    private void setColor(int fontColor, int backgroundColor) {
        setTextColor(fontColor);
        // Tinting keeps the existing background drawable and only recolours it.
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(backgroundColor));
    }

    private void setButtonColor() {
        if (isEnabled()) {
            setEnabledColor();
        } else {
            setDisabledColor();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The superclass call comes first so isEnabled already reports the new state when
        // setButtonColor reads it.
        super.setEnabled(enabled);
        setButtonColor();
    }
}
