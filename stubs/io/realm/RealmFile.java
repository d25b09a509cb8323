// Part of the stand-in for Realm Java (Realm's runtime needs its native library): the contents
// of one Realm file, held in memory for the life of the process. Each model class is a table of
// objects keyed by primary key, kept in insertion order, which is the order unsorted queries
// return. Write transactions are serialised by one lock per file, as Realm's are.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.annotations.Required;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

final class RealmFile {
    private static final Map<String, RealmFile> sFiles = new HashMap<>();

    final ReentrantLock mWriteLock = new ReentrantLock();
    private final Map<Class<?>, Table> mTables = new LinkedHashMap<>();
    private long mSchemaVersion;

    /**
     * Opens the file a configuration names. A file stored under another schema version is reset
     * when the configuration allows it, else handed to the configuration's migration.
     */
    static synchronized RealmFile open(RealmConfiguration configuration) {
        RealmFile file = sFiles.get(configuration.getPath());
        if (file == null) {
            file = new RealmFile();
            file.mSchemaVersion = configuration.getSchemaVersion();
            sFiles.put(configuration.getPath(), file);
        } else if (file.mSchemaVersion != configuration.getSchemaVersion()) {
            if (configuration.shouldDeleteRealmIfMigrationNeeded()) {
                file = new RealmFile();
                sFiles.put(configuration.getPath(), file);
            } else if (configuration.getMigration() != null) {
                configuration.getMigration().migrate(new DynamicRealm(file.schema()),
                        file.mSchemaVersion, configuration.getSchemaVersion());
            } else {
                throw new IllegalStateException("Migration is required due to schema version change: "
                        + file.mSchemaVersion + " -> " + configuration.getSchemaVersion());
            }
            file.mSchemaVersion = configuration.getSchemaVersion();
        }
        return file;
    }

    synchronized Table table(Class<?> clazz) {
        Table table = mTables.get(clazz);
        if (table == null) {
            table = new Table(clazz);
            mTables.put(clazz, table);
        }
        return table;
    }

    private synchronized RealmSchema schema() {
        Map<String, RealmObjectSchema> classes = new HashMap<>();
        for (Table table : mTables.values()) {
            // The schema gets the table's own column map, so a migration's addField only records a
            // column name and type in that map. No Java field is added, so the new column holds no
            // values, unlike Realm, where the file's schema gains a real column.
            classes.put(table.mClassName, new RealmObjectSchema(table.mClassName, table.mColumns));
        }
        return new RealmSchema(classes);
    }

    /**
     * The rows of every table with their field values, so a cancelled transaction can put them
     * back.
     */
    synchronized Map<Table, Map<Object, Object[]>> snapshot() {
        Map<Table, Map<Object, Object[]>> snapshot = new HashMap<>();
        for (Table table : mTables.values()) {
            snapshot.put(table, table.snapshot());
        }
        return snapshot;
    }

    synchronized void restore(Map<Table, Map<Object, Object[]>> snapshot) {
        for (Map.Entry<Table, Map<Object, Object[]>> entry : snapshot.entrySet()) {
            entry.getKey().restore(entry.getValue());
        }
        mTables.values().retainAll(snapshot.keySet());
    }

    static final class Table {
        final Class<?> mClass;
        final String mClassName;
        final Map<String, Field> mFields = new LinkedHashMap<>();
        final Map<String, Class<?>> mColumns = new LinkedHashMap<>();
        private final List<Field> mRequired = new ArrayList<>();
        private Field mPrimaryKey;
        /**
         * Rows keyed by primary key, or by the object itself for classes without one.
         */
        private final LinkedHashMap<Object, Object> mRows = new LinkedHashMap<>();
        private final Map<Object, Object> mKeyOf = new java.util.IdentityHashMap<>();

        Table(Class<?> clazz) {
            mClass = clazz;
            RealmClass realmClass = clazz.getAnnotation(RealmClass.class);
            mClassName = realmClass != null && !realmClass.name().isEmpty() ? realmClass.name() : clazz.getSimpleName();
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    mFields.put(field.getName(), field);
                    RealmField realmField = field.getAnnotation(RealmField.class);
                    String column = realmField != null && !realmField.name().isEmpty() ? realmField.name() : field.getName();
                    mColumns.put(column, field.getType());
                    if (field.isAnnotationPresent(PrimaryKey.class)) {
                        mPrimaryKey = field;
                    }
                    if (field.isAnnotationPresent(Required.class)) {
                        mRequired.add(field);
                    }
                }
            }
        }

        Field field(String name) {
            Field field = mFields.get(name);
            if (field == null) {
                throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + mClassName + "'.");
            }
            return field;
        }

        static Object get(Field field, Object object) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void set(Field field, Object object, Object value) {
            try {
                field.set(object, value instanceof Date ? new Date(((Date) value).getTime()) : value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        synchronized boolean isManaged(Object object) {
            return mKeyOf.containsKey(object);
        }

        /**
         * The managed rows in insertion order.
         */
        synchronized List<Object> rows() {
            // The rows are the stored model objects themselves, not proxies. Assigning their
            // fields changes the stored data at once, even outside a write transaction, where
            // Realm throws IllegalStateException.
            return new ArrayList<>(mRows.values());
        }

        /**
         * Stores a copy of the object's fields: into the row with the same primary key if there is
         * one, else as a new row at the end.
         */
        synchronized void insertOrUpdate(Object object) {
            for (Field field : mRequired) {
                if (get(field, object) == null) {
                    throw new IllegalArgumentException("Trying to set non-nullable field '" + field.getName() + "' to null.");
                }
            }
            Object key = mPrimaryKey != null ? get(mPrimaryKey, object) : new Object();
            Object row = mRows.get(key);
            if (row == null) {
                row = newInstance();
                mRows.put(key, row);
                mKeyOf.put(row, key);
            }
            copyFields(object, row);
        }

        synchronized void delete(Object row) {
            if (mKeyOf.containsKey(row)) {
                mRows.remove(mKeyOf.remove(row));
            }
        }

        /**
         * A detached copy of a row: only stored fields are copied, ignored ones keep their
         * defaults.
         */
        synchronized Object copy(Object row) {
            Object copy = newInstance();
            copyFields(row, copy);
            return copy;
        }

        private void copyFields(Object from, Object to) {
            for (Field field : mFields.values()) {
                set(field, to, get(field, from));
            }
        }

        private Object newInstance() {
            try {
                Constructor<?> constructor = mClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("A RealmModel needs a constructor without arguments: " + mClass, e);
            }
        }

        private synchronized Map<Object, Object[]> snapshot() {
            Map<Object, Object[]> snapshot = new LinkedHashMap<>();
            for (Map.Entry<Object, Object> entry : mRows.entrySet()) {
                Object[] values = new Object[mFields.size() + 1];
                values[0] = entry.getValue();
                int i = 1;
                for (Field field : mFields.values()) {
                    values[i++] = get(field, entry.getValue());
                }
                snapshot.put(entry.getKey(), values);
            }
            return snapshot;
        }

        private synchronized void restore(Map<Object, Object[]> snapshot) {
            mRows.clear();
            mKeyOf.clear();
            for (Map.Entry<Object, Object[]> entry : snapshot.entrySet()) {
                Object row = entry.getValue()[0];
                int i = 1;
                for (Field field : mFields.values()) {
                    set(field, row, entry.getValue()[i++]);
                }
                mRows.put(entry.getKey(), row);
                mKeyOf.put(row, entry.getKey());
            }
        }
    }
}
