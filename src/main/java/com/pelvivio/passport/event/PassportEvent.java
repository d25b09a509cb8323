/*
 * Carries the outcome of a passport job: its Type, the session on success and the VolleyError on
 * failure. The static factories, named after the subclasses they return, are how code outside the
 * package builds events, because the subclass constructors are package-private. SignUp,
 * ForgotPassword and Logout events fix their own Type, while SignInEvent takes one, so callers can
 * pass SignIn, FbSignIn or FbSignUp.
 */
package com.pelvivio.passport.event;

import com.pelvivio.passport.data.PassportSession;
import com.android.volley.VolleyError;

/**
 * What a passport screen or request finished with, published to the host; an error means it
 * failed.
 */
public class PassportEvent {

    public enum Type {
        SignIn,
        FbSignIn,
        FbSignUp,
        SignUp,
        ForgotPassword,
        Logout
    }

    private final Type mType;
    private final PassportSession mSession;
    private final VolleyError mError;

    protected PassportEvent(Type type, PassportSession session, VolleyError error) {
        mType = type;
        mSession = session;
        mError = error;
    }

    public Type getType() {
        return mType;
    }

    public PassportSession getSession() {
        return mSession;
    }

    public VolleyError getError() {
        return mError;
    }

    /**
     * The error alone decides success, and the session may be null even without an error, as it
     * always is for forgot password and logout.
     */
    public boolean hasError() {
        return mError != null;
    }

    public static SignInEvent SignInEvent(Type type, PassportSession session, VolleyError error) {
        return new SignInEvent(type, session, error);
    }

    public static SignUpEvent SignUpEvent(PassportSession session, VolleyError error) {
        return new SignUpEvent(session, error);
    }

    public static ForgotPasswordEvent ForgotPasswordEvent(VolleyError error) {
        return new ForgotPasswordEvent(error);
    }

    public static LogoutEvent LogoutEvent(VolleyError error) {
        return new LogoutEvent(error);
    }

    public static class SignInEvent extends PassportEvent {
        SignInEvent(Type type, PassportSession session, VolleyError error) {
            super(type, session, error);
        }
    }

    public static class SignUpEvent extends PassportEvent {
        SignUpEvent(PassportSession session, VolleyError error) {
            super(Type.SignUp, session, error);
        }
    }

    public static class ForgotPasswordEvent extends PassportEvent {
        ForgotPasswordEvent(VolleyError error) {
            // No session is carried, because a password reset or a logout yields none.
            super(Type.ForgotPassword, null, error);
        }
    }

    public static class LogoutEvent extends PassportEvent {
        LogoutEvent(VolleyError error) {
            super(Type.Logout, null, error);
        }
    }

    @Override
    public String toString() {
        // The session is left out, so logging an event does not print session data.
        return getClass().getSimpleName() + "{type=" + mType + ", error=" + mError + "}";
    }
}
