/*
 * Started service whose only work is to launch ParticipantManager.syncFavoriteParticipants with
 * the application context. The outcome is only logged, through a LogSubscriber tagged
 * "SyncFavoriteParticipants". The service never stops itself and refuses binding.
 */
package com.pelvivio.endurance.spectatorapp.model.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.utils.LogSubscriber;

public class ParticipantSyncService extends Service {
    public static final String TAG = "ParticipantSyncService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ParticipantManager.syncFavoriteParticipants(getApplicationContext())
                .subscribe(new LogSubscriber("SyncFavoriteParticipants"));
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
