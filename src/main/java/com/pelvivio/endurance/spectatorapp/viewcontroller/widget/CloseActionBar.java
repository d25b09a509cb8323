/*
 * Same back action bar with only the navigation icon changed: getNavigationIconify returns the
 * remove icon, which BackActionBar applies after inflation, and tapping it still finishes the
 * activity.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.util.AttributeSet;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.joanzapata.iconify.Icon;

public class CloseActionBar extends BackActionBar {

  public CloseActionBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CloseActionBar(Context context) {
    super(context);
  }

  @Override
  protected Icon getNavigationIconify() {
    return ActivityCloudIcons.ac_icon_remove;
  }

}
