/*
 * Shows the forgot-password form. onCreateView inflates a layout chosen through getResourceId,
 * keeps the email field in mEmailEditText and wires the reset button to actionForgotPassword.
 * isFormValidate checks that one field and shows any problem in an error dialog before returning.
 */
package com.pelvivio.passport.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvivio.passport.R;
import com.pelvivio.passport.utils.ActivePassportUtils;

/**
 * Forgot password screen.
 */
public class ActiveForgotPwdFragment extends AbsForgotPwdFragment {

  private final static String LOGTAG = ActiveForgotPwdFragment.class.getSimpleName();

  /**
   * With null args no arguments Bundle is set at all, unlike the sign-in and join factories, which
   * fall back to an empty Bundle.
   */
  public static ActiveForgotPwdFragment newInstance(final Arguments args) {
    ActiveForgotPwdFragment fragment = new ActiveForgotPwdFragment();
    if (args != null) {
      fragment.setArguments(args.get());
    }
    return fragment;
  }

  @Override
  public String getFragmentTag() {
    return TAG;
  }

  @Override
  protected boolean isFormValidate() {
    final StringBuilder showMessage = new StringBuilder();
    boolean hasError = false;

    final String email = mEmailEditText.getText().toString();

    // The blank and badly-formed cases exclude each other: a blank field gets only the blank
    // message, and the format check runs only on non-empty text.
    if (TextUtils.isEmpty(email)) {
      showMessage.append("\nEmail " + getResources().getString(R.string.dialog_blank_txt));
      hasError = true;
    } else {
      if (!ActivePassportUtils.isEmail(email)) {
        showMessage.append("\nEmail " + getResources().getString(R.string.dialog_novalid_txt));
        hasError = true;
      }
    }

    if (hasError) {
      showErrorDialog(getContext(), showMessage.toString());
    }

    // The result is true only when no message was added; on false the dialog has already been
    // shown.
    return !hasError;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    final int layoutId = getResourceId("bundle_layout_id", DEFAULT_LAYOUT_ID);
    final int emailEditTextId = getResourceId(BUNDLE_EMAIL_EDIT_ID, DEFAULT_EMAIL_ID);
    final int resetPwdButtonId = getResourceId(BUNDLE_RESET_PWD_BUTTON_ID,
        DEFAULT_RESET_PWD_BTN_ID);

    final View view = inflater.inflate(layoutId, container, false);

    mEmailEditText = (EditText) view.findViewById(emailEditTextId);

    // A missing reset button is tolerated, because the listener is attached only when findViewById
    // returns a view.
    View btn = findViewById(view, resetPwdButtonId);
    if (btn != null) {
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          actionForgotPassword();
        }
      });
    }

    return view;
  }

}
