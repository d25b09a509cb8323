/*
 * Shows a splash screen for the event passed in the launching intent, then downloads that event's
 * configuration. It finishes with RESULT_OK on success, or with RESULT_CANCELED if the download
 * fails. A default GIF is shown first and is replaced by the event's own splash image or by a
 * fallback. The download, followed by an event-details sync, is zipped with a fixed delay, so the
 * screen stays up until both have finished. With no event in the intent, nothing is downloaded and
 * the splash stays up.
 */
package com.pelvivio.endurance.spectatorapp.model.singleapp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.features.analysis.AnalysisReport;
import com.pelvivio.endurance.spectatorapp.model.data.Event;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.EventManager;
import com.pelvivio.endurance.spectatorapp.utils.ImageUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.common.ProgressActivity;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;

import rx.Observable;

public class EventSplashActivity extends ProgressActivity {

    private static final String TAG = EventSplashActivity.class.getSimpleName();

    /**
     * Intent extra key under which the caller puts a Serializable Event.
     */
    public static final String KEY_EVENT = "key_event";

    /**
     * Seconds of the delay that loadConfig zips with the configuration download.
     */
    private static final int DELAY_TIME = 2;

    private ImageView mSplashView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_splash);
        initUI();
    }

    private void initUI() {
        showTransparentStatusAndNavigationBar();
        mSplashView = (ImageView) findViewById(R.id.splash_image);
        GifDrawable gifDrawable = ImageUtils.loadDefaultSplashImage(this);
        mSplashView.setImageDrawable(gifDrawable);

        Event event = getEvent();
        // Without an event, the activity neither downloads nor finishes, so the default splash
        // keeps showing.
        if (event == null) {
            return;
        }
        showSplashImage(event.getSplashScreen());
        loadConfig(event.getEventId());
    }

    private void showTransparentStatusAndNavigationBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }


    private void loadConfig(long eventId) {

        AnalysisReport.sharedInstance().reportOpenEvent(eventId);

        // Keeps the splash visible for at least DELAY_TIME seconds
        Observable<Void> delay = Observable.just((Void) null).delay(DELAY_TIME, TimeUnit.SECONDS);
        // zip waits for one item from each source. If the download takes one second, the result
        // arrives at two seconds; if it takes five, the result arrives at five. The download goes
        // through addProgress, and each config it emits triggers an event-details sync before
        // being zipped.
        Observable.zip(
                addProgress(ConfigurationManager.downloadConfigById(eventId)).doOnNext(
                        config -> EventManager.syncEventDetails()), delay, (config, ignored) -> null)
                .subscribe(
                        result -> close(),
                        error -> {
                            // On error the activity finishes with RESULT_CANCELED.
                            Log.d(TAG, "download config error", error);
                            setResult(RESULT_CANCELED);
                            finish();
                        });

    }

    private void close() {
        setResult(RESULT_OK);
        finish();
    }

    private void showSplashImage(final String url) {
        if (TextUtils.isEmpty(url)) {
            // With no URL, ImageUtils loads a fallback splash into the view instead.
            ImageUtils.loadSplashImage(this, mSplashView);
        } else {
            // The GIF is cleared first so it does not stay visible while the remote image loads,
            // and Picasso's memory cache is neither read nor written for this image.
            mSplashView.setImageDrawable(null);
            Picasso.get()
                    .load(url)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(mSplashView);
        }
    }

    private Event getEvent() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }

        // A missing extra gives null, which the caller treats as no event.
        return (Event) intent.getSerializableExtra(KEY_EVENT);
    }
}
