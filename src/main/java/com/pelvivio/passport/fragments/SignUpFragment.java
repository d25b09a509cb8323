package com.pelvivio.passport.fragments;

/**
 * The library's own join screen as ActivePassport hands it out: the default layout, linked to the
 * default sign-in and forgot-password screens when linked is true.
 */
public class SignUpFragment extends ActiveJoinFragment {

    public static SignUpFragment newInstance(boolean linked) {
        SignUpFragment fragment = new SignUpFragment();
        // Uses the same default binding as SignInFragment, so join and sign-in link to each other
        // alike.
        fragment.setArguments(linked ? SignInFragment.defaultBinding().bindWithJoin().get()
                : new AbsJoinFragment.Arguments(-1).get());
        return fragment;
    }
}
