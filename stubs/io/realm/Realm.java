// Stand-in for Realm Java's io.realm.Realm (Realm's runtime needs its native library, which
// cannot load here). Objects live in memory per Realm file path (see RealmFile): queries return
// the managed (live) objects, copyFromRealm detaches a copy, and changes go through write
// transactions that are undone when they throw.
package io.realm;

import android.content.Context;

import java.util.Map;

public class Realm {
    static final String DEFAULT_REALM_NAME = "default.realm";

    static Context sApplicationContext;
    private static RealmConfiguration sDefaultConfiguration;

    private final RealmFile mFile;
    private boolean mInTransaction;
    private boolean mClosed;

    private Realm(RealmFile file) {
        mFile = file;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Once per application: a new application (a new process) gets a fresh default setup.
        if (sApplicationContext != applicationContext) {
            sApplicationContext = applicationContext;
            sDefaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        sDefaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = sDefaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // Each call builds a new instance, unlike Realm, which returns the thread's cached
        // instance and counts references.
        return new Realm(RealmFile.open(configuration));
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, mFile.table(clazz));
    }

    /**
     * A copy detached from the Realm, holding the stored fields only.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        if (realmObject == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        RealmFile.Table table = mFile.table(realmObject.getClass());
        if (!table.isManaged(realmObject)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return (E) table.copy(realmObject);
    }

    public void insertOrUpdate(RealmModel object) {
        checkIfInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
        }
        mFile.table(object.getClass()).insertOrUpdate(object);
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkIfValid();
        if (mInTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        mFile.mWriteLock.lock();
        Map<RealmFile.Table, Map<Object, Object[]>> snapshot = mFile.snapshot();
        mInTransaction = true;
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            mFile.restore(snapshot);
            throw e;
        } finally {
            mInTransaction = false;
            mFile.mWriteLock.unlock();
        }
    }

    /**
     * This instance can no longer be used; the objects already stored stay in the file.
     */
    public void close() {
        mClosed = true;
    }

    /**
     * Only the closed flag is checked here, unlike Realm, which also throws when an instance is
     * used off the thread that opened it.
     */
    private void checkIfValid() {
        if (mClosed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkIfInTransaction() {
        if (!mInTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
