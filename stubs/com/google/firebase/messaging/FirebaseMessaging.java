/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which is not
 * served and needs Google's servers. Plain: it remembers the topics subscribed to.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    private final Set<String> mTopics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    /**
     * Returns nothing; Firebase's version returns a Task.
     */
    public void subscribeToTopic(String topic) {
        mTopics.add(topic);
    }

    public Set<String> getTopics() {
        return mTopics;
    }
}
