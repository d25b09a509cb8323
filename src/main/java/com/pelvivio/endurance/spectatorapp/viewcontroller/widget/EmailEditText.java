/*
 * Text field that shows an email icon at its left, tinted with the field's hint color at the time
 * it is built.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;

public class EmailEditText extends AppCompatEditText {
  public EmailEditText(Context context) {
    this(context, null);
  }

  public EmailEditText(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.editTextStyle);
  }

  public EmailEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    initUI();
  }

  private void initUI() {
    // The icon is tinted once at construction, so a later hint color change does not recolor it;
    // it goes in the left slot with the other three slots empty.
    Drawable drawable = IconUtils.buildMenuIcon(getContext(), ActivityCloudIcons.ac_icon_signin_email, getCurrentHintTextColor());
    setCompoundDrawables(drawable, null, null, null);
  }
}
