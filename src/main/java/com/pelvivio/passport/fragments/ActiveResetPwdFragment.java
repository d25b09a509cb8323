/*
 * Reset-password screen that keeps the forgot-password form and validation unchanged, differing
 * only in the TAG it reports and the type newInstance builds.
 */
package com.pelvivio.passport.fragments;

/**
 * Reset password screen.
 */
public class ActiveResetPwdFragment extends ActiveForgotPwdFragment {

  public final static String TAG = ActiveResetPwdFragment.class.getSimpleName();

  public static ActiveResetPwdFragment newInstance(final Arguments args) {
    ActiveResetPwdFragment fragment = new ActiveResetPwdFragment();
    if (args != null) {
      fragment.setArguments(args.get());
    }
    return fragment;
  }

  @Override
  public String getFragmentTag() {
    return TAG;
  }

}
