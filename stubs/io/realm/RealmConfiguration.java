// Stand-in for Realm Java's io.realm.RealmConfiguration (Realm's runtime needs its native
// library). A configuration names a Realm file in the app's files directory; the stand-in keeps
// that file's contents in memory, keyed by its path.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    private final String mPath;
    private final long mSchemaVersion;
    private final boolean mDeleteRealmIfMigrationNeeded;
    private final RealmMigration mMigration;

    private RealmConfiguration(Builder builder) {
        mPath = new File(builder.mDirectory, builder.mName).getAbsolutePath();
        mSchemaVersion = builder.mSchemaVersion;
        mDeleteRealmIfMigrationNeeded = builder.mDeleteRealmIfMigrationNeeded;
        mMigration = builder.mMigration;
    }

    /**
     * These getters are package-private here, while Realm's RealmConfiguration exposes getPath,
     * getSchemaVersion, shouldDeleteRealmIfMigrationNeeded and getMigration as public methods.
     */
    String getPath() {
        return mPath;
    }

    long getSchemaVersion() {
        return mSchemaVersion;
    }

    boolean shouldDeleteRealmIfMigrationNeeded() {
        return mDeleteRealmIfMigrationNeeded;
    }

    RealmMigration getMigration() {
        return mMigration;
    }

    public static class Builder {
        private final File mDirectory;
        private String mName = Realm.DEFAULT_REALM_NAME;
        private long mSchemaVersion;
        private boolean mDeleteRealmIfMigrationNeeded;
        private RealmMigration mMigration;

        public Builder() {
            if (Realm.sApplicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            mDirectory = Realm.sApplicationContext.getFilesDir();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            mName = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            mSchemaVersion = schemaVersion;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            mDeleteRealmIfMigrationNeeded = true;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) {
                throw new IllegalArgumentException("A non-null migration must be provided");
            }
            mMigration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
