// Stand-in for Realm Java's io.realm.Sort (Realm's runtime needs its native library).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
