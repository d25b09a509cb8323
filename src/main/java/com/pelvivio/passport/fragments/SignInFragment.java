package com.pelvivio.passport.fragments;

import com.pelvivio.passport.ActivePassport;

/**
 * The library's own sign-in screen as ActivePassport hands it out: the default layouts, linked to
 * the default join, forgot-password and reset-password screens when linked is true.
 */
public class SignInFragment extends ActiveSignInFragment {

    public static SignInFragment newInstance(boolean linked) {
        SignInFragment fragment = new SignInFragment();
        // When linked, the Bundle comes from the binding and carries the other screens' arguments.
        // When unlinked, it carries none of them.
        fragment.setArguments(linked ? defaultBinding().bindWithSignIn().get()
                : new AbsSignInFragment.Arguments(-1).get());
        return fragment;
    }

    /**
     * Package-private so SignUpFragment shares the same defaults. All four use -1 (default
     * layouts); the two forgot-password ones serve forgot and reset.
     */
    static ActivePassport.UiBinding defaultBinding() {
        return new ActivePassport.UiBinding(new AbsSignInFragment.Arguments(-1), new AbsJoinFragment.Arguments(-1),
                new AbsForgotPwdFragment.Arguments(-1), new AbsForgotPwdFragment.Arguments(-1));
    }
}
