/*
 * Drives account registration. onCreateView binds six input fields (names, email, password twice,
 * birth date) and five buttons whose listeners call the inherited action methods. isFormValidate
 * checks every field, collects all problems into one message and shows them together in a dialog,
 * including an age check on the picked birth date. actionSignIn and actionAutoSignIn move to the
 * sign-in screen: they reuse one already on the stack under its tag, or build a new one from four
 * serialized argument sets. They can also hand over an email and password for an automatic
 * sign-in.
 */
package com.pelvivio.passport.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvivio.passport.ActivePassport;
import com.pelvivio.passport.R;
import com.pelvivio.passport.utils.ActivePassportUtils;

import java.util.Calendar;

/**
 * Registers a new user account.
 */
public class ActiveJoinFragment extends AbsJoinFragment {

  private static final String LOGTAG = ActiveJoinFragment.class.getSimpleName();

  /**
   * A null args still gets an empty Bundle, so getArguments on the returned fragment is non-null.
   */
  public static ActiveJoinFragment newInstance(final Arguments args) {
    ActiveJoinFragment fragment = new ActiveJoinFragment();
    if (args != null) {
      fragment.setArguments(args.get());
    } else {
      fragment.setArguments(new Bundle());
    }
    return fragment;
  }

  public static ActiveJoinFragment newInstance() {
    new ActiveJoinFragment();
    return newInstance(null);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Every view id, the layout included, comes from getResourceId with a bundle key and a
    // DEFAULT_ constant; the layout key is a literal string rather than a constant.
    final int layoutId = getResourceId("bundle_layout_id", DEFAULT_LAYOUT_ID);
    final int signInButtonId = getResourceId(BUNDLE_SIGN_IN_BUTTON_ID, DEFAULT_SIGN_IN_BUTTON_ID);
    final int joinWithFacebookButtonId = getResourceId(BUNDLE_JOIN_WITH_FB_BUTTON_ID,
        DEFAULT_JOIN_WITH_FB_BUTTON_ID);
    final int firstNameId = getResourceId(BUNDLE_JOIN_FIRST_NAME_EDITTEXT_ID, DEFAULT_JOIN_FIRST_NAME_ID);
    final int lastNameId = getResourceId(BUNDLE_JOIN_LAST_NAME_EDITTEXT_ID, DEFAULT_JOIN_LAST_NAME_ID);
    final int emailId = getResourceId(BUNDLE_JOIN_EMAIL_EDITTEXT_ID, DEFAULT_JOIN_EMAIL_ID);
    final int pwdId = getResourceId(BUNDLE_JOIN_PASSWORD_EDITTEXT_ID, DEFAULT_JOIN_PASSWORD_ID);
    final int confirmPwdId = getResourceId(BUNDLE_JOIN_CONFIRM_PASSWORD_EDITTEXT_ID, DEFAULT_JOIN_CONFIRM_PASSWORD_ID);
    final int birthdayId = getResourceId(BUNDLE_JOIN_BIRTHDAY_EDITTEXT_ID, DEFAULT_JOIN_BIRTHDAY_ID);
    final int joinButtonId = getResourceId(BUNDLE_JOIN_BUTTON_ID, DEFAULT_JOIN_BUTTON_ID);
    final int termsOfUseId = getResourceId(BUNDLE_TERMS_OF_USE_BUTTON_ID, DEFAULT_TERMS_OF_USE_BUTTON_ID);
    final int privacyPolicyId = getResourceId(BUNDLE_PRIVACY_POLICY_BUTTON_ID, DEFAULT_PRIVACY_POLICY_BUTTON_ID);

    final View view = inflater.inflate(layoutId, container, false);

    mFirstNameEditText = (EditText) view.findViewById(firstNameId);
    mLastNameEditText = (EditText) view.findViewById(lastNameId);
    mEmailEditText = (EditText) view.findViewById(emailId);
    mPwdEditText = (EditText) view.findViewById(pwdId);
    mPwdConfirmEditText = (EditText) view.findViewById(confirmPwdId);

    // birthday
    mDobEditText = (EditText) view.findViewById(birthdayId);
    // This runs after mDobEditText is assigned, so the picker setup has the birthday field
    // available.
    initDatePickerDialog();

    // Buttons missing from the inflated layout are skipped, because a listener is attached only
    // when findViewById finds the view; any of these five may be left out.
    View btn = findViewById(view, signInButtonId);
    if (btn != null) {
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          actionSignIn();
        }
      });
    }

    btn = findViewById(view, joinWithFacebookButtonId);
    if (btn != null) {
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          actionJoinWithFacebook();
        }
      });
    }

    btn = findViewById(view, joinButtonId);
    if (btn != null) {
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          actionJoinNow();
        }
      });
    }

    btn = findViewById(view, termsOfUseId);
    if (btn != null) {
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          actionOpenTermsOfUse();
        }
      });
    }

    btn = findViewById(view, privacyPolicyId);
    if (btn != null) {
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          actionOpenPrivacyPolicy();
        }
      });
    }

    return view;
  }

  @Override
  protected void actionSignIn() {
    Log.d(LOGTAG, LOGTAG + " actionSignIn");
    // Passing nulls makes needLoadIntoSignIn false, so a plain switch to sign-in carries no
    // credentials.
    actionAutoSignIn(null, null);
  }

  @Override
  protected void actionAutoSignIn(final String email, final String password) {
    Log.d(LOGTAG, LOGTAG + " actionAutoSignIn check auto login: " + email);
    // Credentials are forwarded only when both are non-empty; with just one of them set, the
    // sign-in screen opens without prefilled values.
    boolean needLoadIntoSignIn = !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password);
    final ActiveSignInFragment signInFragment;
    // The lookup by ActiveSignInFragment.TAG finds a sign-in screen pushed earlier under that tag,
    // so going back reuses it instead of stacking a second copy.
    signInFragment = (ActiveSignInFragment) getFragmentManager().findFragmentByTag(ActiveSignInFragment.TAG);
    if (signInFragment != null) {
      // Switch to SignIn Fragment already had added into stack
      Log.d(LOGTAG, LOGTAG + " SignInFragment has stacked, then we just back");
      // The keys email_value and password_value are the ones ActiveSignInFragment.onResume looks
      // up to fill both fields and start sign-in. They are written into the existing fragment's
      // arguments before the switch.
      Bundle args = signInFragment.getArguments();
      if (needLoadIntoSignIn) {
        args.putString("email_value", email);
        args.putString("password_value", password);
      }
      switchToFragmentInStack(signInFragment);
    } else {
      // Need create new instance of SignIn Fragment and add into stack
      ActiveSignInFragment signIn;
      Log.d(LOGTAG, LOGTAG + " SignInFragment hasn't stacked, then we goto");
      // The four argument sets are read back under fixed keys and combined into a UiBinding. A
      // null result from bindWithSignIn takes the branch that builds the fragment without bound
      // arguments.
      final Arguments signUpArgs = (Arguments) getSerializable("sign_up_fragment_arguments");
      final ActiveForgotPwdFragment.Arguments forgotPwdArgs = (ActiveForgotPwdFragment.Arguments) getSerializable("forgot_pwd_fragment_arguments");
      final ActiveSignInFragment.Arguments signInArgs = (ActiveSignInFragment.Arguments) getSerializable("sign_in_fragment_arguments");
      final ActiveResetPwdFragment.Arguments resetPwdArgs = (ActiveResetPwdFragment.Arguments) getSerializable("reset_pwd_fragment_arguments");

      ActivePassport.UiBinding uiBinding = new ActivePassport.UiBinding(signInArgs, signUpArgs, forgotPwdArgs, resetPwdArgs);
      final ActiveSignInFragment.Arguments bindedSignInArguments = uiBinding.bindWithSignIn();
      if (bindedSignInArguments == null) {
        // if ActiveUiBinding is not set then just use create sign in fragment
        signIn = createSignInFragment();
        if (signIn == null) {
          signIn = ActiveSignInFragment.newInstance();
        }
      } else {
        signIn = createSignInFragment(bindedSignInArguments);
        if (signIn == null) {
          signIn = ActiveSignInFragment.newInstance(bindedSignInArguments);
        }
      }

      Bundle args = signIn.getArguments();
      // args is checked here because a fragment from a createSignInFragment override may carry no
      // arguments Bundle, whereas newInstance always sets one.
      if (needLoadIntoSignIn && args != null) {
        args.putString("email_value", email);
        args.putString("password_value", password);
      }
      pushFragment(signIn, ActiveSignInFragment.TAG);
    }
  }

  @Override
  public String getFragmentTag() {
    return TAG;
  }

  @Override
  protected boolean isFormValidate() {
    // getText is called on all six fields with no null check, so each field must exist in the
    // inflated layout before validation runs.
    final String firstName = mFirstNameEditText.getText().toString();
    final String lastName = mLastNameEditText.getText().toString();
    final String email = mEmailEditText.getText().toString();
    final String password = mPwdEditText.getText().toString();
    final String passwordConfirm = mPwdConfirmEditText.getText().toString();
    final String birthday = mDobEditText.getText().toString();

    // Checks do not stop at the first failure. Each one appends a newline-prefixed line, so the
    // dialog lists every problem one per line, starting with a leading newline.
    StringBuilder showMessage = new StringBuilder();
    boolean hasError = false;

    if (TextUtils.isEmpty(firstName)) {
      showMessage.append("\nFirst name "
          + getResources().getString(R.string.dialog_blank_txt));
      hasError = true;
    }
    if (TextUtils.isEmpty(lastName)) {
      showMessage.append("\nLast name "
          + getResources().getString(R.string.dialog_blank_txt));
      hasError = true;
    }

    if (TextUtils.isEmpty(email)) {
      showMessage.append("\nEmail "
          + getResources().getString(R.string.dialog_blank_txt));
      hasError = true;
    } else {
      if (!ActivePassportUtils.isEmail(email)) {
        showMessage.append("\nEmail "
            + getResources().getString(R.string.dialog_novalid_txt));
        hasError = true;
      }
    }

    if (TextUtils.isEmpty(password)) {
      showMessage.append("\nPassword "
          + getResources().getString(R.string.dialog_blank_txt));
      hasError = true;
    }

    if (TextUtils.isEmpty(passwordConfirm)) {
      showMessage.append("\nPassword Confirm "
          + getResources().getString(R.string.dialog_blank_txt));
      hasError = true;
    }
    // This runs whatever the blank checks found. Example: password "abc" and an empty confirm
    // field give both the confirm-blank line and the mismatch line, while two empty fields are
    // equal and give only the two blank lines.
    if (!password.equals(passwordConfirm)) {
      showMessage.append("\nPassword Confirm "
          + getResources().getString(R.string.dialog_pwdnotmatch_txt));
      hasError = true;
    }

    if (TextUtils.isEmpty(birthday)) {
      showMessage.append("\nDate of birth "
          + getResources().getString(R.string.dialog_blank_txt));
      hasError = true;
    } else {
      // check overage: only allow account creation when the age is at least 13
      Calendar phoneCalendar = getCalendarOfSelectedDob();
      // The year difference is reduced by one when this year's birthday has not yet been reached.
      Calendar nowCalendar = Calendar.getInstance();
      // Only year, month and day of month are compared, so the time of day plays no part. Example:
      // a birth date 13 years back, in the same month but one day later than today, starts at
      // yearDiff 13 and the day test drops it to 12. That 12 is then compared against
      // SIGN_UP_AGE_LIMIT.
      int yearDiff = nowCalendar.get(Calendar.YEAR) - phoneCalendar.get(Calendar.YEAR);
      if (nowCalendar.get(Calendar.MONTH) < phoneCalendar.get(Calendar.MONTH)
          || (nowCalendar.get(Calendar.MONTH) == phoneCalendar.get(Calendar.MONTH)
          && nowCalendar.get(Calendar.DAY_OF_MONTH) < phoneCalendar.get(Calendar.DAY_OF_MONTH))) {
        yearDiff--;
      }
      // The comparison is strict, so a user whose computed age equals SIGN_UP_AGE_LIMIT is
      // accepted.
      if (yearDiff < SIGN_UP_AGE_LIMIT) {
        showMessage.append("\nDate of birth "
            + getResources().getString(R.string.signup_overage_txt));
        hasError = true;
      }
    }

    if (hasError) {
      showErrorDialog(getContext(), showMessage.toString());
    }

    return !hasError;
  }

  @Override
  protected ActiveSignInFragment createSignInFragment() {
    // Returning null selects the default newInstance path in actionAutoSignIn; an override
    // returning a fragment replaces that default.
    return null;
  }

  @Override
  protected ActiveSignInFragment createSignInFragment(final ActiveSignInFragment.Arguments args) {
    return null;
  }

}
