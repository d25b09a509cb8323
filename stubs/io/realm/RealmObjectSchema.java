// Stand-in for Realm Java's io.realm.RealmObjectSchema (Realm's runtime needs its native
// library): the columns of one stored class under their internal names (@RealmField names).
package io.realm;

import java.util.Map;

public class RealmObjectSchema {
    private final String mClassName;
    private final Map<String, Class<?>> mFields;

    RealmObjectSchema(String className, Map<String, Class<?>> fields) {
        mClassName = className;
        mFields = fields;
    }

    /**
     * Unsupported types are accepted here; Realm rejects them.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (mFields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + mClassName + "': " + fieldName);
        }
        mFields.put(fieldName, fieldType);
        return this;
    }
}
