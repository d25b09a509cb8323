/*
 * Toolbar-based action bar whose navigation button finishes the hosting activity. After inflation
 * it makes the toolbar the support action bar when the activity is an AppCompatActivity. It then
 * sets the back handler and applies the icon from getNavigationIconify, which subclasses override
 * to change the icon. No setup happens when getToolbar or getActivity returns null.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.joanzapata.iconify.Icon;

public class BackActionBar extends EventBaseActionBar {

  public BackActionBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BackActionBar(Context context) {
    super(context);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    initActionBar();
  }

  /**
   * Init ActionBar buttons and actions
   */
  private void initActionBar() {
    Toolbar toolbar = getToolbar();
    Activity activity = getActivity();
    // Both are needed; returning here also skips the listener and icon setup below.
    if (toolbar == null || activity == null) return;

    // set action bar
    if (activity instanceof AppCompatActivity) {
      AppCompatActivity act = (AppCompatActivity) activity;
      act.setSupportActionBar(toolbar);
      ActionBar actionBar = act.getSupportActionBar();
      if (actionBar != null) {
        // Shows the navigation button on the support action bar; a plain Activity skips this but
        // still gets the click listener and icon.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
      }
    }

    // set back button listener
    toolbar.setNavigationOnClickListener(view -> closeActivity());

    //set back icon iconify
    setNavigationIcon(getNavigationIconify());
  }

  /**
   * Public so callers can swap the icon later; a missing toolbar or a null icon leaves the current
   * icon unchanged.
   */
  public void setNavigationIcon(Icon icon) {
    Toolbar toolbar = getToolbar();
    if (toolbar == null) return;

    Drawable navigationIcon = getNavigationIcon(icon);
    if (navigationIcon == null) return;

    // set navigation icon
    toolbar.setNavigationIcon(navigationIcon);
  }

  private void closeActivity() {
    Activity activity = getActivity();
    // Does nothing when the view is not attached to an activity.
    if (activity == null) return;
    activity.finish();
  }

  protected Icon getNavigationIconify() {
    return ActivityCloudIcons.ac_icon_back;
  }

  /**
   * A null icon maps to a null drawable, which setNavigationIcon treats as keeping the current
   * icon.
   */
  protected Drawable getNavigationIcon(Icon icon) {
    return icon != null ? IconUtils.buildMenuIcon(getContext(), icon) : null;
  }

}
