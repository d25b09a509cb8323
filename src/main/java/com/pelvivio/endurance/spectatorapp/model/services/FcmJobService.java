/*
 * Runs the job that EventFirebaseMessagingService schedules on O and later, passing its transient
 * extras to EventNotificationManager. The send is synchronous and onStartJob returns false, so the
 * scheduler treats the job as finished and onStopJob has nothing to cancel.
 */
package com.pelvivio.endurance.spectatorapp.model.services;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.pelvivio.endurance.spectatorapp.model.notification.EventNotificationManager;

public class FcmJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        if (jobParameters == null) {
            return false;
        }
        EventNotificationManager eventNotificationManager = new EventNotificationManager(this);
        eventNotificationManager.send(jobParameters.getTransientExtras());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
