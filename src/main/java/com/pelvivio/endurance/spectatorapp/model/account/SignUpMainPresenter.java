/*
 * Handles the first sign-up screen. On subscribe it listens for join clicks carrying the typed
 * email and for Facebook clicks, and records which route was taken. A join click whose address
 * ActivePassportUtils accepts moves on to signUpWithEmail, which stores the email on the hosting
 * activity's intent and pushes the edit fragment; otherwise a form error is shown. Both
 * subscriptions live in one CompositeSubscription that unsubscribe releases.
 */
package com.pelvivio.endurance.spectatorapp.model.account;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.common.presenter.BaseViewPresenter;
import com.pelvivio.endurance.spectatorapp.model.common.presenter.ViewPresenterHelper;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.SignUpEditFragment;
import com.pelvivio.passport.utils.ActivePassportUtils;
import com.pelvivio.passport.utils.FragmentTransitionsUtils;

import rx.Observer;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class SignUpMainPresenter
    extends BaseViewPresenter<SignUpContract.MainView>
    implements SignUpContract.MainPresenter {

    // Subscriptions
    private CompositeSubscription mSubscription;

    // Data Members
    private String mEmail;
    /**
     * Each join click sets this false and each Facebook click sets it true, so it reflects the
     * latest choice.
     */
    private boolean mIsFacebookSignUp;

    /* Contract APIs */

    @Override
    public void subscribe() {
        mSubscription = new CompositeSubscription();

        SignUpContract.MainView view = getView();

        Subscription request = view.joinNowClicks().subscribe(new Observer<String>() {
            @Override
            public void onNext(String email) {
                // The email is kept even when it fails validation, so getEmail returns the last
                // submitted value either way.
                mEmail = email;
                mIsFacebookSignUp = false;
                if (ActivePassportUtils.isEmail(email)) {
                    signUpWithEmail(email);
                } else {
                    showEmailError();
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        mSubscription.add(request);

        request = view.createWithFacebookClicks().subscribe(new Observer<Void>() {
            @Override
            public void onNext(Void aVoid) {
                mIsFacebookSignUp = true;
                signUpWithFacebook();
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        mSubscription.add(request);
    }

    private void showEmailError() {
        ViewPresenterHelper helper = new ViewPresenterHelper(this);
        Context context = helper.getContext();
        if (context == null) {
            return;
        }

        // Puts the field name in front of the shared invalid-input text from resources.
        String message = "Email " + helper.getString(R.string.dialog_novalid_txt);
        ActivePassportUtils.showFormError(context, message);
    }

    @Override
    public void unsubscribe() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    /* MainPresenter APIs */

    @Override
    public String getEmail() {
        // Null until the first join click.
        return mEmail;
    }

    @Override
    public boolean isFacebookSignUp() {
        return mIsFacebookSignUp;
    }

    @Override
    public void signUpWithEmail(String email) {
        Context context = new ViewPresenterHelper(this).getContext();
        if (context == null) {
            return;
        }

        // The intent write and fragment push need an AppCompatActivity; any other context stops
        // the flow here without feedback.
        if (!(context instanceof AppCompatActivity)) {
            return;
        }

        AppCompatActivity activity = (AppCompatActivity) context;
        Intent intent = activity.getIntent();
        // Writes onto the activity's own intent under the key SignUpEditPresenter.initData reads,
        // so the edit screen can prefill the email.
        intent.putExtra("key_sign_up_email", email);
        FragmentTransitionsUtils.pushFragment(activity,
            R.id.sign_up_fragment,
            new SignUpEditFragment());
    }

    @Override
    public void signUpWithFacebook() {
    }
}
