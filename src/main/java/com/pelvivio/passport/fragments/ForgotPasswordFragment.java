package com.pelvivio.passport.fragments;

/**
 * The library's own forgot-password screen as ActivePassport hands it out, on the default layout.
 * It leads to no other screen, so linked changes nothing here.
 */
public class ForgotPasswordFragment extends ActiveForgotPwdFragment {

    /**
     * linked is ignored; the Bundle is always the default forgot-password one.
     */
    public static ForgotPasswordFragment newInstance(boolean linked) {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        fragment.setArguments(new AbsForgotPwdFragment.Arguments(-1).get());
        return fragment;
    }
}
