/*
 * Sign-in screen. onCreateView binds the email and password fields and up to five buttons, and the
 * keyboard's done action on the password field also triggers sign-in. onResume looks up values
 * under email_value and password_value, the keys ActiveJoinFragment.actionAutoSignIn writes; when
 * both are present it fills the fields and signs in automatically. actionForgotPassword,
 * actionResetPassword and actionJoin each reuse a fragment already on the stack under its TAG, or
 * push a new one built from the serialized argument sets this fragment carries.
 */
package com.pelvivio.passport.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvivio.passport.ActivePassport;
import com.pelvivio.passport.R;
import com.pelvivio.passport.utils.ActivePassportUtils;

/**
 * A fragment providing sign-in functionality.
 */
public class ActiveSignInFragment extends AbsSignInFragment {

  private static final String LOGTAG = ActiveSignInFragment.class.getSimpleName();

  /**
   * Null args become an empty Bundle, so ActiveJoinFragment.actionAutoSignIn can put credentials
   * into getArguments of a fragment made here.
   */
  public static ActiveSignInFragment newInstance(final Arguments args) {
    ActiveSignInFragment fragment = new ActiveSignInFragment();
    if (args != null) {
      fragment.setArguments(args.get());
    } else {
      fragment.setArguments(new Bundle());
    }
    return fragment;
  }

  public static ActiveSignInFragment newInstance() {
    return newInstance(null);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    final int layoutId = getResourceId("bundle_layout_id", DEFAULT_LAYOUT_ID);
    final int emailEditTextId = getResourceId(BUNDLE_EMAIL_EDIT_ID, DEFAULT_EMAIL_ID);
    final int pwdEditTextId = getResourceId(BUNDLE_PWD_EDIT_ID, DEFAULT_PWD_ID);
    final int signInButtonId = getResourceId(BUNDLE_SIGN_IN_BUTTON_ID, DEFAULT_SIGN_IN_BTN_ID);
    final int facebookSignInButtonId = getResourceId(BUNDLE_FB_SIGN_IN_BUTTON_ID,
        DEFAULT_FB_SIGN_IN_BTN_ID);
    final int forgotPwdButtonId = getResourceId(BUNDLE_FORGOT_PWD_BUTTON_ID, DEFAULT_FORGOT_PWD_BTN_ID);
    final int joinButtonId = getResourceId(BUNDLE_JOIN_BUTTON_ID, DEFAULT_JOIN_BTN_ID);
    // The privacy-policy id defaults to -1 rather than a layout constant. The check below looks up
    // and wires that button only for a positive id, so without the bundle key no button is
    // searched for.
    final int privacyPolicyId = getResourceId(BUNDLE_PRIVACY_POLICY_ID, -1);

    final View view = inflater.inflate(layoutId, container, false);
    mEmailEditText = (EditText) findViewById(view, emailEditTextId);
    mPwdEditText = (EditText) findViewById(view, pwdEditTextId);
    // inputEnterListener is a field initializer, so it already exists when onCreateView runs; the
    // keyboard's done action on the password field then signs in like the button.
    mPwdEditText.setOnEditorActionListener(inputEnterListener);

    View btn = findViewById(view, signInButtonId);
    if (btn != null) {
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          actionSignIn();
        }
      });
    }

    btn = findViewById(view, facebookSignInButtonId);
    if (btn != null) {
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          actionFacebookSignIn();
        }
      });
    }

    btn = findViewById(view, forgotPwdButtonId);
    if (btn != null) {
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          actionForgotPassword();
        }
      });
    }

    btn = findViewById(view, joinButtonId);
    if (btn != null) {
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          actionJoin();
        }
      });
    }

    if (privacyPolicyId > 0) {
      btn = findViewById(view, privacyPolicyId);
      if (btn != null) {
        btn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            actionOpenPrivacyPolicy();
          }
        });
      }
    }

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    
    final String email = getResourceStr("email_value");
    final String password = getResourceStr("password_value");
    Log.d(LOGTAG, LOGTAG + " onResume check auto login: " + email);
    // Auto sign-in needs both values to be non-empty; one alone leaves the form untouched.
    boolean needAutoLogin = !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password);
    
    if (needAutoLogin) {      
      // Filling the fields and calling actionSignIn are posted to mHandler rather than run inside
      // onResume. They run afterwards in the order email, password, then sign-in.
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          mEmailEditText.setText(email);
          mPwdEditText.setText(password);
          
          actionSignIn();
        }
      });
    }
  }

  protected TextView.OnEditorActionListener inputEnterListener = new TextView.OnEditorActionListener() {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      boolean handled = false;
      // Only the done action is consumed, after the keyboard is closed. Any other action returns
      // false, so the text view keeps its default handling.
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        closeKeyboard(v);
        actionSignIn();
        handled = true;
      }
      return handled;
    }
  };

  @Override
  public String getFragmentTag() {
    return TAG;
  }

  @Override
  protected boolean isFormValidate() {
    String email = mEmailEditText.getText().toString();
    String password = mPwdEditText.getText().toString();

    StringBuilder showMessage = new StringBuilder();
    boolean hasError = false;

    // A blank email or password yields one combined message, and the format is checked only when
    // both are filled, so at most one line is added here.
    if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
      showMessage.append("\n"
          + getResources().getString(R.string.dialog_missing_username_password));
      hasError = true;
    } else {
      if (!ActivePassportUtils.isEmail(email)) {
        showMessage.append("\nEmail "
            + getResources().getString(R.string.dialog_novalid_txt));
        hasError = true;
      }
    }
    if (hasError) {
      showErrorDialog(getContext(), showMessage.toString());
    }

    return !hasError;
  }

  @Override
  protected void actionForgotPassword() {
    Log.d(LOGTAG, LOGTAG + " actionForgotPassword");
    AbsForgotPwdFragment forgotPwdFrg;
    // The cast to AbsForgotPwdFragment fits the screen found by tag; an existing one is brought
    // back instead of a duplicate being pushed.
    forgotPwdFrg = (AbsForgotPwdFragment) getFragmentManager().findFragmentByTag(
        ActiveForgotPwdFragment.TAG);
    if (forgotPwdFrg != null) {
      switchToFragmentInStack(forgotPwdFrg);
    } else {
      // Only the forgot-password argument set is passed on; if getSerializable yields null,
      // newInstance leaves the new screen without an arguments Bundle.
      final ActiveForgotPwdFragment.Arguments forgotPwdArgs = (ActiveForgotPwdFragment.Arguments) getSerializable("forgot_pwd_fragment_arguments");
      forgotPwdFrg = ActiveForgotPwdFragment.newInstance(forgotPwdArgs);
      pushFragment(forgotPwdFrg, ActiveForgotPwdFragment.TAG);
    }
  }

  @Override
  protected void actionResetPassword() {
    Log.d(LOGTAG, LOGTAG + " actionForgotPassword");
    AbsForgotPwdFragment resetPwdFrg;
    resetPwdFrg = (AbsForgotPwdFragment) getFragmentManager().findFragmentByTag(
        ActiveResetPwdFragment.TAG);
    if (resetPwdFrg != null) {
      switchToFragmentInStack(resetPwdFrg);
    } else {
      // This mirrors actionForgotPassword, using the reset-password tag and argument key.
      final ActiveResetPwdFragment.Arguments resetPwdArgs = (ActiveResetPwdFragment.Arguments) getSerializable("reset_pwd_fragment_arguments");
      resetPwdFrg = ActiveResetPwdFragment.newInstance(resetPwdArgs);
      pushFragment(resetPwdFrg, ActiveResetPwdFragment.TAG);
    }
  }

  @Override
  protected void actionJoin() {
    Log.d(LOGTAG, LOGTAG + " actionJoin");
    // The keyboard is closed before switching screens, which the two password actions do not do.
    closeKeyboard();
    
    ActiveJoinFragment signUpFrg;
    signUpFrg = (ActiveJoinFragment) getFragmentManager().findFragmentByTag(ActiveJoinFragment.TAG);
    if (signUpFrg != null) {
      switchToFragmentInStack(signUpFrg);
    } else {
      // The same four keys and UiBinding construction appear in
      // ActiveJoinFragment.actionAutoSignIn, which builds the sign-in screen the mirror way.
      final AbsJoinFragment.Arguments signUpArgs = (AbsJoinFragment.Arguments) getSerializable("sign_up_fragment_arguments");
      final ActiveForgotPwdFragment.Arguments forgotPwdArgs = (ActiveForgotPwdFragment.Arguments) getSerializable("forgot_pwd_fragment_arguments");
      final ActiveSignInFragment.Arguments signInArgs = (ActiveSignInFragment.Arguments) getSerializable("sign_in_fragment_arguments");
      final ActiveResetPwdFragment.Arguments resetPwdArgs = (ActiveResetPwdFragment.Arguments) getSerializable("reset_pwd_fragment_arguments");

      ActivePassport.UiBinding uiBinding = new ActivePassport.UiBinding(signInArgs, signUpArgs, forgotPwdArgs, resetPwdArgs);
      final ActiveJoinFragment.Arguments bindedJoinArguments = uiBinding.bindWithJoin(); 
      // A null binding result falls back to createJoinFragment(), and a null from that falls back
      // to ActiveJoinFragment.newInstance().
      if (bindedJoinArguments == null) {
        // if ActiveUiBinding is not set then just use create join fragment
        signUpFrg = createJoinFragment();
        if (signUpFrg == null) {
          signUpFrg = ActiveJoinFragment.newInstance();
        }
      } else {
        signUpFrg = createJoinFragment(bindedJoinArguments);
        if (signUpFrg == null) {
          signUpFrg = ActiveJoinFragment.newInstance(bindedJoinArguments);
        }
      }
      
      pushFragment(signUpFrg, ActiveJoinFragment.TAG);
    }
  }

  @Override
  protected ActiveJoinFragment createJoinFragment() {
    return null;
  }

  @Override
  protected ActiveJoinFragment createJoinFragment(final ActiveJoinFragment.Arguments args) {
    return null;
  }

}
