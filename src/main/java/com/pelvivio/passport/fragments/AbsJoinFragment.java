/*
 * Drives an account sign-up screen for the passport service. actionJoinNow validates the form and
 * then either fetches the waiver configuration or, if the waiver was already accepted for the same
 * email, calls passportApi.join. Waivers that come back are shown in WaiverActivity, and the
 * result re-enters actionJoinNow through onActivityResult. waiverAccepted and lastSignUpEmail are
 * shared between these steps so that an acceptance only counts for one email. The date of birth is
 * entered through a DatePickerDialog that writes M/d/yyyy text, which getCalendarOfSelectedDob
 * parses back. Arguments packs the layout and view ids into a Bundle under the BUNDLE_* keys.
 */
package com.pelvivio.passport.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.pelvivio.passport.ActivePassportApi;
import com.pelvivio.passport.R;
import com.pelvivio.passport.activity.WaiverActivity;
import com.pelvivio.passport.data.PassportSession;
import com.pelvivio.passport.data.Waiver;
import com.pelvivio.passport.event.PassportEvent;
import com.pelvivio.passport.groups.ConfigurationRequestGroup;
import com.pelvivio.passport.groups.FacebookLoginGroup;
import com.pelvivio.passport.server.PassportError;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Join fragment integrating the Active Passport system.
 */
public abstract class AbsJoinFragment extends AbsPassportFragment implements ActivePassportApi.SignUpListener,
        ActivePassportApi.SignInListener {
    public static final String TAG = "AbsJoinFragment";

    private static final String LOGTAG = AbsJoinFragment.class.getSimpleName();

    /**
     * Keys under which Arguments.get stores view ids; setActionButtonEnabled reads
     * BUNDLE_JOIN_BUTTON_ID back through getResourceId, with DEFAULT_JOIN_BUTTON_ID as the
     * fallback.
     */
    protected final static String BUNDLE_SIGN_IN_BUTTON_ID = "sign_in_button_id";
    protected final static String BUNDLE_JOIN_BUTTON_ID = "join_button_id";
    protected final static String BUNDLE_JOIN_WITH_FB_BUTTON_ID = "join_with_facebook_button_id";

    protected final static String BUNDLE_JOIN_FIRST_NAME_EDITTEXT_ID = "first_name_edittext_id";
    protected final static String BUNDLE_JOIN_LAST_NAME_EDITTEXT_ID = "last_name_edittext_id";
    protected final static String BUNDLE_JOIN_EMAIL_EDITTEXT_ID = "email_address_edittext_id";
    protected final static String BUNDLE_JOIN_PASSWORD_EDITTEXT_ID = "password_edittext_id";
    protected final static String BUNDLE_JOIN_CONFIRM_PASSWORD_EDITTEXT_ID = "confirm_password_edittext_id";
    protected final static String BUNDLE_JOIN_BIRTHDAY_EDITTEXT_ID = "birthday_edittext_id";

    protected final static String BUNDLE_TERMS_OF_USE_BUTTON_ID = "terms_of_use_button_id";
    protected final static String BUNDLE_PRIVACY_POLICY_BUTTON_ID = "privacy_policy_button_id";

    // Layout Resource Id and Action Ids.
    protected final static int DEFAULT_LAYOUT_ID = R.layout.signup_layout;

    protected final static int DEFAULT_SIGN_IN_BUTTON_ID = R.id.signin_txtview_signup;
    protected final static int DEFAULT_JOIN_WITH_FB_BUTTON_ID = R.id.facebook_signup_txtvw;

    protected final static int DEFAULT_JOIN_FIRST_NAME_ID = R.id.firstname_edtxt;
    protected final static int DEFAULT_JOIN_LAST_NAME_ID = R.id.lastname_editxt;
    protected final static int DEFAULT_JOIN_EMAIL_ID = R.id.email_editxt_signup;
    protected final static int DEFAULT_JOIN_PASSWORD_ID = R.id.pwd_editxt_signup;
    protected final static int DEFAULT_JOIN_CONFIRM_PASSWORD_ID = R.id.confirm_pwd_editxt;
    protected final static int DEFAULT_JOIN_BIRTHDAY_ID = R.id.dob_editxt;

    protected final static int DEFAULT_JOIN_BUTTON_ID = R.id.signup_button;

    protected final static int DEFAULT_TERMS_OF_USE_BUTTON_ID = R.id.termsofuse_txtvw;
    protected final static int DEFAULT_PRIVACY_POLICY_BUTTON_ID = R.id.privacy_txtvw;

    protected static final int SIGN_UP_AGE_LIMIT = 13;

    // Views.
    protected EditText mFirstNameEditText;
    protected EditText mLastNameEditText;
    protected EditText mEmailEditText;
    protected EditText mPwdEditText;
    protected EditText mPwdConfirmEditText;
    protected EditText mDobEditText;

    /**
     * After Facebook login succeeds, the loading overlay goes back up with the join label;
     * onSignedIn and processError both call hideLoading.
     */
    private FacebookLoginGroup.FbLoginListener mFbLoginListener = new FacebookLoginGroup.FbLoginListener() {
        @Override
        public void onFbLoginSucceed() {
            showLoading(getString(R.string.text_join_upper));
        }
    };

    /**
     * Becomes true only when WaiverActivity reports acceptance or the configuration holds no
     * waivers. It is reset when the email changes and after a successful sign-up.
     */
    private Boolean waiverAccepted = false;
    /**
     * Email of the latest join attempt; comparing against it decides whether an earlier waiver
     * acceptance still applies.
     */
    private String lastSignUpEmail = null;

    /**
     * Reached from actionJoinNow while waiverAccepted is false. A non-empty list opens
     * WaiverActivity under request code 100. An empty list marks the waiver accepted and calls
     * actionJoinNow again, which now goes straight to join because the email is unchanged.
     */
    private ConfigurationRequestGroup.FetchConfigurationListener mFetchConfigListener = new ConfigurationRequestGroup.FetchConfigurationListener() {
        @Override
        public void onFetchConfigSucceed(ArrayList<Waiver> waivers) {
            hideLoading();
            if (waivers.size() > 0) {
                Intent waiverIntent = new Intent(getContext(), WaiverActivity.class);
                waiverIntent.putParcelableArrayListExtra(WaiverActivity.EXTRA_WAIVERS, waivers);
                startActivityForResult(waiverIntent, 100);
            } else {
                waiverAccepted = true;
                actionJoinNow();
            }
        }

        @Override
        public void onFetchConfigFailed(VolleyError error) {
            // actionJoinNow disabled the button before fetching, so it is re-enabled here. The
            // null context check skips the dialog once the fragment is detached.
            hideLoading();
            setActionButtonEnabled(true);
            if (getContext() != null) {
                String message = getErrorMessage(error);
                showErrorDialog(getContext(), message);
            }
        }
    };

    /**
     * Subclass should override this method to create
     * {@link com.pelvivio.passport.fragments.ActiveSignInFragment} and expose it by {@code public} modification.
     */
    protected abstract ActiveSignInFragment createSignInFragment(AbsSignInFragment.Arguments signInFragArgs);

    /**
     * Subclass should override this method to create
     * {@link com.pelvivio.passport.fragments.ActiveSignInFragment} and expose it by {@code public} modification.
     */
    protected abstract ActiveSignInFragment createSignInFragment();

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On acceptance, actionJoinNow runs again and reaches join, because waiverAccepted is now
        // true and lastSignUpEmail still matches the field.
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the waiver request; RESULT_ACCEPTED means the waiver was accepted
        if (requestCode == 100) {
            if (resultCode == WaiverActivity.RESULT_ACCEPTED) {
                waiverAccepted = true;
                actionJoinNow();
            } else {
                // A declined waiver leaves waiverAccepted false, so the next tap fetches the
                // configuration again and shows the waivers anew.
                setActionButtonEnabled(true);
            }
        } else {
            // Any other request code is handed to passportApi as a Facebook login result.
            if (passportApi != null) {
                passportApi.facebookActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Runs for the join tap and again after each waiver step. The form text is re-read each time,
     * so the email compared below is whatever the field holds at that moment.
     */
    protected void actionJoinNow() {
        Log.d(LOGTAG, LOGTAG + " actionJoinNow");
        if (null == mFirstNameEditText || null == mLastNameEditText || null == mEmailEditText
                || null == mPwdEditText || null == mPwdConfirmEditText || null == mDobEditText) {
            // Fails fast with an exception instead of a later NullPointerException when a subclass
            // layout lacks one of the six fields.
            throw new RuntimeException("Null EditText when sign up in your join layout.");
        }
        closeKeyboard();
        if (isFormValidate()) {
            // The button stays disabled until onSignedUp, onSignUpFailed, a failed configuration
            // fetch or a declined waiver turns it back on, so a second tap cannot start a parallel join.
            setActionButtonEnabled(false);
            showLoading(getString(R.string.text_join_upper));

            String firstName = mFirstNameEditText.getText().toString();
            String lastName = mLastNameEditText.getText().toString();
            String email = mEmailEditText.getText().toString();
            String password = mPwdEditText.getText().toString();
            String birthday = mDobEditText.getText().toString();

            // Example: the first tap with "a@x" finds lastSignUpEmail null, stores "a@x", clears
            // the waiver flag and fetches the configuration. After acceptance the rerun sees "a@x"
            // again and keeps the flag. Editing the field to "b@x" clears the flag and shows the
            // waivers again.
            if (lastSignUpEmail == null || !lastSignUpEmail.equals(email)){
                // User is trying to sign up w/ different email, so reset waiver acception
                lastSignUpEmail = email;
                waiverAccepted = false;
            }

            // passportApi is used without a null check here, so it must already be set when the
            // join button is enabled.
            if (waiverAccepted) passportApi.join(firstName, lastName, email, password, birthday, this);
            else passportApi.fetchConfigurations(getContext(), mFetchConfigListener);
        }
    }

    /**
     * Automatically sign in after sign up successfully.
     *
     * @param email email used to sign in
     * @param pwd   password
     */
    protected abstract void actionAutoSignIn(String email, String pwd);

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSignedUp(PassportSession session) {
        // The button and loading state are restored before the event is published. Auto sign-in
        // then reads the current field text, and the waiver flag is cleared afterwards so a later
        // join asks for waivers again.
        Log.d(LOGTAG, LOGTAG + " onSignedUp " + session);
        setActionButtonEnabled(true);
        hideLoading();
        publishEvent(PassportEvent.SignUpEvent(session, null));
        actionAutoSignIn(mEmailEditText.getText().toString(), mPwdEditText.getText().toString());
        waiverAccepted = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSignUpFailed(VolleyError error) {
        // Re-enables the button that actionJoinNow disabled; processError handles the loading
        // overlay, the dialog and the event.
        Log.e(LOGTAG, "SignUpFailedException", error);
        setActionButtonEnabled(true);
        processError(error, PassportEvent.SignUpEvent(null, error));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSignedIn(PassportEvent.Type eventType, PassportSession session) {
        // The session is stored with the fragment context before the sign-in event is published;
        // the button state is not touched here.
        Log.d(LOGTAG, LOGTAG + " onSignedUp/onSignedIn " + session);
        hideLoading();
        session.storeSession(getContext());
        publishEvent(PassportEvent.SignInEvent(eventType, session, null));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSignInFailed(PassportEvent.Type eventType, VolleyError error) {
        Log.e(LOGTAG, "FacebookJoinFailedException", error);
        processError(error, PassportEvent.SignInEvent(eventType, null, error));
    }

    /**
     * Hides loading in every case. For a Facebook sign-in or sign-up event whose error is a
     * PassportError with code "cancel", nothing is shown and no event is published. For every
     * other error, a dialog appears if the fragment is attached, and the event is published even
     * when it is not.
     */
    private void processError(VolleyError error, PassportEvent event) {
        hideLoading();
        if ((PassportEvent.Type.FbSignIn == event.getType()
                || PassportEvent.Type.FbSignUp == event.getType())
                && event.getError() != null
                && event.getError() instanceof PassportError
                && ((PassportError) event.getError()).getErrorCode().equals("cancel")) {
            // Facebook login cancelled: nothing to report.
        } else {
            if (getContext() != null) {
               String message = getErrorMessage(error);

                showErrorDialog(getContext(), message);
            }
            publishEvent(event);
        }
    }

    /**
     * Neither the form nor the waiver step is checked here; only the keyboard is closed before the
     * Facebook login starts.
     */
    protected void actionJoinWithFacebook() {
        closeKeyboard();
        passportApi.facebookLogin(this, this, mFbLoginListener);
    }

    /**
     * TYPE_NULL stops the soft keyboard from typing into the field, so its text comes only from
     * the picker. Both listeners are needed: on a field without focus, a tap first moves focus and
     * fires the focus listener, while later taps on the already focused field arrive as clicks.
     */
    protected void initDatePickerDialog() {
        mDobEditText.setInputType(InputType.TYPE_NULL);
        mDobEditText.setOnClickListener(new View.OnClickListener() {
            private boolean opened = false;

            @Override
            public void onClick(View v) {
                if (!opened) {
                    showDatePickerDialog();
                }
            }
        });
        mDobEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDatePickerDialog();
                }
            }
        });
    }

    /**
     * The dialog opens on the date already in the field if it parses, otherwise on today's date.
     */
    private void showDatePickerDialog() {
        closeKeyboard();

        Calendar selectedDate = getCalendarOfSelectedDob();
        if (selectedDate == null) {
            selectedDate = Calendar.getInstance();
        }
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, hence the +1. There is no zero padding, so 5
                // March 2000 becomes "3/5/2000", which the MM/dd/yyyy parser still accepts because
                // SimpleDateFormat ignores field width when parsing.
                mDobEditText.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
            }
        }, selectedDate.get(Calendar.YEAR),
                selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }

    /**
     * Returns null for empty or unparsable text; callers must handle that. Locale.US keeps parsing
     * independent of the device locale. The formatter is lenient by default, so "13/40/2000" rolls
     * forward to 9 February 2001 instead of failing.
     */
    protected Calendar getCalendarOfSelectedDob() {
        String dobText = mDobEditText.getText().toString();
        Date selectedDate = null;
        if (!TextUtils.isEmpty(dobText)) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            try {
                selectedDate = sdf.parse(dobText);
            } catch (ParseException e) {
                Log.e(LOGTAG, "ParseException", e);
            }
        }
        Calendar dateCalendar = null;
        if (selectedDate != null) {
            dateCalendar = new GregorianCalendar(Locale.US);
            dateCalendar.setTime(selectedDate);
        }
        return dateCalendar;
    }

    /**
     * The join button is found through the configured id after the base class update. This does
     * nothing when the view is already gone, for example when a network callback arrives after the
     * view was destroyed.
     */
    @Override
    protected void setActionButtonEnabled(boolean enable) {
        super.setActionButtonEnabled(enable);
        if (null == getView()) {
            return;
        }
        int actionButtonId = getResourceId(BUNDLE_JOIN_BUTTON_ID, DEFAULT_JOIN_BUTTON_ID);
        View actionButton = getView().findViewById(actionButtonId);
        if (actionButton != null) {
            actionButton.setEnabled(enable);
        }
    }

    @Override
    protected void closeKeyboard() {
        closeKeyboard(mFirstNameEditText);
        closeKeyboard(mLastNameEditText);
        closeKeyboard(mEmailEditText);
        closeKeyboard(mPwdEditText);
        closeKeyboard(mPwdConfirmEditText);
        closeKeyboard(mDobEditText);
    }

    /**
     * Builder for the fragment arguments; each add method returns this for chaining. Ids that are
     * never set stay 0 and are written as 0 by get.
     */
    public static class Arguments extends AbsPassportFragment.Arguments {
        private AbsSignInFragment.Arguments signInArguments;
        private AbsForgotPwdFragment.Arguments forgotPwdArguments;
        /**
         * Set through addSelf and stored under the sign-up key, alongside the sign-in,
         * forgot-password and reset-password arguments.
         */
        private Arguments joinArguments;
        private AbsForgotPwdFragment.Arguments resetPwdArguments;

        private int signInButtonId;
        private int joinButtonId;
        private int joinWithFbButtonId;

        private int firstNameEditTextId;
        private int lastNameEditTextId;
        private int emailEditTextId;
        private int passwordEditTextId;
        private int confirmPasswordEditTextId;

        private int dobEditTextId;
        private int termsOfUseButtonId;
        private int privacyPolicyButtonId;

        public Arguments(int layoutId) {
            super(layoutId);
        }

        public Arguments addSignInButton(int signInButtonId) {
            this.signInButtonId = signInButtonId;
            return this;
        }

        public Arguments addJoinButton(int joinButtonId) {
            this.joinButtonId = joinButtonId;
            return this;
        }

        public Arguments addJoinWithFbButton(int joinWithFbButtonId) {
            this.joinWithFbButtonId = joinWithFbButtonId;
            return this;
        }

        public Arguments addFirstNameEditText(int firstNameEditTextId) {
            this.firstNameEditTextId = firstNameEditTextId;
            return this;
        }

        public Arguments addLastNameEditText(int lastNameEditTextId) {
            this.lastNameEditTextId = lastNameEditTextId;
            return this;
        }

        public Arguments addEmailEditText(int emailEditTextId) {
            this.emailEditTextId = emailEditTextId;
            return this;
        }

        public Arguments addPasswordEditText(int passwordEditTextId) {
            this.passwordEditTextId = passwordEditTextId;
            return this;
        }

        public Arguments addConfirmPasswordEditText(int confirmPasswordEditTextId) {
            this.confirmPasswordEditTextId = confirmPasswordEditTextId;
            return this;
        }

        public Arguments addDobEditText(int dobEditTextId) {
            this.dobEditTextId = dobEditTextId;
            return this;
        }

        public Arguments addTermsOfUseButton(int termsOfUseButtonId) {
            this.termsOfUseButtonId = termsOfUseButtonId;
            return this;
        }

        public Arguments addPrivacyPolicyButton(int privacyPolicyButtonId) {
            this.privacyPolicyButtonId = privacyPolicyButtonId;
            return this;
        }

        public Arguments addSignInArguments(AbsSignInFragment.Arguments signInArguments) {
            this.signInArguments = signInArguments;
            return this;
        }

        public Arguments addForgotPwdArguments(AbsForgotPwdFragment.Arguments forgotPwdArguments) {
            this.forgotPwdArguments = forgotPwdArguments;
            return this;
        }

        public Arguments addResetPwdArguments(AbsForgotPwdFragment.Arguments resetPwdArguments) {
            this.resetPwdArguments = resetPwdArguments;
            return this;
        }

        public Arguments addSelf(Arguments joinArguments) {
            this.joinArguments = joinArguments;
            return this;
        }

        @Override
        public Bundle get() {
            Bundle bundle = new Bundle();
            // -1 marks "no custom layout" and is replaced by the default signup layout.
            if (-1 == layoutId) {
                bundle.putInt("bundle_layout_id", DEFAULT_LAYOUT_ID);
            } else {
                bundle.putInt("bundle_layout_id", layoutId);
            }
            bundle.putInt(BUNDLE_SIGN_IN_BUTTON_ID, signInButtonId);
            bundle.putInt(BUNDLE_JOIN_WITH_FB_BUTTON_ID, joinWithFbButtonId);
            bundle.putInt(BUNDLE_JOIN_FIRST_NAME_EDITTEXT_ID, firstNameEditTextId);
            bundle.putInt(BUNDLE_JOIN_LAST_NAME_EDITTEXT_ID, lastNameEditTextId);
            bundle.putInt(BUNDLE_JOIN_EMAIL_EDITTEXT_ID, emailEditTextId);
            bundle.putInt(BUNDLE_JOIN_PASSWORD_EDITTEXT_ID, passwordEditTextId);
            bundle.putInt(BUNDLE_JOIN_CONFIRM_PASSWORD_EDITTEXT_ID, confirmPasswordEditTextId);
            bundle.putInt(BUNDLE_JOIN_BIRTHDAY_EDITTEXT_ID, dobEditTextId);
            bundle.putInt(BUNDLE_JOIN_BUTTON_ID, joinButtonId);
            bundle.putInt(BUNDLE_TERMS_OF_USE_BUTTON_ID, termsOfUseButtonId);
            bundle.putInt(BUNDLE_PRIVACY_POLICY_BUTTON_ID, privacyPolicyButtonId);

            // putSerializable only accepts Serializable values, so each nested Arguments type must
            // be Serializable. Null references are stored as null entries.
            bundle.putSerializable("sign_in_fragment_arguments", signInArguments);
            bundle.putSerializable("forgot_pwd_fragment_arguments", forgotPwdArguments);
            bundle.putSerializable("sign_up_fragment_arguments", joinArguments);
            bundle.putSerializable("reset_pwd_fragment_arguments", resetPwdArguments);

            return bundle;
        }
    }
}
