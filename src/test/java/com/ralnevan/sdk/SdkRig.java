package com.ralnevan.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gsf.PushChannel;
import com.ralnevan.sdk.alarm.MetricsIntentService;
import com.ralnevan.sdk.api.RalnevanSDK;
import com.ralnevan.vendor.PushVendorServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Plays the device around the SDK in Robolectric: fires due alarms, runs the services the SDK
 * starts, lets the push channel stand-in answer registration requests, and waits for the SDK's
 * background threads.
 */
public class SdkRig {

    /**
     * The key the default constructor gives the server; a server with any other key refuses this
     * app.
     */
    public static final String APP_KEY = "spectatorapp-demo-key";

    public final Application app;
    public final PushVendorServer server;
    /**
     * Keyed by class name. Holds started services other than IntentServices, so later starts reach
     * the same instance and stops can destroy it.
     */
    private final Map<String, ServiceController<? extends Service>> runningServices = new HashMap<>();

    public SdkRig(Application app) throws Exception {
        this(app, APP_KEY);
    }

    /** With a server that serves another app key, it refuses this app. */
    public SdkRig(Application app, String serverAppKey) throws Exception {
        this.app = app;
        server = new PushVendorServer(serverAppKey).start();
        // Runs in the constructor, so the SDK talks to this server before any SDK call is made.
        Endpoint.getInstance(app).setCustomEndpoint(server.url(), server.twoPlusUrl());
    }

    /** RalnevanSDK.start from the shipped properties, run until the SDK holds an xid. */
    public String register() {
        RalnevanSDK.start(app);
        await(() -> SdkData.getXid(app) != null);
        return SdkData.getXid(app);
    }

    /** One round of the device's work; true when anything ran. */
    public boolean step() {
        boolean worked = false;
        // Idle first so posted work has scheduled its alarms before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        // Only due one-shot alarms fire; repeating ones would otherwise fire on every step and are
        // fired explicitly, as in fireMetricsAlarm. The copy keeps the loop off the live list
        // while firing changes it.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            if (alarm.getIntervalMs() == 0 && alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
                alarms.fireAlarm(alarm);
                worked = true;
            }
        }
        // Lets fired alarms' broadcasts start their services before the queues are drained.
        shadowOf(Looper.getMainLooper()).idle();
        // a stop asked before a start (restart) is carried out first
        Intent stopped;
        while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> running = stopped.getComponent() == null ? null
                    : runningServices.remove(stopped.getComponent().getClassName());
            // A stop for an unknown component or a service not running is ignored.
            if (running != null) {
                running.destroy();
                worked = true;
            }
        }
        Intent started;
        // Drains until empty, idling after each run because a service may post work or start
        // further services.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            run(started);
            worked = true;
            shadowOf(Looper.getMainLooper()).idle();
        }
        return worked;
    }

    @SuppressWarnings("unchecked")
    private void run(Intent intent) {
        // Registration requests to the push channel are answered here rather than run as a
        // service.
        if (PushChannel.isRegisterRequest(intent)) {
            PushChannel.answerRegistration(app, intent);
            return;
        }
        if (intent.getComponent() == null) {
            return;
        }
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            // An IntentService is built fresh and handles the intent at once. Other services get
            // startId 1 when created and 2 on every later start.
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class<IntentService>) cls, intent).create().handleIntent();
            } else if (runningServices.containsKey(cls.getName())) {
                runningServices.get(cls.getName()).withIntent(intent).startCommand(0, 2);
            } else {
                runningServices.put(cls.getName(), Robolectric.buildService((Class<Service>) cls, intent).create().startCommand(0, 1));
            }
        } catch (ClassNotFoundException e) {
            // An unknown class fails the test rather than dropping the intent silently.
            throw new IllegalStateException(e);
        }
    }

    /** Fires the repeating metrics alarm now, as when its interval has passed. */
    public void fireMetricsAlarm() {
        // Fires regardless of due time, matched by the listenerName extra of the saved intent.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (MetricsIntentService.class.getName().equals(intent.getStringExtra("listenerName"))) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    /** Runs the device until the condition holds; fails after some thirty seconds. */
    public void await(Callable<Boolean> condition) {
        try {
            // The limit counts rounds: 3001 idle rounds of 10 ms give about thirty seconds, and
            // rounds that did work skip the sleep.
            for (int round = 0; !condition.call(); round++) {
                if (!step()) {
                    Thread.sleep(10);
                }
                if (round > 3000) {
                    throw new AssertionError("condition not met in time");
                }
            }
        } catch (AssertionError e) {
            // Rethrown as is so a failed assertion keeps its message; other exceptions from the
            // condition or the sleep are wrapped.
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop();
    }
}
