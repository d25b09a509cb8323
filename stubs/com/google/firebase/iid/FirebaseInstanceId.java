/*
 * Stand-in for Firebase instance id (com.google.firebase:firebase-iid), which is not served and
 * needs Google's servers. Plain: one token per process, made here, handed out as a finished task.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private final String mToken = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Task.forResult(() -> mToken);
    }
}
