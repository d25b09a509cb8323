package com.pelvivio.endurance.spectatorapp.model.event;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.friendfinder.FriendFinderStatus;
import com.pelvivio.endurance.spectatorapp.model.pojo.FriendEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.FriendFinderEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.FriendFinderRequest;
import com.pelvivio.endurance.spectatorapp.model.pojo.LocationEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.PeopleEntity;
import com.pelvivio.endurance.spectatorapp.model.services.PollNotificationService;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.FriendItemInfo;
import com.pelvivio.passport.data.FacebookUser;
import com.f2prateek.rx.preferences.Preference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;

import arch.component.logger.MobileLog;
import rx.Observable;
import rx.Single;

/**
 * The friend finder: the Facebook login it rests on, the user's friends at the event and their
 * locations, whether this user shares a location with them, and friend requests waiting for an
 * answer.
 */
public class FriendManager {

    /**
     * Read permissions requested at every Facebook login.
     */
    private static final List<String> FACEBOOK_PERMISSIONS = Arrays.asList("public_profile", "email", "user_friends");

    private static final String KEY_FRIEND_FINDER_ENABLED = "key_friend_finder_enabled";
    private static final String KEY_WAITING_FRIEND_COUNT = "key_waiting_friend_count";

    private final Context mContext;

    public FriendManager(Context context) {
        mContext = context;
    }

    /**
     * Whether a friend request waited for this user's answer in the last friend list.
     */
    public boolean hasUnreadFriend() {
        // The count is stored per event and updated by loadFriends. Before any load it is 0.
        Integer waiting = getWaitingFriendCountPref().get();
        return waiting != null && waiting > 0;
    }

    //region facebook
    public static boolean isFacebookLogin() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // An expired token counts as logged out. In that case, as with no login, the token and
        // user id helpers give "".
        return token != null && !token.isExpired();
    }

    public static String loadFacebookToken() {
        return isFacebookLogin() ? AccessToken.getCurrentAccessToken().getToken() : "";
    }

    public static String loadFacebookUserId() {
        return isFacebookLogin() ? AccessToken.getCurrentAccessToken().getUserId() : "";
    }

    /**
     * Opens the Facebook login from the fragment; the result arrives through the callback manager
     * the fragment hands its activity results to. A cancelled login is an error too.
     */
    public static Single<LoginResult> loginFacebook(Fragment fragment, CallbackManager callbackManager) {
        // Nothing happens until subscription. Each subscription registers the callback again and
        // opens a new login.
        return Single.create(subscriber -> {
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    subscriber.onSuccess(loginResult);
                }

                @Override
                public void onCancel() {
                    // A cancel arrives as CancellationException, so subscribers can tell it apart
                    // from a FacebookException.
                    subscriber.onError(new CancellationException("Facebook login cancelled"));
                }

                @Override
                public void onError(FacebookException error) {
                    subscriber.onError(error);
                }
            });
            loginManager.logInWithReadPermissions(fragment, FACEBOOK_PERMISSIONS);
        });
    }

    public static void logoutFacebook() {
        LoginManager.getInstance().logOut();
    }

    /**
     * The logged-in Facebook user's profile, or null when nobody is logged in with Facebook.
     */
    public static Single<FacebookUser> fetchCurrentFbUserInfo() {
        if (!isFacebookLogin()) {
            // Succeeds with null rather than failing when nobody is logged in.
            return Single.just(null);
        }
        return Single.create(subscriber -> GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                (object, response) -> {
                    if (object == null) {
                        // An empty answer fails with the response's error text, or with a fixed
                        // message when the response has none.
                        subscriber.onError(new FacebookException(response == null || response.getError() == null
                                ? "no Facebook profile" : String.valueOf(response.getError())));
                    } else {
                        subscriber.onSuccess(new FacebookUser(object));
                    }
                }).executeAsync());
    }
    //endregion

    //region friend finder setting
    private static Preference<Boolean> getFriendFinderEnabledPref() {
        // One setting for all events, off until saved.
        return RxPreferenceUtils.getBoolean(KEY_FRIEND_FINDER_ENABLED, false);
    }

    private static Preference<Integer> getWaitingFriendCountPref() {
        // Kept in the current event's preferences and looked up at each call, so switching event
        // switches the count.
        return RxPreferenceUtils.getEventRxSharedPreferences(ConfigurationManager.loadEventId())
                .getInteger(KEY_WAITING_FRIEND_COUNT, 0);
    }

    public static Boolean isFriendFinderEnabled() {
        Boolean enabled = getFriendFinderEnabledPref().get();
        // A missing value counts as off, so the Boolean returned is never null.
        return enabled != null && enabled;
    }

    /**
     * The context is not used.
     */
    public static boolean isFriendFinderEnabled(Context context) {
        return isFriendFinderEnabled();
    }

    public static void saveFriendFinderEnabled(boolean enabled) {
        getFriendFinderEnabledPref().set(enabled);
    }

    /**
     * Turns sharing this user's location with friends on or off at the server, and keeps the
     * setting once the server took it.
     */
    public static Observable<FriendFinderEntity> switchLocationEnabled(Context context, boolean enabled) {
        FriendFinderRequest request = FriendFinderRequest.checkMultiEvent(FriendFinderRequest
                .createSwitchLocationRequest(ConfigurationManager.loadEventId(context), loadFacebookUserId(), enabled));
        return EventService.switchLocationEnabled(request)
                .doOnNext(entity -> saveFriendFinderEnabled(enabled));
    }
    //endregion

    //region friends
    /**
     * Tells the server this Facebook user is at the event, so friends can find them; once it took
     * the registration, the friend notifications are polled.
     */
    public static void registerFriend() {
        FriendFinderRequest request = FriendFinderRequest.checkMultiEvent(FriendFinderRequest
                .createRefreshRequest(ConfigurationManager.loadEventId(), loadFacebookToken()));
        // Sent at once. A failure is only logged, and no polling starts then.
        EventService.refreshFriends(request)
                .subscribe(entity -> {
                    MobileLog.d(FriendManager.class, "friend registered: " + entity.getUserId());
                    startPollNotification(EventApp.getApplication());
                }, e -> MobileLog.w(FriendManager.class, e, "friend register failed"));
    }

    /**
     * Starts polling the friend notifications (PollNotificationService) while this user is in the
     * friend finder: logged in with Facebook.
     */
    public static void startPollNotification(Context context) {
        // Without a valid Facebook login no polling service starts.
        if (isFacebookLogin()) {
            context.startService(new Intent(context, PollNotificationService.class));
        }
    }

    public static Observable<FriendFinderEntity> loadFriends(boolean onlyConnected) {
        FriendFinderRequest request = FriendFinderRequest.checkMultiEvent(FriendFinderRequest
                .createLoadRequest(ConfigurationManager.loadEventId(), loadFacebookUserId(), onlyConnected));
        return EventService.getFriends(request)
                .doOnNext(entity -> getWaitingFriendCountPref().set(countWaiting(entity)));
    }

    private static int countWaiting(FriendFinderEntity entity) {
        int waiting = 0;
        if (entity == null || entity.getFriends() == null) {
            return waiting;
        }
        for (FriendEntity friend : entity.getFriends()) {
            // The status is compared to the enum name ignoring case, so "waiting" and "WAITING"
            // both count. Null friends are skipped.
            if (friend != null && FriendFinderStatus.Waiting.name().equalsIgnoreCase(friend.getStatus())) {
                waiting++;
            }
        }
        return waiting;
    }

    public static Observable<List<FriendItemInfo>> loadFriendInfoList(FriendFinderEntity entity) {
        List<FriendItemInfo> friendInfoList = new ArrayList<>();
        if (entity != null && entity.getFriends() != null) {
            for (FriendEntity friend : entity.getFriends()) {
                friendInfoList.add(new FriendItemInfo(friend));
            }
        }
        return Observable.just(friendInfoList);
    }

    /**
     * The friends who share their location, each with its latest location from the server.
     */
    public static Observable<List<FriendItemInfo>> trackFriendLocation(List<FriendItemInfo> friendInfoList) {
        final List<FriendItemInfo> tracked = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (FriendItemInfo info : friendInfoList) {
            // Friends who do not track or have no id are left out of the result, not just the
            // request.
            if (info.isTrackingEnabled() && !TextUtils.isEmpty(info.getId())) {
                tracked.add(info);
                ids.add(info.getId());
            }
        }
        if (ids.isEmpty()) {
            // With nobody sharing, the server is not asked and an empty list is given.
            return Observable.just(tracked);
        }
        return EventService.getFriendLocation(ids.toArray(new String[0]))
                .map(locations -> {
                    // The caller's FriendItemInfo objects are updated in place. A friend missing
                    // from the answer keeps the location it had; with repeated ids the last entry
                    // wins.
                    for (PeopleEntity<LocationEntity> people : locations) {
                        for (FriendItemInfo info : tracked) {
                            if (info.getId().equals(people.getId())) {
                                info.setLocation(people.getLocation());
                            }
                        }
                    }
                    return tracked;
                });
    }

    /**
     * Friend notifications (requests and answers) for this Facebook user at the event.
     */
    public static Observable<List<FriendEntity>> loadNotifications(Context context) {
        return EventService.loadNotifications(ConfigurationManager.loadEventId(context), loadFacebookUserId());
    }
    //endregion
}
