/*
 * Gives static access to the passport client and to the login state. getActivePassport lazily
 * creates one ActivePassport from the server configuration and reuses it. Login checks and account
 * lookups go to the AppSession singleton, except that GPS data engine mode routes login state
 * through UserManager. loadActivePassports fetches the participant records for the signed-in email
 * and turns each into a PassportInfo, registering each participant in the default EventConfig
 * along the way. Sign-in and logout travel as PassportEvents on RxBus; createPassportSubscription
 * relays them to HomeActivity, and facebookPassportLogin wraps a Facebook token login in a Single.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import pelvirel.app.event.EventConfig;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.Configuration;
import com.pelvivio.endurance.spectatorapp.model.Event;
import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigure;
import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigureManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantRequest;
import com.pelvivio.endurance.spectatorapp.utils.FaceBookHelper;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.PassportInfo;
import com.pelvivio.passport.ActivePassport;
import com.pelvivio.passport.ActivePassportApi;
import com.pelvivio.passport.data.FacebookUser;
import com.pelvivio.passport.data.MobileUser;
import com.pelvivio.passport.data.PassportSession;
import com.pelvivio.passport.event.PassportEvent;
import com.pelvivio.passport.server.FbWithoutEmailError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;

import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class ActivePassportManager {
  private static final String TAG = ActivePassportManager.class.getSimpleName();

  /**
   * Shared across the process. It is created on the first call that has a non-null context and is
   * not reset by this class, so contexts passed to later calls are ignored.
   */
  private static ActivePassport sActivePassport;

  public static ActivePassport getActivePassport(final Context context) {
    // With a null context and no instance yet, this returns null; logout checks for that case.
    if (sActivePassport == null && context != null) {

      ServerConfigure serverConfig = getServerConfig();
      String appId = serverConfig.getActivePassportAppId();
      String appSecret = serverConfig.getActivePassportAppSecret();
      String redirectUrl = serverConfig.getActivePassportRedirectUrl();
      ActivePassport.ENV env = serverConfig.getActivePassportEnv();

      sActivePassport = new ActivePassport(Volley.newRequestQueue(context), env, appId, appSecret, redirectUrl, true);
      sActivePassport.setOptionalFacebookPermissions(Arrays.asList(FaceBookHelper.DEFAULT_FACEBOOK_PERMISSIONS));
    }
    return sActivePassport;
  }

  public static void initActivePassport(final Context context) {
    // Same effect as calling getActivePassport and keeping its result; with a null context nothing
    // is created.
    if (sActivePassport == null) {
      sActivePassport = getActivePassport(context);
    }
  }

  private static ServerConfigure getServerConfig() {
    ServerConfigureManager configureManager = ServerConfigureManager.getInstance();
    ServerConfigure serverConfig = configureManager.getServerConfigure();
    return serverConfig;
  }

  public static Observable<PassportEvent> receivePassportEvent() {
    // Events are delivered on the main thread, so subscribers can touch views directly.
    return RxBus.receive(PassportEvent.class).observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * The subscriber keeps a reference to the activity until the returned Subscription is
   * unsubscribed.
   */
  public static Subscription createPassportSubscription(final Activity activity) {
    return receivePassportEvent().subscribe(new Subscriber<PassportEvent>() {

      @Override
      public void onCompleted() {
      }

      @Override
      public void onError(Throwable e) {
        Log.d(TAG, "error: ", e);
      }

      @Override
      public void onNext(PassportEvent passportEvent) {
        if (passportEvent == null) {
          return;
        }

        // Only sign-in and logout events trigger a refresh. Other event types are ignored, and so
        // is any activity that isn't a HomeActivity.
        if (passportEvent instanceof PassportEvent.SignInEvent
            || passportEvent instanceof PassportEvent.LogoutEvent) {
          if (activity != null && activity instanceof HomeActivity) {
            ((HomeActivity) activity).refreshSignIn();
          }
        }
      }
    });
  }

  public static boolean isUserLogin(final Context context) {
    // In GPS data engine mode, UserManager's login state is used instead of the passport session.
    if (ConfigurationManager.isUseGpsDataEngine()) {
      return UserManager.isUserLogin();
    }
    return AppSession.appSession().hasLogin();
  }

  public static PassportSession getPassportSession(final Context context) {
    return AppSession.appSession().getSession();
  }

  /**
   * In GPS mode no participant check runs. Otherwise a logged-in user gets a participant check,
   * which sets the role, and anyone else is logged in with the Visitor role.
   */
  public static void checkParticipantIfNeed(final Context context) {
    if (ConfigurationManager.isUseGpsDataEngine()) {
      return;
    }
    if (AppSession.appSession().hasLogin()) {
      AppSession.appSession().checkParticipant(context);
    } else {
      RoleManager.login(RoleManager.RoleType.Visitor);
    }
  }

  public static MobileUser getAccount(final Context context) {
    return AppSession.appSession().getMobileUser();
  }

  public static FacebookUser getFbAccount() {
    return AppSession.appSession().getFacebookUser();
  }

  public static Observable<List<PassportInfo>> loadActivePassports(final Context context) {
    // The email comes from UserManager, not from AppSession. When it is empty, the stream emits a
    // single null list without querying, which AppSession treats as Spectator.
    String email = UserManager.getLoginEmail();
    if (TextUtils.isEmpty(email)) {
      return Observable.just(null);
    }

    String eventName = Configuration.getEventName(context);
    Event event = new Event(context);

    Observable<List<ParticipantEntity>> observable = EventService.findParticipants(
      ParticipantRequest.createFindRequest(context, email));

    return buildPassports(observable, eventName, event);
  }

  public static String loadEnterprisePersonUuId() {
    MobileUser loginAccount = ActivePassportManager.getAccount(EventApp.getApplication());
    if (loginAccount != null) {
      return loginAccount.getEnterprisePersonUuid();
    }
    return null;
  }

  /**
   * flatMapIterable splits each emitted list into its entities, map turns each into a
   * PassportInfo, and toList gathers them into one list emitted when the upstream completes. An
   * empty result therefore yields an empty list, e.g. 0 entities gives [], while 3 entities give a
   * list of 3 PassportInfo.
   */
  private static Observable<List<PassportInfo>> buildPassports(Observable<List<ParticipantEntity>> observable, final String eventName, final Event event) {

    return observable
      .flatMapIterable(new Func1<List<ParticipantEntity>, List<ParticipantEntity>>() {
        @Override
        public List<ParticipantEntity> call(List<ParticipantEntity> participantEntities) {
          return participantEntities;
        }
      })
      .map(new Func1<ParticipantEntity, PassportInfo>() {
        @Override
        public PassportInfo call(ParticipantEntity participantEntity) {
          // Event name, date and location are the same for every entry; only the participant
          // fields vary.
          return buildPassportInfo(participantEntity, eventName , event);
        }
      }).toList();
  }

  private static PassportInfo buildPassportInfo(final ParticipantEntity passportEntity, final String eventName, final Event event) {
    final String eventTitle = eventName;
    final String eventDate = event.getEventDate();
    final String eventLocation = event.getEventLocation();
    final String registrationCategory = passportEntity.getCategoryName();
    final String priceType = passportEntity.getPriceName();

    // E.g. "Ann" and "Lee" give "Ann Lee"; a null name part is concatenated as the text "null".
    final String registrationName = passportEntity.getFirstName() + " " + passportEntity.getLastName();
    final String registrationNumber = passportEntity.getRegistrationId();

    // The QR code URL is derived from the registration id by the server configuration.
    String qrCodeUrl = getServerConfig().getActivePassporQrCodeUrl(registrationNumber);

    PassportInfo info = new PassportInfo();
    info.setEventName(eventTitle);
    info.setEventDate(eventDate);
    info.setEventLocation(eventLocation);
    info.setRegistrationCategory(registrationCategory);
    info.setPriceType(priceType);
    info.setRegistrationName(registrationName);
    info.setQrCodeUrl(qrCodeUrl);

    // Side effect of the mapping: each participant is added to the default EventConfig, so a list
    // of n entities registers n participants there.
    EventConfig config = EventConfig.getDefaultConfig();
    config.addParticipant(passportEntity.getParticipantId(), passportEntity.getEmail(), passportEntity.getName(),
      passportEntity.getSport(), passportEntity.getDistance(), passportEntity.getCategoryName());

    return info;
  }

  public static void setLoginAlertOff(final Context cxt, final boolean alertOff) {
    // Persisted, so the choice survives app restarts.
    StorageUtils.saveBoolean(cxt, StorageUtils.KEY_PASSPORT_LOGIN_ALERT_OFF, alertOff);
  }

  public static boolean isLoginAlertOff(final Context cxt) {
    return StorageUtils.loadBoolean(cxt, StorageUtils.KEY_PASSPORT_LOGIN_ALERT_OFF);
  }

  /**
   * Steps run in order: passport logout if a client exists, then clearing the Facebook token, then
   * UserManager, then AppSession, whose logout broadcasts the LogoutEvent. Calling
   * getActivePassport here may create the client if it did not exist yet.
   */
  public static void logout(final Context context, final ActivePassport.PassportEventListener listener) {
    ActivePassport activePassport = getActivePassport(context);

    if (activePassport != null) {
      activePassport.logoutFromPassport(context, listener);
    }

    // Clearing the current access token also ends the Facebook SDK login for this app.
    if (AccessToken.getCurrentAccessToken() != null) {
      AccessToken.setCurrentAccessToken(null);
    }

    UserManager.logout();
    AppSession.appSession().logout();
  }

  public static Single<Void> facebookPassportLogin() {
    // Single.create runs the body on every subscription, so each subscribe starts a new login
    // request.
    return Single.create(new Single.OnSubscribe<Void>() {
      @Override
      public void call(final SingleSubscriber<? super Void> subscriber) {

        // new Handler() binds to the subscribing thread's Looper, so subscription must happen on a
        // thread that has one, such as the main thread.
        ActivePassportApi activePassportApi = new ActivePassportApi(new Handler());
        activePassportApi.fbTokenLogin(EventApp.getApplication(), new ActivePassportApi.SignInListener() {
          @Override
          public void onSignedIn(final PassportEvent.Type type, final PassportSession passportSession) {
            // Only an FbSignIn result stores the session in AppSession, which also starts the
            // participant check. Other result types skip storing but still broadcast and succeed.
            if (PassportEvent.Type.FbSignIn == type) {
              AppSession.appSession().setPassportLogin(EventApp.getApplication(), passportSession);
            }

            // A SignInEvent is broadcast only for a session whose auth has not expired; success is
            // reported either way.
            if (!passportSession.isAuthExpired()) {
              PassportEvent.SignInEvent signInEvent = PassportEvent.SignInEvent(PassportEvent.Type.SignIn, passportSession, null);
              RxBus.send(signInEvent);
            }
            subscriber.onSuccess(null);
          }

          @Override
          public void onSignInFailed(final PassportEvent.Type type, final VolleyError error) {
            // When the Facebook login succeeded but the account lacks an email and the token is
            // still valid, the Facebook user is kept as a Facebook-only login. The Single still
            // errors in both branches.
            if (PassportEvent.Type.FbSignIn == type
                && (error instanceof FbWithoutEmailError)
                && AccessToken.getCurrentAccessToken() != null
                && !AccessToken.getCurrentAccessToken().isExpired()) {
              FacebookUser facebookUser = ((FbWithoutEmailError) error).getFacebookUser();
              AppSession.appSession().setFacebookLogin(EventApp.getApplication(), facebookUser);
              subscriber.onError(new Throwable("facebook passport login failed"));
            } else {
              subscriber.onError(new Throwable("facebook passport login failed"));
            }
          }
        });
      }
    });
  }
}
