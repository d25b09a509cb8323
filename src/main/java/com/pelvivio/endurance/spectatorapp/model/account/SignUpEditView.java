/*
 * Form view for the sign-up edit screen. It inflates its layout, looks up six text fields, the
 * policy checkbox and the join button, and styles the Terms of Use and Privacy Policy phrases of
 * the description with clickable spans. Widget events become Rx streams: checkbox changes and join
 * clicks come straight from RxBinding, while link taps go through one shared PublishSubject that
 * termsClicks and policyClicks each filter by event type. Every field getter and setter tolerates
 * a missing widget, reading it as empty text or unchecked.
 */
package com.pelvivio.endurance.spectatorapp.model.account;

import android.content.Context;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.common.view.BaseProgressView;
import com.pelvivio.endurance.spectatorapp.utils.ColorUtils;
import com.pelvivio.endurance.spectatorapp.utils.StringUtils;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxCompoundButton;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class SignUpEditView
    extends BaseProgressView<SignUpContract.EditPresenter>
    implements SignUpContract.EditView {

    // UI References
    private EditText mEmail;
    private EditText mFirstName;
    private EditText mLastName;
    private EditText mBirthday;
    private EditText mPassword;
    private EditText mConfirmPassword;
    private CheckBox mAcceptPolicy;
    private Button mJoinNow;

    // Data Members
    private final PublishSubject<SignUpEvent> mSubject;

    /* Constructor */

    public SignUpEditView(Context context) {
        this(context, null);
    }

    public SignUpEditView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SignUpEditView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        // The final field is assigned before inflating and initUI, so it exists before any span
        // that pushes into it is created.
        mSubject = PublishSubject.create();
        // Inflating with this as root attaches the layout's views here, which is what lets
        // findViewById below find them.
        LayoutInflater.from(context).inflate(R.layout.sign_up_edit_view, this);

        initUI();
    }

    private void initUI() {
        mEmail = (EditText) findViewById(R.id.sign_up_edit_email);
        mFirstName = (EditText) findViewById(R.id.sign_up_edit_first_name);
        mLastName = (EditText) findViewById(R.id.sign_up_edit_last_name);
        mBirthday = (EditText) findViewById(R.id.sign_up_edit_date_of_birth);
        mPassword = (EditText) findViewById(R.id.sign_up_edit_password);
        mConfirmPassword = (EditText) findViewById(R.id.sign_up_edit_confirm_password);
        mAcceptPolicy = (CheckBox) findViewById(R.id.sign_up_edit_accept_policy);
        mJoinNow = (Button) findViewById(R.id.sign_up_edit_join_now);

        TextView mPolicyDescription = (TextView) findViewById(R.id.sign_up_edit_accept_policy_description);
        initPolicyDescription(mPolicyDescription);
    }

    private void initPolicyDescription(TextView mPolicyDescription) {
        // A layout without the description simply gets no links.
        if (mPolicyDescription == null) {
            return;
        }

        CharSequence text = StringUtils.style(mPolicyDescription.getText(),
            new Pair<>("Terms of Use", new LinkSpan() {
                @Override
                public void onClick(View widget) {
                    mSubject.onNext(SignUpEvent.TERMS_EVENT);
                }
            }), new Pair<>("Privacy Policy", new LinkSpan() {
                @Override
                public void onClick(View widget) {
                    mSubject.onNext(SignUpEvent.POLICY_EVENT);
                }
            }));
        // The styled text replaces the layout text; on tap, its spans push their event into
        // mSubject.
        mPolicyDescription.setText(text);

        // Without LinkMovementMethod the TextView does not dispatch touches to ClickableSpan, so
        // the links would not respond.
        MovementMethod method = LinkMovementMethod.getInstance();
        mPolicyDescription.setMovementMethod(method);
    }

    /* Contract APIs */

    @Override
    public void inputSignUpInfo(SignUpInfo info) {
        // Null info leaves the form untouched; null fields inside info become empty text through
        // the setters.
        if (info == null) {
            return;
        }

        setEmail(info.getEmail());
        setFirstName(info.getFirstName());
        setLastName(info.getLastName());
        setBirthday(info.getBirthday());
        setPassword(info.getPassword());
        setConfirmPassword(info.getConfirmPassword());
        setAcceptPolicyChecked(info.isAcceptPolicy());
    }

    @Override
    public void checkAcceptPolicy(boolean checked) {
        if (mAcceptPolicy != null) {
            mAcceptPolicy.setChecked(checked);
        }
    }

    @Override
    public void clickJoinNow() {
        if (mJoinNow != null) {
            // performClick goes through the listener that joinNowClicks installs, so while
            // subscribed a call here emits a form snapshot just like a tap.
            mJoinNow.performClick();
        }
    }

    /* Base View */

    @Override
    public void onBind(String data) {
        // The bound String is treated as the email and written into the email field.
        setEmail(data);
    }

    /* View APIs */

    @Override
    public void showJoinNowEnabled(boolean enabled) {
        if (mJoinNow == null) {
            return;
        }

        mJoinNow.setEnabled(enabled);
    }

    /* Command Query Objects */

    @Override
    public Observable<Boolean> acceptPolicyChecks() {
        // Each call builds a new stream that emits the current checked state first and then every
        // change.
        return RxCompoundButton.checkedChanges(mAcceptPolicy);
    }

    @Override
    public Observable<SignUpInfo> joinNowClicks() {
        // RxView.clicks installs the button's click listener, so only one subscriber receives
        // clicks at a time.
        return RxView.clicks(mJoinNow)
            .map(new Func1<Void, SignUpInfo>() {
                @Override
                public SignUpInfo call(Void aVoid) {
                    // The form is read when the click happens, so each emission reflects the
                    // fields at that moment.
                    return getInfo();
                }
            });
    }

    @Override
    public Observable<Void> termsClicks() {
        return mSubject.filter(new Func1<SignUpEvent, Boolean>() {
            @Override
            public Boolean call(SignUpEvent signUpEvent) {
                return SignUpEvent.TERMS_EVENT.equals(signUpEvent);
            }
        }).map(new Func1<SignUpEvent, Void>() {
            @Override
            public Void call(SignUpEvent signUpEvent) {
                // Only the occurrence matters, so the event is mapped to a null Void.
                return null;
            }
        });
    }

    @Override
    public Observable<Void> policyClicks() {
        return mSubject.filter(new Func1<SignUpEvent, Boolean>() {
            @Override
            public Boolean call(SignUpEvent signUpEvent) {
                return SignUpEvent.POLICY_EVENT.equals(signUpEvent);
            }
        }).map(new Func1<SignUpEvent, Void>() {
            @Override
            public Void call(SignUpEvent signUpEvent) {
                return null;
            }
        });
    }

    /* Utils */

    private SignUpInfo getInfo() {
        // A fresh SignUpInfo is built on each call, so later edits do not alter a snapshot already
        // emitted.
        return new SignUpInfo(getEmail(),
            getFirstName(),
            getLastName(),
            getBirthday(),
            getPassword(),
            getConfirmPassword(),
            isAcceptPolicyChecked());
    }

    public String getEmail() {
        // Public, unlike the other field getters; returns an empty string when the email field is
        // absent.
        return mEmail == null ? "" : mEmail.getText().toString();
    }

    private String getFirstName() {
        return mFirstName == null ? "" : mFirstName.getText().toString();
    }

    private String getLastName() {
        return mLastName == null ? "" : mLastName.getText().toString();
    }

    private String getBirthday() {
        return mBirthday == null ? "" : mBirthday.getText().toString();
    }

    private String getPassword() {
        return mPassword == null ? "" : mPassword.getText().toString();
    }

    private String getConfirmPassword() {
        return mConfirmPassword == null ? "" : mConfirmPassword.getText().toString();
    }

    public boolean isAcceptPolicyChecked() {
        return mAcceptPolicy != null && mAcceptPolicy.isChecked();
    }

    /**
     * A null email is written as empty text, and a missing field makes this a no-op.
     */
    public void setEmail(String email) {
        if (mEmail == null) {
            return;
        }

        mEmail.setText(email == null ? "" : email);
    }

    private void setFirstName(String firstName) {
        if (mFirstName == null) {
            return;
        }

        mFirstName.setText(firstName == null ? "" : firstName);
    }

    private void setLastName(String lastName) {
        if (mLastName == null) {
            return;
        }

        mLastName.setText(lastName == null ? "" : lastName);
    }

    private void setBirthday(String birthday) {
        if (mBirthday == null) {
            return;
        }

        mBirthday.setText(birthday == null ? "" : birthday);
    }

    private void setPassword(String password) {
        if (mPassword == null) {
            return;
        }

        mPassword.setText(password == null ? "" : password);
    }

    private void setConfirmPassword(String confirmPassword) {
        if (mConfirmPassword == null) {
            return;
        }

        mConfirmPassword.setText(confirmPassword == null ? "" : confirmPassword);
    }

    public void setAcceptPolicyChecked(boolean checked) {
        if (mAcceptPolicy == null) {
            return;
        }

        mAcceptPolicy.setChecked(checked);
    }

    /**
     * Tags pushed through mSubject that tell the two link taps apart.
     */
    private enum SignUpEvent {
        TERMS_EVENT,
        POLICY_EVENT
    }

    /**
     * Base for the two link spans; each subclass supplies only onClick.
     */
    private static abstract class LinkSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            if (ds == null) {
                return;
            }

            // Replaces the default ClickableSpan drawing without calling super, so links take the
            // app's link colour but get no underline.
            ds.setColor(ColorUtils.getColor(R.color.link_color));
        }
    }
}
