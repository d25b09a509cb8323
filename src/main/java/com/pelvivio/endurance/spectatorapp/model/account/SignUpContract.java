/*
 * Declares the two-screen sign-up contract. A main screen takes an email or a Facebook choice, and
 * an edit screen gathers the full sign-up form. Each view exposes Rx streams of user actions for
 * its presenter to subscribe to, plus operations that drive the same widgets from code.
 */
package com.pelvivio.endurance.spectatorapp.model.account;

import com.pelvivio.endurance.spectatorapp.model.common.presenter.ViewPresenter;
import com.pelvivio.endurance.spectatorapp.model.common.view.PresentableView;
import com.pelvivio.endurance.spectatorapp.viewcontroller.common.IModelView;

import rx.Observable;

public interface SignUpContract {

    interface MainPresenter extends ViewPresenter<MainView> {
        String getEmail();

        boolean isFacebookSignUp();

        void signUpWithEmail(String email);

        void signUpWithFacebook();
    }

    interface MainView extends PresentableView<MainPresenter> {

        // Operations
        void inputEmail(String email);

        void clickJoinNow();

        void clickCreateWithFacebook();

        // Command Queries
        Observable<String> joinNowClicks();

        Observable<Void> createWithFacebookClicks();
    }

    interface EditPresenter extends ViewPresenter<EditView> {
        String getEmail();

        boolean isJoinNowEnabled();

        boolean isInvalidInfo();

        void signUpWithAccount(SignUpInfo info);

        void visitTerms();

        void visitPolicy();
    }

    /**
     * Besides its presenter, the edit view is bound with a String, which its implementation shows
     * as the email.
     */
    interface EditView extends PresentableView<EditPresenter>, IModelView<String> {

        // Operations
        void inputSignUpInfo(SignUpInfo info);

        void checkAcceptPolicy(boolean checked);

        void clickJoinNow();

        void showJoinNowEnabled(boolean enabled);

        // Command Queries
        Observable<Boolean> acceptPolicyChecks();

        /**
         * Each click emits a snapshot of the whole form, not just the email.
         */
        Observable<SignUpInfo> joinNowClicks();

        Observable<Void> termsClicks();

        Observable<Void> policyClicks();
    }
}
