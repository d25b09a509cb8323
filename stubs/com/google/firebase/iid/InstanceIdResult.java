/*
 * Stand-in for Firebase instance id's InstanceIdResult (com.google.firebase:firebase-iid): the
 * token of the stand-in FirebaseInstanceId.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
