/*
 * Builds the passport sign-in screens: a sign-in fragment chosen by a role's title resource, and a
 * UiBinding that bundles argument objects for the sign-in, join and forgot-password screens. Each
 * argument builder pairs a layout with the view ids inside it. A layout id of 0 selects that
 * screen's default layout, so createUiBinding() with no arguments yields defaults for all three
 * screens.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import androidx.fragment.app.Fragment;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.ParticipantSignInFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.SpectatorSignInFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.RolesPlayPanel;
import com.pelvivio.passport.ActivePassport;
import com.pelvivio.passport.fragments.AbsForgotPwdFragment;
import com.pelvivio.passport.fragments.AbsJoinFragment;
import com.pelvivio.passport.fragments.AbsSignInFragment;

public class AccountManager {


  public static Fragment createSignInFragment(final RolesPlayPanel.RoleUiInfo roleUiInfo) {
    // A bare Fragment is the fallback for a null role or an unmatched title, so callers always get
    // a non-null fragment.
    Fragment fragment = new Fragment();
    if (roleUiInfo == null) {
      return fragment;
    }

    // Dispatch is on the role's title string resource. A role whose title is neither participant
    // nor spectator falls to default and keeps the bare fragment.
    switch (roleUiInfo.getRoleTitleRes()) {
      // Participant
      case R.string.participant:
        fragment = ParticipantSignInFragment.newInstance(roleUiInfo.getRoleLayoutRes());
        break;
      // Spectator
      case R.string.spectator:
        fragment = SpectatorSignInFragment.newInstance(roleUiInfo.getRoleLayoutRes());
        break;
      default:
    }

    return fragment;
  }

  public static ActivePassport.UiBinding createUiBinding() {
    return createUiBinding(0, 0, 0);
  }

  public static ActivePassport.UiBinding createUiBinding(final int signInLayoutId,
                                                         final int joinLayoutId,
                                                         final int forgotPasswordLayoutId) {

    // Each id is resolved on its own, e.g. (0, customJoin, 0) gives the default sign-in and
    // forgot-password layouts with the custom join layout.
    AbsSignInFragment.Arguments signInArgs = getCustomSignInArguments(signInLayoutId);
    AbsJoinFragment.Arguments joinArgs = getCustomJoinArguments(joinLayoutId);
    AbsForgotPwdFragment.Arguments forgotPasswordArgs = getCustomForgotPwdArguments(forgotPasswordLayoutId);
    // The fourth UiBinding argument is always passed as null here.
    return new ActivePassport.UiBinding(signInArgs, joinArgs, forgotPasswordArgs, null);
  }

  private static AbsSignInFragment.Arguments getCustomSignInArguments(final int signInLayoutId) {
    // The view ids added below are looked up in whichever layout is used, so a custom layout must
    // contain the same ids.
    int layoutId = signInLayoutId != 0 ? signInLayoutId : R.layout.fragment_sign_in;
    return new AbsSignInFragment.Arguments(layoutId)
      .addEmailEditText(R.id.signin_email)
      .addPasswordEditText(R.id.signin_password)
      .addSignInButton(R.id.signin_submit)
      .addSignInWithFbButton(R.id.signin_facebook_login)
      .addForgotPwdButton(R.id.signin_forgot);

  }

  public static AbsJoinFragment.Arguments getCustomJoinArguments(final int layoutId) {
    // Same 0-means-default rule as the sign-in arguments; a custom join layout must define all
    // seven ids below.
    int joinLayoutId = layoutId != 0 ? layoutId : R.layout.fragment_join;
    return new AbsJoinFragment.Arguments(joinLayoutId)
      .addEmailEditText(R.id.sign_up_edit_email)
      .addFirstNameEditText(R.id.sign_up_edit_first_name)
      .addLastNameEditText(R.id.sign_up_edit_last_name)
      .addDobEditText(R.id.sign_up_edit_date_of_birth)
      .addPasswordEditText(R.id.sign_up_edit_password)
      .addConfirmPasswordEditText(R.id.sign_up_edit_confirm_password)
      .addJoinButton(R.id.sign_up_edit_join_now);
  }

  public static AbsForgotPwdFragment.Arguments getCustomForgotPwdArguments(final int layoutId) {
    // Same 0-means-default rule; a custom layout must define both the email field and the reset
    // button ids.
    int forgotPwdLayoutId = layoutId != 0 ? layoutId : R.layout.fragment_forgot_password;
    return new AbsForgotPwdFragment.Arguments(forgotPwdLayoutId)
      .addEmailEditText(R.id.forgot_email)
      .addResetPwdButton(R.id.forgot_submit);
  }

}
