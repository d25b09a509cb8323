/*
 * Holds the app's single login state: the PassportSession, how it was obtained, and whether a
 * forced logout is pending. The singleton is created lazily on the first appSession() call,
 * restoring a cached session and pointing EventConfig's user session at it. A passport or Facebook
 * login stores the session, recomputes the sign-in source and runs a participant check, which
 * loads the user's passports and sets the role to Participant or Spectator. When the check was
 * started by a login, it ends by broadcasting a SignInEvent and starting device login. logout
 * clears the state and broadcasts a LogoutEvent.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import android.content.Context;
import android.util.Log;

import pelvirel.app.event.EventConfig;
import pelvirel.app.event.UserSession;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.services.DeviceLoginService;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.PassportInfo;
import com.pelvivio.endurance.spectatorapp.viewcontroller.rx.RetryObserver;
import com.pelvivio.passport.data.FacebookUser;
import com.pelvivio.passport.data.MobileUser;
import com.pelvivio.passport.data.PassportSession;
import com.pelvivio.passport.event.PassportEvent;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class AppSession {
  private static final String TAG = AppSession.class.getSimpleName();

  public enum SignInSource {
    None, Passport, PassportFb, Facebook
  }

  private PassportSession session;
  private SignInSource signInSource;
  /**
   * Set only when a participant check finally fails with a force-logout error; cleared by every
   * login and by logout.
   */
  private boolean needForceLogout;

  /**
   * One observer is reused for every check. The "whenLogin" attribute, set before each subscribe,
   * tells the callbacks whether to finish a login once the check ends.
   */
  private RetryObserver<List<PassportInfo>> checkParticipantObserver = new RetryObserver<List<PassportInfo>>() {
    @Override
    public void onCompleted() {
      // onLogin fires after onNext has already set the role.
      if ((Boolean) getAttr("whenLogin")) {
        onLogin(EventApp.getApplication());
      }
    }

    @Override
    public void onError(Throwable e) {
      // A retryable error re-runs the check with the same whenLogin flag and records the attempt.
      // Otherwise the retry state is reset before falling back.
      if (canRetry(e)) {
        checkParticipantWhenLogin(EventApp.getApplication(), (Boolean) getAttr("whenLogin"));
        commitRetry();
      } else {
        resetRetry();

        // check if a forced logout is required
        if (isForceLogoutError(e)) {
          // A force-logout error leaves the role unchanged; any other final error falls back to
          // Spectator.
          needForceLogout = true;
        } else {
          RoleManager.login(RoleManager.RoleType.Spectator);
        }
        if ((Boolean) getAttr("whenLogin")) {
          onLogin(EventApp.getApplication());
        }
      }
    }

    @Override
    public void onNext(List<PassportInfo> passportInfoList) {
      // A null list (from an empty login email) or an empty list both mean Spectator.
      if (passportInfoList == null || passportInfoList.isEmpty()) {
        RoleManager.login(RoleManager.RoleType.Spectator);
      } else {
        RoleManager.login(RoleManager.RoleType.Participant);
      }
    }
  };

  public static AppSession appSession() {
    return LazyLoader.SINGLETON;
  }

  private AppSession(final Context context) {
    this.session = PassportSession.getSessionFromCache(context);
    if (this.session != null) {
      assignUserSession(this.session);
    }
    setupSignInSource();
  }

  private interface LazyLoader {
    /**
     * The field is initialised when LazyLoader is first accessed, so the JVM creates the singleton
     * once, on the first appSession() call.
     */
    AppSession SINGLETON = new AppSession(EventApp.getApplication());
  }

  private void setupSignInSource() {
    // Missing or expired session with a Facebook user gives Facebook, and with no Facebook user
    // gives None. A valid session gives PassportFb with a Facebook user, otherwise Passport.
    if (this.session == null || this.session.isAuthExpired()) {
      if (this.session != null && this.session.getFacebookUser() != null) {
        this.signInSource = SignInSource.Facebook;
      } else {
        this.signInSource = SignInSource.None;
      }
    } else {
      if (this.session.getFacebookUser() != null) {
        this.signInSource = SignInSource.PassportFb;
      } else {
        this.signInSource = SignInSource.Passport;
      }
    }
    Log.d(TAG, "SignInSource: " + this.signInSource);
  }

  public boolean isNeedForceLogout() {
    return needForceLogout;
  }

  public void setPassportLogin(final Context cxt, final PassportSession session) {
    this.needForceLogout = false;
    this.session = session;
    // The session is persisted before the user session and sign-in source are derived from it.
    this.session.storeSession(cxt);
    assignUserSession(this.session);
    setupSignInSource();
    checkParticipantWhenLogin(cxt, true);
  }

  public void setFacebookLogin(final Context cxt, final FacebookUser user) {
    this.needForceLogout = false;
    PassportSession session = new PassportSession(user);
    session.storeSession(cxt);
    assignUserSession(session);

    // this.session must be assigned before setupSignInSource, which reads it.
    this.session = session;
    setupSignInSource();
    checkParticipantWhenLogin(cxt, true);
  }

  private void assignUserSession(PassportSession session) {
    String id = getRunnerUserId(session);
    UserSession user = UserSession.createUser(id);
    EventConfig.getDefaultConfig().setUserSession(user);
  }

  /**
   * Precedence: Facebook id first, then the mobile user's numeric id as text (e.g. 42 gives "42"),
   * then the active username.
   */
  private String getRunnerUserId(PassportSession session) {
    String id;
    if (session.getFacebookUser() != null) {
      id = session.getFacebookUser().getId();
    } else if (session.getMobileUser() != null) {
      MobileUser mobileUser = session.getMobileUser();
      Long userId = mobileUser.getUserId();
      id = userId != null ? String.valueOf(userId) : session.getActiveUsername();
    } else {
      id = session.getActiveUsername();
    }
    return id;
  }

  private void onLogin(final Context context) {
    PassportEvent.SignInEvent signInEvent = PassportEvent.SignInEvent(PassportEvent.Type.SignIn, session, null);
    RxBus.send(signInEvent);

    DeviceLoginService.startDeviceLogin(context);
  }

  public void checkParticipant(final Context context) {
    checkParticipantWhenLogin(context, false);
  }

  private void checkParticipantWhenLogin(final Context context, final boolean whenLogin) {
    if (ConfigurationManager.isUseGpsDataEngine()) {
      return;
    }

    // A Facebook-only login without valid passport auth becomes Spectator with no network check.
    if (hasFacebookLogin() && !hasPassportLogin()) {
      RoleManager.login(RoleManager.RoleType.Spectator);
      if (whenLogin) {
        onLogin(context);
      }
      return;
    }

    // With neither login, nothing runs, and a pending login gets no SignInEvent.
    if (hasPassportLogin()) {
      checkParticipantObserver.putAttr("whenLogin", whenLogin);
      ActivePassportManager.loadActivePassports(context)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(checkParticipantObserver);
    }
  }

  public void logout() {
    Log.v("EventConfig", "Logout");

    this.needForceLogout = false;
    this.session = null;
    // Clearing EventConfig's user session undoes what assignUserSession set.
    EventConfig.getDefaultConfig().setUserSession(null);
    this.signInSource = SignInSource.None;
    PassportEvent.LogoutEvent logoutEvent = PassportEvent.LogoutEvent(null);
    RxBus.send(logoutEvent);
  }

  public PassportSession getSession() {
    return this.session;
  }

  public MobileUser getMobileUser() {
    if (session != null) {
      return session.getMobileUser();
    }
    return null;
  }

  public FacebookUser getFacebookUser() {
    if (session != null) {
      return session.getFacebookUser();
    }
    return null;
  }

  public SignInSource getSignInSource() {
    return signInSource;
  }

  public boolean hasPassportLogin() {
    return this.session != null && !this.session.isAuthExpired();
  }

  public boolean hasFacebookLogin() {
    return this.session != null && this.session.getFacebookUser() != null && this.session.getFacebookUser().getId() != null;
  }

  public boolean hasLogin() {
    return hasPassportLogin() || hasFacebookLogin();
  }
}
