/*
 * Logo button whose only difference from LogoButton is the Font Awesome icon returned by
 * getLogoIcon; all three constructors just pass through.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

public class ActiveButton extends LogoButton {

  public ActiveButton(Context context) {
    super(context);
  }

  public ActiveButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ActiveButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected Icon getLogoIcon() {
    return FontAwesomeIcons.fa_facebook_f;
  }

}
