package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import arch.component.logger.MobileLog;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.applicationConfig.ApplicationConfigManager;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.FriendManager;
import com.pelvivio.endurance.spectatorapp.utils.ImageUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.common.ProgressActivity;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The launcher: shows the splash image while the app config loads, then opens the home of the
 * single event, or the event list when the app serves a series of events.
 */
public class SplashActivity extends ProgressActivity {

    /** The event list of a series (view.event.EventListActivity) and its extra for a start from here. */
    private static final String EVENT_LIST_ACTIVITY = ".view.event.EventListActivity";
    private static final String FROM_APP_SPLASH = "from_app_splash";

    private ImageView mSplashView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mSplashView = (ImageView) findViewById(R.id.splash_image);
        // The splash image shows while the config loads.
        ImageUtils.loadSplashImage(this, mSplashView);
        loadConfig();
    }

    /**
     * The app config comes from the server or, failing that, the stored copy. A single-event app
     * also downloads its event's config, so the home opens with its tiles; a failed download still
     * opens it with what is stored.
     */
    private void loadConfig() {
        // A multi-event app needs no event config, so it goes on at once with a null item.
        ConfigurationManager.loadAppConfig()
                .flatMap(appConfig -> ConfigurationManager.isMultiEvent()
                        ? Observable.<Void>just(null)
                        : ConfigurationManager.downloadConfigById(getSingleEventId()))
                .compose(this.<Void>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ignored -> openNext(), e -> {
                    MobileLog.e(SplashActivity.class, "load app config error", e);
                    // An error still opens the next screen, so the splash never stays up.
                    openNext();
                });
    }

    private long getSingleEventId() {
        String eventId = ConfigurationManager.loadEventId(this);
        // isDigitsOnly is true for "", hence the empty check. "42" gives 42; "" and "4a" give -1.
        return TextUtils.isDigitsOnly(eventId) && !eventId.isEmpty() ? Long.parseLong(eventId) : -1L;
    }

    private void openNext() {
        // When the activity is already closing, nothing is started.
        if (isFinishing()) {
            return;
        }
        // Device registration, language and data sync run on from here in the background, and
        // the friend notifications' poll on every start while logged in with Facebook.
        ApplicationConfigManager.getInstance().checkConigResources();
        FriendManager.startPollNotification(this);

        Intent intent;
        if (ConfigurationManager.isMultiEvent()) {
            intent = new Intent();
            // Opened by class name: the string resource's root followed by
            // ".view.event.EventListActivity".
            intent.setClassName(this, getString(R.string.source_code_root) + EVENT_LIST_ACTIVITY);
            intent.putExtra(FROM_APP_SPLASH, true);
        } else {
            intent = new Intent(this, HomeActivity.class);
        }
        startActivity(intent);
        // Finished so Back from the next screen does not return to the splash.
        finish();
    }
}
