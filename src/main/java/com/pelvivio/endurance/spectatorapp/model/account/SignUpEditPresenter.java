/*
 * Drives the full sign-up form. On subscribe it seeds the email, taken from its own data or from
 * the hosting intent, then listens to the view's policy checkbox, join button and two link
 * streams. Checkbox changes toggle the join button. Each join click replaces the held SignUpInfo
 * with the form snapshot and recomputes the invalid flag before calling signUpWithAccount. All
 * four subscriptions share one CompositeSubscription, so unsubscribe releases them together.
 */
package com.pelvivio.endurance.spectatorapp.model.account;

import android.content.Intent;

import com.pelvivio.endurance.spectatorapp.model.common.presenter.BaseModelViewPresenter;
import com.pelvivio.endurance.spectatorapp.model.common.presenter.ViewPresenterHelper;

import rx.Observer;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class SignUpEditPresenter
    extends BaseModelViewPresenter<String, SignUpContract.EditView>
    implements SignUpContract.EditPresenter {

    // Subscriptions
    private CompositeSubscription mSubscription;

    // Data Members
    private SignUpInfo mInfo;
    /**
     * Mirrors the last policy checkbox state reported by the view, and is false until the first
     * emission.
     */
    private boolean mIsJoinNowEnabled;
    /**
     * True when the last join click carried null or info that reports itself invalid; it is
     * refreshed only on join clicks.
     */
    private boolean mIsInvalidInfo;

    /* Constructor */

    public SignUpEditPresenter() {
    }

    public SignUpEditPresenter(String email) {
        setData(email);
    }

    /* Contract APIs */

    @Override
    public void subscribe() {
        // Seeds the email only when no data is set yet, so a presenter built with an email keeps
        // it.
        initData();

        // A new container is made on each subscribe, because a CompositeSubscription that has been
        // unsubscribed immediately unsubscribes anything added to it later.
        mSubscription = new CompositeSubscription();

        final SignUpContract.EditView view = getView();

        Subscription request = view.acceptPolicyChecks().subscribe(new Observer<Boolean>() {
            @Override
            public void onNext(Boolean enabled) {
                // RxBinding's checkedChanges emits the current state on subscribe, so the button
                // is synced right away and again on every change.
                mIsJoinNowEnabled = enabled;
                view.showJoinNowEnabled(mIsJoinNowEnabled);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        mSubscription.add(request);

        request = view.joinNowClicks().subscribe(new Observer<SignUpInfo>() {
            @Override
            public void onNext(SignUpInfo info) {
                mInfo = info;
                // The flag is computed before signUpWithAccount, so that call sees this click's
                // result.
                checkInfoInvalid(mInfo);
                signUpWithAccount(mInfo);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        mSubscription.add(request);

        request = view.termsClicks().subscribe(new Observer<Void>() {
            @Override
            public void onNext(Void aVoid) {
                visitTerms();
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        mSubscription.add(request);

        request = view.policyClicks().subscribe(new Observer<Void>() {
            @Override
            public void onNext(Void aVoid) {
                visitPolicy();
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

    @Override
    public void unsubscribe() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    /* EditPresenter APIs */

    @Override
    public void setData(String email) {
        super.setData(email);

        // Keeps a single SignUpInfo. The first call creates it holding only the email; later calls
        // replace just its email and leave the other fields alone.
        if (mInfo == null) {
            mInfo = new SignUpInfo(email);
        } else {
            mInfo.setEmail(email);
        }
    }

    @Override
    public String getEmail() {
        // Returns an empty string when no info or no email is held, for example after
        // setData(null) from an intent that lacks the extra.
        if (mInfo == null) {
            return "";
        }

        String email = mInfo.getEmail();
        return email != null ? email : "";
    }

    @Override
    public boolean isJoinNowEnabled() {
        return mIsJoinNowEnabled;
    }

    @Override
    public boolean isInvalidInfo() {
        return mIsInvalidInfo;
    }

    @Override
    public void signUpWithAccount(SignUpInfo info) {
        isInvalidInfo();
    }

    @Override
    public void visitTerms() {
    }

    @Override
    public void visitPolicy() {
    }

    /* Utils */

    private void initData() {
        String origin = getData();
        if (origin != null) {
            return;
        }

        ViewPresenterHelper helper = new ViewPresenterHelper(this);
        Intent intent = helper.getIntent();
        if (intent == null) {
            return;
        }

        // This is the key SignUpMainPresenter writes before pushing the edit fragment. A missing
        // extra yields null, which setData still stores.
        String email = intent.getStringExtra("key_sign_up_email");

        setData(email);
    }

    private void checkInfoInvalid(SignUpInfo info) {
        mIsInvalidInfo = info == null || info.isInvalidInfo();
    }
}
