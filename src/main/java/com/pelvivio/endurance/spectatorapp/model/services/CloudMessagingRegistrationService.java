/*
 * Obtains a Firebase messaging token, saves it, subscribes to topics and registers the device
 * through DeviceManager, as work queued with JobIntentService. startService enqueues an intent
 * that may carry a token. The work uses that token directly, or asks FirebaseInstanceId for one
 * asynchronously when it is empty. A failed token request schedules a retry on the shared Handler
 * after RETRY_INTERVAL, and mRetryTokenLoading blocks further fetches until it runs. A failed
 * registration clears the registered flag and reschedules registerDevice the same way.
 */
package com.pelvivio.endurance.spectatorapp.model.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.model.internet.RestError;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;
import com.pelvivio.endurance.spectatorapp.utils.events.OfflineEvent;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;

public class CloudMessagingRegistrationService extends JobIntentService {
    private static final String TAG = CloudMessagingRegistrationService.class.getSimpleName();
    /**
     * Each registered token subscribes to every topic in this array.
     */
    private static final String[] TOPICS = {"global"};
    public static final String GCM_REGISTRATION_ID = "GcmRegistrationId";
    /**
     * 15 000 ms, used for both the token retry and the registration retry.
     */
    private static final long RETRY_INTERVAL = 15 * 1000;
    /**
     * Job id passed to enqueueWork; JobIntentService expects the same id for all work enqueued for
     * this class.
     */
    private static final int SERVICE_JOB_ID = 1;

    private Observer<Void> mDeviceRegisterObserver;
    private boolean mRetryTokenLoading;
    private Handler mHandler;

    /**
     * A null token is allowed and makes the work fetch one from Firebase, which is how retry calls
     * it.
     */
    public static void startService(Context context, String token) {
        Intent intent = new Intent();
        intent.putExtra(GCM_REGISTRATION_ID, token);
        enqueueWork(context, CloudMessagingRegistrationService.class, SERVICE_JOB_ID, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, so it posts delayed retries to the looper of the thread running
        // onCreate.
        mHandler = new Handler();
        initObservers();
        mRetryTokenLoading = false;
    }

    private void initObservers() {
        // One observer is shared by every registerDevice call, so retries report to the same
        // callbacks.
        mDeviceRegisterObserver = new Observer<Void>() {
            @Override
            public void onCompleted() {
                Log.d(TAG, "device registered complete");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "device registered error: ", e);
                DeviceManager.setDeviceRegistered(getApplicationContext(), false);
                // Schedules another registration after RETRY_INTERVAL on every error, with no
                // attempt limit in this class.
                mHandler.postDelayed(CloudMessagingRegistrationService.this::registerDevice, RETRY_INTERVAL);
            }

            @Override
            public void onNext(Void aVoid) {
                // Only onNext marks the device registered; completion alone does not.
                DeviceManager.setDeviceRegistered(getApplicationContext(), true);
            }
        };
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.v(TAG, "onHandleWork");
        onHandleIntent(intent);
    }

    private void onHandleIntent(Intent intent) {

        // A null intent is treated like an intent without a token.
        String token = intent == null ? null : intent.getStringExtra(GCM_REGISTRATION_ID);

        if (TextUtils.isEmpty(token)) {
            // While a token retry is pending, intents without a token are dropped so the fetch is
            // not repeated.
            if (mRetryTokenLoading) {
                return;
            }
            Log.i(TAG, "GCM Registration Token, try get token async...");
            // The result arrives later through the listeners: success passes the token to
            // registerToken and failure goes to onTokenFailed.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnFailureListener((e) -> onTokenFailed(e))
                    .addOnSuccessListener((res) -> {
                        registerToken(res.getToken());
                    });
        } else {
            registerToken(token);
        }
    }

    private void registerToken(String token) {
        // An empty token, whether from the intent or from Firebase, is ignored and no retry is
        // scheduled.
        if (!TextUtils.isEmpty(token)) {
            Log.i(TAG, "GCM Registration Token received");
            // The token is saved through DeviceManager.saveGcmToken inside subscribeTopics before
            // registerDevice starts.
            subscribeTopics(token);
            registerDevice();
        }
    }

    private void onTokenFailed(Exception exception) {
        // Keeps a second failure from scheduling another retry while one is already pending.
        if (mRetryTokenLoading) {
            return;
        }
        mRetryTokenLoading = true;
        Log.e(TAG, "Failed to complete token refresh, and retry.");
        // Mark the token as not sent so that the update is attempted again later.
        StorageUtils.saveBoolean(this, "SentTokenToServer", false);
        // Publishes the failure as an OfflineEvent on RxBus so other parts of the app can react to
        // it.
        RxBus.send(new OfflineEvent(new RestError(exception)));
        mHandler.postDelayed(CloudMessagingRegistrationService.this::retry, RETRY_INTERVAL);
    }

    /**
     * Clears the flag before re-enqueuing with a null token, so the next run is allowed to ask
     * Firebase again.
     */
    private void retry() {
        mRetryTokenLoading = false;
        Log.v(TAG, "CloudMessagingRegistrationService retry.");
        startService(this, null);
    }

    private void registerDevice() {
        // Waits two seconds, then subscribes to DeviceManager.register and passes its result to
        // the shared observer; RxJava's timer runs on its computation scheduler by default.
        Observable.timer(2, TimeUnit.SECONDS)
                .flatMap((interval) -> DeviceManager.register(getApplicationContext()))
                .subscribe(mDeviceRegisterObserver);
    }

    private void subscribeTopics(String token) {
        DeviceManager.saveGcmToken(token);

        FirebaseMessaging fm = FirebaseMessaging.getInstance();

        for (String topic : TOPICS) {
            fm.subscribeToTopic(topic);
        }

    }
}
