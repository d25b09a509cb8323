/*
 * Hosts the workout RunManager inside a BackgroundService. Static cmd helpers pack a Command code
 * plus optional extras and a subscriber handler, then start the service with them. Each request is
 * dispatched by the WorkoutCommandHandler that createHandler builds. Results travel the other way:
 * RunManager receives this service as its MessengerSender, and sendMessage forwards to
 * sendMessageToCaller using the MessageType and MessageData layout. A static reference to the live
 * instance is kept from init until onDestroy, so getInstance callers can query the current run. On
 * API 26 and above, onCreate puts the service in the foreground with a minimum-importance
 * notification.
 */
package arch.tracking.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import arch.android.service.BackgroundService;
import arch.android.service.CommandHandler;
import arch.android.service.MessengerSender;
import arch.android.service.ServiceSubscriberHandler;
import arch.component.logger.MobileLog;
import arch.tracking.R;
import arch.tracking.TrackingCore;
import arch.tracking.core.RunManager;
import arch.tracking.core.data.Workout;

import java.util.Locale;

public class WorkoutForegroundService extends BackgroundService implements MessengerSender {

    /**
     * Codes read by WorkoutCommandHandler. Each cmd helper below sends exactly one of them, and a
     * new code needs a matching case in the handler's factory.
     */
    interface Command {
        // Location service commands.
        int PRE_START_WORKOUT = 0;
	    int START_WORKOUT = 1;
        int PAUSE_WORKOUT = 2;
        int RESUME_WORKOUT = 3;
        int ABORT_WORKOUT = 4;
        int CANCEL_PRE_START = 5;
        int RESTORE_WORKOUT = 6;
        int FINISH_WORKOUT = 7;
    }

    /**
     * Message layouts as the presenters read them: GPS_SIGNAL carries the status in arg1,
     * RUN_ELAPSE_TIME a String in obj, RUN_INFO a Bundle keyed by MessageData, and RUN_COMPLETED
     * the run id in arg1.
     */
    public interface MessageType {
        // Location service message types.
        int GPS_SIGNAL = 0;
        int RUN_ELAPSE_TIME = 1;
        int RUN_INFO = 2;
        int RUN_COMPLETED = 3;
        int AUDIO_PLAYER_INIT = 9;
    }

    /**
     * Keys for the RUN_INFO Bundle. Both values are doubles, in meters and in meters per second.
     */
    public interface MessageData {
        String RUN_INFO_DISTANCE_METERS = "run.distance_meters";
        String RUN_INFO_INSTANT_SPEED_METER_PER_SECOND = "run.instant_speed_meters_per_second";
    }

    private final static Class<WorkoutForegroundService> TAG = WorkoutForegroundService.class;

    // Notification id.
    private static final int SERVICE_NOTIFICATION_ID = 100;

    /**
     * Created in init and handed to the command handler. It is null until init runs, which the
     * getters below guard against.
     */
    private RunManager mRunManager;

    // At least keep the single ins.
    private static WorkoutForegroundService mService;

    @Override
    public void sendMessage(Message msg) {
        // Lets RunManager, which holds this service as its sender, push messages to the subscribed
        // caller.
        sendMessageToCaller(msg);
    }

    public static void cmdStartLocationService(Context context, ServiceSubscriberHandler ui, Locale locale) {
	    // Uses -1f as the speech rate when the caller gives none. cmdStartWorkout applies the same
	    // default.
	    cmdStartLocationService(context, ui, locale, -1f);
    }

    public static void cmdStartLocationService(Context context, ServiceSubscriberHandler ui, Locale locale, float speechRate) {
        Bundle extra = new Bundle();
        // This Bundle becomes the data that PreStartExecutorImpl is built with.
        extra.putSerializable("bundle.locale", locale);
	    extra.putFloat("bundle.speech.rate", speechRate);

        // Every helper passes isForegroundService() here, so changing that method changes how all
        // commands start the service.
        cmdStartBackgroundService(context,
                WorkoutForegroundService.class,
                WorkoutForegroundService.Command.PRE_START_WORKOUT,
		        extra,
                isForegroundService(),
                ui);
    }

    public static void cmdStartWorkout(Context context, Workout workout, String userId, String participantId, ServiceSubscriberHandler ui, Locale locale) {
	    cmdStartWorkout(context, workout, userId, participantId, ui, locale, -1f);
    }

    public static void cmdStartWorkout(Context context, Workout workout, String userId, String participantId, ServiceSubscriberHandler ui, Locale locale, float speechRate) {
	    Bundle extra = new Bundle();
        // These five extras are the data that StartExecutorImpl receives for START_WORKOUT.
        extra.putSerializable("data.workout", workout);
        extra.putString("data.user_id", userId);
        extra.putString("data.participant_id", participantId);
	    extra.putSerializable("bundle.locale", locale);
	    extra.putFloat("bundle.speech.rate", speechRate);

        cmdStartBackgroundService(context,
                WorkoutForegroundService.class,
                WorkoutForegroundService.Command.START_WORKOUT,
                extra,
                isForegroundService(),
                ui);
    }

	public static void cmdPauseWorkout(Context context) {
        // Pause, cancel, abort and finish send neither extras nor a handler. Only start,
        // pre-start, resume and restore register a subscriber.
        cmdStartBackgroundService(context,
                WorkoutForegroundService.class,
                WorkoutForegroundService.Command.PAUSE_WORKOUT,
                null,
                isForegroundService(),
                null);
    }

    public static void cmdResumeWorkout(Context context, ServiceSubscriberHandler ui) {
        cmdStartBackgroundService(context,
                WorkoutForegroundService.class,
                WorkoutForegroundService.Command.RESUME_WORKOUT,
                null,
                isForegroundService(),
                ui);
    }

    /**
     * Sends CANCEL_PRE_START, which the handler turns into CancelPreStartExecutorImpl together
     * with this service.
     */
    public static void cmdStopLocationService(Context context) {
        cmdStartBackgroundService(context,
                WorkoutForegroundService.class,
                WorkoutForegroundService.Command.CANCEL_PRE_START,
                null,
                isForegroundService(),
                null);
    }

    public static void cmdAbortWorkout(Context context) {
        cmdStartBackgroundService(context,
                WorkoutForegroundService.class,
                WorkoutForegroundService.Command.ABORT_WORKOUT,
                null,
                isForegroundService(),
                null);
    }

    public static void cmdFinishWorkout(Context context) {
        cmdStartBackgroundService(context,
                WorkoutForegroundService.class,
                WorkoutForegroundService.Command.FINISH_WORKOUT,
                null,
                isForegroundService(),
                null);
    }

    public static void cmdRestoreRun(Context context, int runId, ServiceSubscriberHandler ui) {
        Bundle extra = new Bundle();
        // The run id is the only data RestoreExecutorImpl receives.
        extra.putInt("data.workout.run_id", runId);

        cmdStartBackgroundService(context,
                WorkoutForegroundService.class,
                WorkoutForegroundService.Command.RESTORE_WORKOUT,
                extra,
                isForegroundService(),
                ui);
    }

    private static boolean isForegroundService() {
        // Constant false, passed as the foreground flag by every cmd helper above.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // startForeground is called only on API 26 and above. On older versions onCreate starts no
        // foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(getServiceNotificationId(), createServiceNotification());
        }
    }

    @Override
    protected void init() {
        // Built with the application context rather than the service's own context.
        mRunManager = new RunManager(getApplicationContext(), this, this);

        MobileLog.d(TAG, "create ins of service.");
        // Published only after mRunManager exists, so before init runs getInstance returns null.
        mService = this;
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy, so getInstance stops returning a service that is
        // shutting down.
        mService = null;
        super.onDestroy();

        MobileLog.d(TAG, "destroy ins of service.");
    }

    public static WorkoutForegroundService getInstance() {
        return mService;
    }

    public int getRunningRunId() {
        if (mRunManager == null) {
            MobileLog.e(TAG, "Init() hasn't called in the background service.");
        }

        // Logs and returns 0 rather than failing when init has not run.
        return mRunManager == null ? 0 : mRunManager.getCurrentRunId();
    }

    public Workout getRunningWorkout() {
        if (mRunManager == null) {
            MobileLog.e(TAG, "Init() hasn't called in the background service.");
        }

        // Logs and returns null instead of throwing when init has not run.
        return mRunManager == null ? null : mRunManager.getCurrentWorkout();
    }

    /**
     * A boxed Boolean: null means no RunManager exists yet, which is kept distinct from false.
     */
    public Boolean hasTtsPlayerInit() {
        if (mRunManager != null) {
            return mRunManager.hasTtsPlayerInit();
        }

        return null;
    }

    @Override
    protected int getServiceNotificationId() {
        return SERVICE_NOTIFICATION_ID;
    }

    @Override
    protected Notification createServiceNotification() {
        // Tapping the notification opens the run activity class supplied by TrackingCore.
        Intent notificationIntent = new Intent(this, TrackingCore.getRunActivityClass());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        String id = getString(R.string.default_fcm_channel_id);
        String channelName = getString(R.string.default_fcm_channel_name);
        String channelDescription = getString(R.string.default_fcm_channel_description);

        // Make notification channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, channelName, NotificationManager.IMPORTANCE_MIN);
            channel.setDescription(channelDescription);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // Make title and message.
        String title = getString(R.string.fs_ve_title);
        String msg = getString(R.string.fs_ve_msg);

        // The channel id is given on every API level, and NotificationCompat ignores it below API
        // 26.
        return new NotificationCompat.Builder(this, id)
                .setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent)
                .build();
    }

    @Override
    protected boolean isRunOnForeground() {
        // Reported to BackgroundService as true, independently of the isForegroundService flag
        // used by the cmd helpers.
        return true;
    }

    @Override
    protected int createForegroundServiceType() {
        return 8;
    }

    @Override
    protected CommandHandler createHandler(Looper looper) {
        // Reads mRunManager, so init must have run before this handler is created. Otherwise every
        // executor receives a null RunManager.
        return new WorkoutCommandHandler(mRunManager, this, looper);
    }
}
