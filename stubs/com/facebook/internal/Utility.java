// Stand-in for the Facebook Android SDK's com.facebook.internal.Utility (not usable here): only
// map(list, mapper), which the app calls, with the SDK's rule that null results are left out.
package com.facebook.internal;

import java.util.ArrayList;
import java.util.List;

public final class Utility {

    public interface Mapper<T, K> {
        K apply(T item);
    }

    private Utility() {
    }

    /**
     * The items mapped in order, without the null results; null for a null list.
     */
    public static <T, K> List<K> map(List<T> target, Mapper<T, K> mapper) {
        if (target == null) {
            return null;
        }
        List<K> list = new ArrayList<>();
        for (T item : target) {
            K mapped = mapper.apply(item);
            if (mapped != null) {
                list.add(mapped);
            }
        }
        return list;
    }
}
