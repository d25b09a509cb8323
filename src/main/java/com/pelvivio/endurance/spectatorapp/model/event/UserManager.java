/*
 * Holds app-wide user state in the common shared preferences: two first-run flags and a
 * Gson-serialised User, together with login, logout and role switching. getEventUser reads the
 * stored User only when the GPS data engine is configured, and falls back to a User built from the
 * passport or Facebook account when that record is empty or the engine is off. Role changes go
 * through RoleManager and are announced on RxBus. logout clears the stored user, event roles,
 * Facebook session, track requests and user session before sending LogoutEvent, which loginChanges
 * turns into false.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import pelvirel.app.event.EventConfig;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.event.RoleManager.RoleType;
import com.pelvivio.endurance.spectatorapp.model.event.data.User;
import com.pelvivio.endurance.spectatorapp.utils.events.SwitchRoleEvent;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.pelvivio.passport.data.FacebookUser;
import com.pelvivio.passport.data.MobileUser;
import com.pelvivio.passport.event.PassportEvent;
import com.f2prateek.rx.preferences.Preference;
import com.facebook.login.LoginManager;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class UserManager
{
    private static final String KEY_IS_FIRST_ACCESS = "is_first_access";
    private static final String KEY_IS_FIRST_LOGIN_PARTICIPANT = "is_first_login_participant";
    private static final String KEY_EVENT_USER_INFO = "key_event_user_info";

    /**
     * Defaults to true, so isFirstAccess stays true until firstAccess stores false.
     */
    private static Preference<Boolean> getFirstAccessPref()
    {
        Preference<Boolean> preference = RxPreferenceUtils.getCommonRxSharedPreferences()
                .getBoolean(KEY_IS_FIRST_ACCESS, true);
        return preference;
    }

    public static boolean isFirstAccess()
    {
        Boolean access = getFirstAccessPref().get();
        return access != null && access;
    }

    /**
     * The default is recomputed on each read from the current role: with nothing stored it is true
     * for a Participant and false for a Spectator, until firstLoginParticipant stores false.
     */
    private static Preference<Boolean> getFirstLoginParticipantPref()
    {
        Preference<Boolean> preference = RxPreferenceUtils.getCommonRxSharedPreferences()
                .getBoolean(KEY_IS_FIRST_LOGIN_PARTICIPANT, RoleType.Participant.equals(RoleManager.getEventRoleType()));
        return preference;
    }

    public static boolean isFirstLoginParticipant()
    {
        Boolean access = getFirstLoginParticipantPref().get();
        return access != null && access;
    }

    public static void firstAccess()
    {
        setFirstAccess(false);
    }

    public static void firstLoginParticipant()
    {
        setFirstLoginParticipant(false);
    }

    private static void setFirstAccess(boolean flag)
    {
        getFirstAccessPref().set(flag);
    }

    private static void setFirstLoginParticipant(boolean flag)
    {
        getFirstLoginParticipantPref().set(flag);
    }

    /**
     * Stored as Gson JSON under KEY_EVENT_USER_INFO, with an empty User as default.
     */
    private static Preference<User> loadUserPref()
    {
        return RxPreferenceUtils.getCommonRxSharedPreferences()
                .getObject(KEY_EVENT_USER_INFO, new User(), new RxPreferenceUtils.GsonAdapter<>(User.class));
    }

    public static User getEventUser()
    {
        if (ConfigurationManager.isUseGpsDataEngine()) {
            User eventUser = loadUserPref().get();
            // A stored but empty user is replaced by the default user; a non-empty stored user is
            // returned as it is.
            return eventUser != null && eventUser.isEmpty() ? getDefaultUser() : eventUser;
        }

        return getDefaultUser();
    }

    /**
     * The passport MobileUser is preferred over the Facebook account; an empty User is returned
     * when neither exists.
     */
    private static User getDefaultUser()
    {
        FacebookUser fbUser = ActivePassportManager.getFbAccount();
        MobileUser eventUser = ActivePassportManager.getAccount(EventApp.getApplication());

        if (eventUser != null) {
            return new User(eventUser);
        }

        if (fbUser != null) {
            return new User(fbUser);
        }

        return new User();
    }

    /**
     * Emits only the stored user and its later changes, without the fallback that getEventUser
     * applies.
     */
    public static Observable<User> loadEventUser()
    {
        return loadUserPref().asObservable();
    }

    public static void saveEventUser(User user)
    {
        loadUserPref().set(user);
    }

    public static String getUsername()
    {
        final User eventUser = getEventUser();
        if (eventUser == null) {
            return "";
        }

        return eventUser.getName();
    }

    public static String getLoginEmail()
    {
        final User eventUser = getEventUser();
        if (eventUser == null) {
            return "";
        }

        return eventUser.getEmail();
    }

    /**
     * Completes without emitting when no Facebook user is returned. Otherwise it logs the device
     * in and records the Facebook login in AppSession for each value loginDevice emits, so nothing
     * is recorded if the device login errors or emits nothing.
     */
    public static Observable<Integer> loginEventWithFacebook()
    {
        return FriendManager.fetchCurrentFbUserInfo()
                .toObservable()
                .flatMap(new Func1<FacebookUser, Observable<Integer>>()
                {
                    @Override
                    public Observable<Integer> call(final FacebookUser facebookUser)
                    {
                        if (facebookUser == null) {
                            return Observable.empty();
                        }

                        return DeviceManager.loginDevice(EventApp.getApplication())
                                .doOnNext(new Action1<Integer>()
                                {
                                    @Override
                                    public void call(Integer integer)
                                    {
                                        AppSession.appSession().setFacebookLogin(EventApp.getApplication(), facebookUser);
                                    }
                                });
                    }
                });
    }

    /**
     * LogoutEvent is sent last, so subscribers of loginChanges see it only after all stored login
     * state has been cleared.
     */
    public static void logout()
    {
        UserManager.saveEventUser(new User());
        RoleManager.logoutAllEvents();
        if (FriendManager.isFacebookLogin()) {
            LoginManager.getInstance().logOut();
        }
        TrackManager.clearTrackRequests();
        EventConfig.getDefaultConfig().setUserSession(null);
        RxBus.send(PassportEvent.LogoutEvent(null));
    }

    /**
     * The role is applied to RoleManager first, then written onto the event user and saved, and
     * only then are SignInEvent and SwitchRoleEvent broadcast.
     */
    public static void playRole(RoleType roleType)
    {
        RoleManager.login(roleType);

        User eventUser = getEventUser();
        eventUser.setRoleType(roleType);
        saveEventUser(eventUser);

        RxBus.send(PassportEvent.SignInEvent(PassportEvent.Type.SignIn, null ,null));
        RxBus.send(new SwitchRoleEvent(roleType));
    }

    /**
     * A null role gives an observable that completes without emitting; otherwise
     * distinctUntilChanged emits only when the match flips.
     */
    private static Observable<Boolean> isRoleType(RoleType roleType)
    {
        if (roleType == null) {
            return Observable.empty();
        }

        return RoleManager.loadEventRoleType()
                .map(roleType::equals)
                .distinctUntilChanged();
    }

    public static Observable<Boolean> isParticipant()
    {
        return isRoleType(RoleType.Participant);
    }

    public static boolean isVisitor()
    {
        final User eventUser = getEventUser();
        return RoleType.Visitor.equals(eventUser.getRoleType());
    }

    /**
     * Switching to Spectator from Visitor or Participant returns the device logout, which runs
     * only once subscribed. Switching to Participant from Visitor calls playRole(Spectator) right
     * away, during this call. Every other pair returns an empty observable.
     */
    public static Observable<Void> denyChangeRole(RoleType newRoleType)
    {
        RoleType oldRoleType = RoleManager.getEventRoleType();

        if (RoleType.Spectator.equals(newRoleType)) {
            if (RoleType.Visitor.equals(oldRoleType) || RoleType.Participant.equals(oldRoleType)) {
                return DeviceManager.logoutDevice();
            }
        }
        else if (RoleType.Participant.equals(newRoleType)) {
            if (RoleType.Visitor.equals(oldRoleType)) {
                UserManager.playRole(RoleType.Spectator); //revert switch role
            }
        }

        return Observable.empty();
    }

    /**
     * Logged in means the event user from getEventUser is not empty.
     */
    public static boolean isUserLogin()
    {
        User eventUser = getEventUser();
        return !eventUser.isEmpty();
    }

    /**
     * Keeps only SignIn and Logout events, mapped to true and false, and starts with the passport
     * login state read at the time of this call. distinctUntilChanged drops repeats, so two SignIn
     * events in a row give one true.
     */
    public static Observable<Boolean> loginChanges()
    {
        return RxBus.receive(PassportEvent.class)
                .filter(new Func1<PassportEvent, Boolean>()
                {
                    @Override
                    public Boolean call(PassportEvent event)
                    {
                        return (event instanceof PassportEvent.SignInEvent)
                                || (event instanceof PassportEvent.LogoutEvent);
                    }
                }).map(new Func1<PassportEvent, Boolean>()
                {
                    @Override
                    public Boolean call(PassportEvent event)
                    {
                        return (event instanceof PassportEvent.SignInEvent);
                    }
                }).startWith(ActivePassportManager.isUserLogin(EventApp.getApplication()))
                .distinctUntilChanged();
    }
}
