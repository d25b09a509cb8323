/*
 * Drives a forgot-password form whose layout and e-mail field a subclass supplies.
 * actionForgotPassword checks the input and sends a reset request through passportApi, with the
 * fragment itself as the callback. The two listener methods then hide the loading state and
 * publish the result as a PassportEvent. The nested Arguments builder packs the layout and view
 * resource ids into a Bundle for the fragment.
 */
package com.pelvivio.passport.fragments;

import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.pelvivio.passport.ActivePassportApi;
import com.pelvivio.passport.R;
import com.pelvivio.passport.event.PassportEvent;
import com.android.volley.VolleyError;

public abstract class AbsForgotPwdFragment extends AbsPassportFragment implements ActivePassportApi.ForgotPasswordListener {

    private static final String LOGTAG = "AbsForgotPwdFragment";

    public static final String TAG = "AbsForgotPwdFragment";

    protected static final int DEFAULT_LAYOUT_ID = R.layout.fgetpwd_layout;
    protected static final int DEFAULT_EMAIL_ID = R.id.fgetpwd_email_edtxt;
    protected static final int DEFAULT_RESET_PWD_BTN_ID = R.id.resetPwd_button;

    protected static final String BUNDLE_EMAIL_EDIT_ID = "email_edit_text_res_id";
    protected static final String BUNDLE_RESET_PWD_BUTTON_ID = "forgot_and_reset_pwd_button_res_id";

    /**
     * Must be set by the subclass before actionForgotPassword runs, or that method throws a
     * RuntimeException.
     */
    protected EditText mEmailEditText;

    /**
     * Validates the form and requests a password reset for the entered e-mail.
     */
    protected void actionForgotPassword() {
        Log.d(LOGTAG, LOGTAG + " actionForgotPassword");

        if (mEmailEditText == null) {
            throw new RuntimeException("Null Email EditText in current layoutId");
        }

        // Closed before validation, so the keyboard is dismissed whether or not the request is
        // sent.
        closeKeyboard();

        if (!isFormValidate()) {
            return;
        }

        // Loading stays visible until one of the listener callbacks hides it.
        showLoading(getString(R.string.fgtpwd_button_txt));
        String email = mEmailEditText.getText().toString();

        // Because the fragment is passed as the listener, the result comes back in
        // onPasswordForgotten or onForgotPasswordFailed.
        passportApi.resetPassword(email, this);
    }

    @Override
    protected void closeKeyboard() {
        closeKeyboard(mEmailEditText);
    }

    public static class Arguments extends AbsPassportFragment.Arguments {

        private int emailEditTextId;
        private int resetPwdButtonId;

        public Arguments(int layoutId) {
            super(layoutId);
        }

        public Arguments addEmailEditText(int emailEditTextId) {
            this.emailEditTextId = emailEditTextId;

            return this;
        }

        public Arguments addResetPwdButton(int resetPwdButtonId) {
            this.resetPwdButtonId = resetPwdButtonId;

            return this;
        }

        @Override
        public Bundle get() {
            Bundle b = new Bundle();

            // An inherited layoutId of -1 selects DEFAULT_LAYOUT_ID. Any other value, including 0,
            // is stored unchanged.
            if (-1 == layoutId) {
                b.putInt("bundle_layout_id", DEFAULT_LAYOUT_ID);
            } else {
                b.putInt("bundle_layout_id", layoutId);
            }

            // Ids never set through the add methods are stored as 0.
            b.putInt(BUNDLE_EMAIL_EDIT_ID, emailEditTextId);
            b.putInt(BUNDLE_RESET_PWD_BUTTON_ID, resetPwdButtonId);

            return b;
        }
    }

    /**
     * Override {@link ActivePassportApi.ForgotPasswordListener}
     */
    @Override
    public void onPasswordForgotten() {
        Log.d(LOGTAG, LOGTAG + " onPasswordForgotten");
        hideLoading();

        // Success is published with a null error, while the failure path passes the VolleyError
        // itself.
        publishEvent(PassportEvent.ForgotPasswordEvent(null));
    }

    @Override
    public void onForgotPasswordFailed(VolleyError error) {
        Log.e(LOGTAG, "ForgetPasswordException", error);
        hideLoading();

        String msg = getErrorMessage(error);

        // The dialog shows the message derived from the error before the failure event is
        // published.
        showErrorDialog(getContext(), msg);
        publishEvent(PassportEvent.ForgotPasswordEvent(error));
    }
}
