/*
 * Started service that runs ParticipantManager.matchParticipantsInContacts with the application
 * context and true, logging the outcome through LogSubscriber "MatchContacts".
 */
package com.pelvivio.endurance.spectatorapp.model.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.utils.LogSubscriber;

public class ParticipantsMatchService extends Service {
    public static final String TAG = ParticipantsMatchService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, TAG + " onStartCommand");
        ParticipantManager.matchParticipantsInContacts(getApplicationContext(), true)
                .subscribe(new LogSubscriber("MatchContacts"));
        // START_STICKY asks the system to recreate the service after it is killed. Because the
        // intent is ignored, onStartCommand then reruns the match even when the intent is null.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
