/*
 * A preference row for one language code. It draws itself as selected (theme background,
 * font-colored title) or unselected (transparent background, black title). A click styles it as
 * selected, registers it with its LanguagePreferenceFragment, then asks that fragment to change
 * language; setSelected alone registers without changing. Theme and font colors are read from
 * Configuration only in the language-code constructor, so the other constructors leave both at 0.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.pelvivio.endurance.spectatorapp.model.Configuration;
import com.pelvivio.endurance.spectatorapp.utils.StringUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.LanguagePreferenceFragment;

public class LanguagePreference extends Preference {

    /**
     * Painted on the whole row view in onBindView. Its setter calls notifyChanged so the row is
     * bound again and repainted.
     */
    private int mBgColor = Color.TRANSPARENT;

    private int mTitleColor = Color.BLACK;

    private int mThemeColor;
    private int mFontColor;

    private String mLanguageCode;

    private Fragment mFragment;

    public LanguagePreference(Context context) {
        super(context);
    }

    public LanguagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LanguagePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LanguagePreference(Context context, String languageCode) {
        super(context);
        mLanguageCode = languageCode;
        mThemeColor = Configuration.getThemeColor(context);
        mFontColor = Configuration.getFontColor(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        view.setBackgroundColor(mBgColor);
    }

    @Override
    protected void onClick() {
        super.onClick();
        select();
    }

    /**
     * The equality check skips notifyChanged, and the rebind it triggers, when the color is
     * unchanged.
     */
    private void setBackgoundColor(int color) {
        if (mBgColor != color) {
            mBgColor = color;
            notifyChanged();
        }
    }

    private void setTitleColor(int color) {
        if (mTitleColor != color) {
            mTitleColor = color;
            // Recolors by replacing the title with StringUtils.highlight of the current title and
            // the new color.
            setTitle(StringUtils.highlight(getTitle(), mTitleColor));
        }
    }

    public void setUnselected() {
        setDefaultStyle();
    }

    public void setSelected() {
        setSelectedStyle();
        // The instanceof test is already false for null. Before setFragment is called, only the
        // style changes.
        if (mFragment != null && mFragment instanceof LanguagePreferenceFragment) {
            ((LanguagePreferenceFragment) mFragment).setSelectedPreference(this);
        }
    }

    /**
     * Registration through setSelected happens before changeLanguage is called on the fragment.
     */
    private void select() {
        setSelected();
        if (mFragment != null && mFragment instanceof LanguagePreferenceFragment) {
            ((LanguagePreferenceFragment) mFragment).changeLanguage();
        }
    }

    private void setDefaultStyle() {
        setBackgoundColor(Color.TRANSPARENT);
        setTitleColor(Color.BLACK);
    }

    private void setSelectedStyle() {
        setBackgoundColor(mThemeColor);
        setTitleColor(mFontColor);
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public void setLanguage(String languageCode) {
        mLanguageCode = languageCode;
    }

    public String getLanguage() {
        return mLanguageCode;
    }
}
