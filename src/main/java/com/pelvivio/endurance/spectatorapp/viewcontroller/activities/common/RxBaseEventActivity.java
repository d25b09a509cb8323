/*
 * Adds event wiring that every subclass shares. onCreate builds the observers, subscribes to
 * language changes, which recreate the activity, and creates the notification manager. Each
 * onResume subscribes to offline events and attaches notifications to the snack_bar_anchor view.
 * Each onPause unsubscribes the notifications and clears the offline snackbar. Offline events show
 * a snackbar at most once per configured interval, timed by mSnackbarShowTime. The class also
 * offers lifecycle binding helpers and title and status-bar setters, and it applies
 * LanguageManager to the base context.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities.common;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.LanguageManager;
import com.pelvivio.endurance.spectatorapp.model.notification.EventNotificationManager;
import com.pelvivio.endurance.spectatorapp.utils.events.LanguageEvent;
import com.pelvivio.endurance.spectatorapp.utils.events.OfflineEvent;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.snackbar.TSnackbar;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Base class with RxEvents and EventNotificationManager initialization.
 * Also provides some methods to bindUntilEvent Observable to lifecycle
 */
public abstract class RxBaseEventActivity extends RxAppCompatActivity {

  private static final String TAG = RxBaseEventActivity.class.getSimpleName();

  private EventNotificationManager mNotificationManager;
  private Subscription mSubscription;
  private Observer<LanguageEvent> mLanguageObserver;
  private Observer<OfflineEvent> mOfflineObserver;
  private TSnackbar mSnackbar;
  private View mSnackBarAnchor;
  /**
   * Time the offline snackbar was last shown. Null means no time is recorded, which lets the next
   * offline event through.
   */
  private DateTime mSnackbarShowTime;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before registerLanguageEvent, which subscribes the mLanguageObserver built here.
    initObservers();
    registerLanguageEvent();
    mNotificationManager = new EventNotificationManager(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    registerOfflineEvent();
    registerNotifications();
  }

  @Override
  protected void onPause() {
    // clearSnackBar also resets the show time, so the first offline event after the next resume is
    // never filtered out.
    unregisterNotifications();
    clearSnackBar();
    super.onPause();
  }

  private void unregisterNotifications() {
    if(mSubscription == null) return;
    mSubscription.unsubscribe();
  }


  private void registerNotifications() {
    initAnchor();
    // Layouts without the anchor view get no notifications, and mSubscription then keeps its
    // previous value.
    if (mNotificationManager == null || mSnackBarAnchor == null) return;
    mSubscription = mNotificationManager.subscribeNotifications(mSnackBarAnchor);
  }

  private void initAnchor(){
    mSnackBarAnchor = findViewById(R.id.snack_bar_anchor);
  }

  private void initObservers() {
    mLanguageObserver = new Observer<LanguageEvent>() {
      @Override
      public void onCompleted() {
        Log.d(TAG, LanguageEvent.class.getSimpleName() + " Subscription is complete");
      }

      @Override
      public void onError(Throwable e) {
        Log.d(TAG, LanguageEvent.class.getSimpleName(), e);
      }

      @Override
      public void onNext(LanguageEvent event) {
        // Rebuilds the activity, so attachBaseContext runs again through
        // LanguageManager.setFromPreference.
        recreate();
      }
    };

    mOfflineObserver = new Observer<OfflineEvent>() {
      @Override
      public void onCompleted() {
        Log.d(TAG, OfflineEvent.class.getSimpleName() + " Subscription is complete");
      }

      @Override
      public void onError(Throwable e) {
        Log.d(TAG, OfflineEvent.class.getSimpleName(), e);
      }

      @Override
      public void onNext(OfflineEvent event) {
        showOfflineInfo();
      }
    };
  }

  private void registerOfflineEvent() {
    final int interval = getResources().getInteger(R.integer.snackbar_display_interval);
    // This runs after super.onResume, so bindToLifecycle ends the subscription at the matching
    // pause and each resume holds one fresh subscription.
    bindOnUI(RxBus.receive(OfflineEvent.class))
        .filter(new Func1<OfflineEvent, Boolean>() {
          // Example: with an interval of 5 seconds and a show at 10:00:00, events up to 10:00:05
          // are dropped and later ones pass. A null time, as after clearSnackBar, always passes.
          @Override
          public Boolean call(OfflineEvent offlineEvent) {
            //if snackbar was recently shown the event is skipped
            if (mSnackbarShowTime == null
                || !mSnackbarShowTime.plusSeconds(interval).isAfterNow()) {
              return true;
            } else return false;
          }
        })
        .subscribe(mOfflineObserver);
  }

  private void registerLanguageEvent() {
    bindOnUI(LanguageManager.receiveNewLanguage()).subscribe(mLanguageObserver);
  }

  private void showOfflineInfo() {
    // Each shown event tears down the previous snackbar and anchor and resets the show time. It
    // then finds the anchor again and builds a new snackbar before stamping the time and showing
    // it.
    clearSnackBar();
    if (mSnackBarAnchor == null) initAnchor();
    // Without the anchor view nothing is shown and no time is recorded, so the next event is not
    // throttled.
    if (mSnackBarAnchor != null) {
      if (mSnackbar == null) {
        mSnackbar = createSnackbar();
      } else if (mSnackbar.isShown()) return;
      mSnackbarShowTime = DateTime.now();
      mSnackbar.show();
    }
  }

  private TSnackbar createSnackbar() {
    Resources resources = getResources();
    int colorPrimary = resources.getColor(R.color.snack_bar_text_color);
    int iconSize = resources.getDimensionPixelSize(R.dimen.snackbar_icon_size);

    return TSnackbar
        .make(mSnackBarAnchor, R.string.offline_info, 0)
        .setTextColor(colorPrimary)
        .setBackgroundResource(R.drawable.snack_bar_background)
        .addIcon(R.drawable.network_error, iconSize);
  }

  private void clearSnackBar() {
    if (mSnackbar != null) {
      mSnackbar.cancel();
      mSnackbar.dismiss();
      mSnackbar = null;
    }

    if (mSnackBarAnchor != null) {
      // A ViewGroup anchor has its child views removed; any other kind of view is only forgotten.
      if(mSnackBarAnchor instanceof ViewGroup) ((ViewGroup)mSnackBarAnchor).removeAllViews();
      mSnackBarAnchor = null;
    }
    mSnackbarShowTime = null;
  }

  protected <T> Observable<T> bindOnUI(Observable<T> observable) {
    // bindToLifecycle ends the stream at the event that matches the one current at subscription,
    // e.g. CREATE to DESTROY for the language subscription made in onCreate.
    return observable
        .compose(this.<T>bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread());
  }

  protected Observable<ActivityEvent> onLifeEvent(final ActivityEvent event) {
    return lifecycle().filter(event::equals);
  }

  protected <T> Observable<T> bindUntilEvent(Observable<T> observable, ActivityEvent event) {
    return observable.compose(bindUntilEvent(event));
  }

  public void setColorTitle(CharSequence title) {
    setColorTitle(title, true);
  }

  public void setColorTitle(CharSequence title, boolean isCapitalized) {
    String titleStr = title.toString();
    // Upper-casing uses the default locale.
    setTitle(isCapitalized ? titleStr.toUpperCase() : titleStr);
  }

  public void setColorTitle(@StringRes int titleResId) {
    setColorTitle(getText(titleResId));
  }

  public CharSequence getActionTitle() {
    return getTitle();
  }

  protected void setStatusBarColor(@ColorInt int color) {
    // Window.setStatusBarColor exists only from Lollipop, so older devices keep their colour.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
    Window window = getWindow();
    if (window == null) return;
    window.setStatusBarColor(color);
  }

  @Override
  protected void attachBaseContext(Context base) {
    // Every context this activity uses is built from what setFromPreference returns for the base.
    super.attachBaseContext(LanguageManager.setFromPreference(base));
  }

}
