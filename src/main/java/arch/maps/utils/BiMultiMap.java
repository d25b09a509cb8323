/*
 * A HashMap whose values are single objects or Collections, plus an inverse map from each value,
 * or from each element of a collection value, back to its key. The inverse map is kept in step by
 * put, putAll, remove and clear.
 */
package arch.maps.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BiMultiMap<K> extends HashMap<K, Object> {

    private final Map<Object, K> mValuesToKeys = new HashMap<>();

    @Override
    public void putAll(Map<? extends K, ?> m) {
        // Each entry goes through this class's put, so collection values are indexed element by
        // element.
        for (Entry<? extends K, ?> e : m.entrySet())
            put(e.getKey(), e.getValue());
    }

    // Only allows a single primitive value per key.

    @Override
    public Object put(K key, Object value) {

        if (value instanceof Collection) {
            // The cast selects the Collection overload, which indexes each element rather than the
            // collection itself.
            return put(key, (Collection) value);
        } else {
            mValuesToKeys.put(value, key);
            return super.put(key, value);
        }
    }

    // Allows multiple collection values per key.

    public Object put(K key, Collection values) {

        for (Object value : values) {
            mValuesToKeys.put(value, key);
        }

        return super.put(key, values);
    }

    @Override
    public Object remove(Object key) {

        Object value = super.remove(key);

        if (value instanceof Collection) {
            for (Object v : (Collection) value) {
                mValuesToKeys.remove(v);
            }
        } else {
            mValuesToKeys.remove(value);
        }

        return value;
    }

    @Override
    public void clear() {
        super.clear();
        mValuesToKeys.clear();
    }

    // Clone

    @Override
    public BiMultiMap<K> clone() {

        BiMultiMap<K> clone = new BiMultiMap<>();
        // super.clone() is a shallow HashMap copy. Putting its entries into a fresh instance
        // rebuilds the inverse map instead of sharing this one's.
        clone.putAll((Map) super.clone());
        return clone;
    }

    // Useful inverse getters (guaranteed only when one-to-one mapping).

    public K getKey(Object value) {
        // When two keys share a value, the key put last is returned.
        return mValuesToKeys.get(value);
    }
}
