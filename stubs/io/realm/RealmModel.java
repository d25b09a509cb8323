// Stand-in for Realm Java's io.realm.RealmModel (Realm's runtime needs its native library,
// which cannot load here): the marker interface of model classes.
package io.realm;

public interface RealmModel {
}
