/*
 * Polls friend notifications once a minute for as long as the service exists and shows each one as
 * a system notification. onCreate starts a single static Timer that runs PollNotificationTask at a
 * fixed rate from time zero, and onDestroy cancels it. Each tick calls
 * FriendManager.loadNotifications and observes the result on the main thread. For every
 * FriendEntity it builds a Friend; if that Friend's notification text is not empty, it is posted
 * on the friend channel. Tapping the notification opens HomeActivity on the favourites module's
 * friend finder tab.
 */
package com.pelvivio.endurance.spectatorapp.model.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Friend;
import com.pelvivio.endurance.spectatorapp.model.Module;
import com.pelvivio.endurance.spectatorapp.model.event.FriendManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.FriendEntity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class PollNotificationService extends Service {
    private static final String POLL_NOTIFICATION_TIMER = "PollNotificationTimer";
    private static final String FRIEND_CHANNEL_ID = "friend_notifications";
    /**
     * The timer is static, so initTimer can cancel one left over by an earlier instance before
     * creating a new one; at most one poll timer is referenced at a time.
     */
    private static Timer sPollNotificationTimer;

    private PollNotificationTask mTask;
    public static final String TAG = PollNotificationService.class.getSimpleName();
    private static final int INTERVAL_MINUTES = 1;
    private static final long ONE_MINUTE = 60 * 1000;

    @Override
    public void onCreate() {
        initTimer();
    }

    @Override
    public void onDestroy() {
        destroyTimer();
    }

    private void initTimer() {
        // Cancelling first keeps a repeated onCreate from stacking timers that would each poll.
        destroyTimer();
        mTask = new PollNotificationTask(getApplicationContext());
        sPollNotificationTimer = new Timer(POLL_NOTIFICATION_TIMER, false);
        // A delay of 0 runs the first poll immediately, then every ONE_MINUTE (60 * 1000 = 60,000
        // ms) on the non-daemon timer thread.
        sPollNotificationTimer.scheduleAtFixedRate(mTask, 0, ONE_MINUTE);
        Log.d(TAG, TAG + " schedule poll notification in period = " + ONE_MINUTE);
    }

    private void destroyTimer() {
        if (sPollNotificationTimer != null) {
            sPollNotificationTimer.cancel();
            sPollNotificationTimer.purge();
            sPollNotificationTimer = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static class PollNotificationTask extends TimerTask implements Observer<List<FriendEntity>> {
        /**
         * The Timer thread holds the task, so a weak reference keeps the task from pinning the
         * context. Once the reference is cleared, run and showFriendNotification do nothing.
         */
        private WeakReference<Context> mContext;

        public PollNotificationTask(Context context) {
            mContext = new WeakReference<>(context);
        }

        @Override
        public void run() {
            Context context = mContext.get();
            if (context != null) {
                // Every tick subscribes this same task again, so one observer receives many loads.
                // Results arrive on the main thread, where the notifications are posted.
                FriendManager.loadNotifications(context)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this);
            }
        }

        private void showFriendNotification(FriendEntity friendEntity) {
            Context context = mContext.get();
            if (context == null) {
                return;
            }

            Friend friend = new Friend(friendEntity);
            String content = friend.getNotificationContent(context);
            if (!TextUtils.isEmpty(content)) {
                // The friend id string is parsed as a long and narrowed to an int notification id,
                // so a newer notification for the same friend replaces the older one. For example,
                // "42" gives 42, and 4294967338 also narrows to 42.
                long id = Long.valueOf(friend.getId());
                showNotification(context, (int) id, context.getString(R.string.app_name), content);
            }
        }

        private void showNotification(Context context, int id, String title, String content) {
            NotificationCompat.Builder mBuilder = createNotificationBuilder(context, title, content);
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels are required from O. Creating a channel whose id already exists keeps that
            // channel instead of adding a second, so this runs on every notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(FRIEND_CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            notificationManager.notify(id, mBuilder.build());
        }

        private NotificationCompat.Builder createNotificationBuilder(Context context,
                                                                     String title, String content) {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, FRIEND_CHANNEL_ID)
                            .setSmallIcon(R.drawable.default_notification)
                            .setContentTitle(title)
                            .setContentText(content)
                            .setAutoCancel(true);

            Intent resultIntent = new Intent(context, HomeActivity.class);
            resultIntent.putExtra(HomeActivity.EXTRA_MODULE, Module.MY_FAVORITE);
            resultIntent.putExtra(HomeActivity.EXTRA_SELECTED_TAB, context.getString(R.string.tab_friend_finder));
            // Request code 0 with FLAG_UPDATE_CURRENT makes all friend notifications share one
            // PendingIntent whose extras are replaced each time; here those extras are always the
            // same.
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(context, 0,
                            resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);

            return mBuilder;
        }

        @Override
        public void onCompleted() {
            Log.d(TAG, "Poll friend notifications complete");
        }

        @Override
        public void onError(Throwable e) {
            // Errors are only logged, and the next tick starts a fresh load.
            Log.d(TAG, "Poll friend notifications error: ", e);
        }

        @Override
        public void onNext(List<FriendEntity> friendEntities) {
            showFriendNotifications(friendEntities);
        }

        private void showFriendNotifications(List<FriendEntity> friendEntities) {
            // A null or empty result posts nothing.
            if (friendEntities == null || friendEntities.isEmpty()) {
                return;
            }
            for (FriendEntity friend : friendEntities) {
                showFriendNotification(friend);
            }
        }
    }
}
