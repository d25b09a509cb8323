/*
 * Sign-up entry view holding an email field, a join button and a Facebook button. Its streams pass
 * raw clicks to the presenter, with join clicks carrying the email text read at click time. Its
 * click methods trigger the same listeners from code.
 */
package com.pelvivio.endurance.spectatorapp.model.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.common.view.BasePresentableView;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;
import rx.functions.Func1;

public class SignUpMainView
    extends BasePresentableView<SignUpContract.MainPresenter>
    implements SignUpContract.MainView {

    // UI References
    private EditText mEmail;
    private Button mJoinNow;
    private Button mCreateWithFacebook;

    /* Constructor */

    public SignUpMainView(Context context) {
        this(context, null);
    }

    public SignUpMainView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SignUpMainView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        LayoutInflater.from(context).inflate(R.layout.sign_up_main_view, this);

        initUI();
    }

    private void initUI() {
        mEmail = (EditText) findViewById(R.id.sign_up_main_email);
        mJoinNow = (Button) findViewById(R.id.sign_up_main_join_now);
        mCreateWithFacebook = (Button) findViewById(R.id.sign_up_main_create_With_facebook);
    }

    /* Contract APIs */

    @Override
    public void inputEmail(String email) {
        if (mEmail != null) {
            mEmail.setText(email);
        }
    }

    @Override
    public void clickJoinNow() {
        if (mJoinNow != null) {
            // performClick reaches the listener set by joinNowClicks, so while subscribed this
            // emits the current email just like a real tap.
            mJoinNow.performClick();
        }
    }

    @Override
    public void clickCreateWithFacebook() {
        if (mCreateWithFacebook != null) {
            mCreateWithFacebook.performClick();
        }
    }

    /* Command Query Objects */

    @Override
    public Observable<String> joinNowClicks() {
        // The text is read at each click rather than when the stream is built, so later edits are
        // seen; a missing field yields an empty string.
        return RxView.clicks(mJoinNow)
            .map(new Func1<Void, String>() {
                @Override
                public String call(Void aVoid) {
                    return mEmail == null ? "" : mEmail.getText().toString();
                }
            });
    }

    @Override
    public Observable<Void> createWithFacebookClicks() {
        // Facebook clicks carry no data; only the occurrence is passed on.
        return RxView.clicks(mCreateWithFacebook);
    }
}
