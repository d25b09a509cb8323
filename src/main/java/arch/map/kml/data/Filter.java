package arch.map.kml.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Conditions on feature values (see Feature.apply), joined with AND or OR. Each condition takes
 * a key, a value and a mode: MODE_EXACT needs the value to be equal, MODE_PREFIX to start with
 * the given value. In an AND filter, conditions on one key are alternatives: a feature passes a key
 * when any of them holds. An AND filter without conditions matches every feature, an OR one none.
 */
public class Filter implements Parcelable {

    /**
     * Any mode other than MODE_PREFIX is treated as exact.
     */
    public static final int MODE_EXACT = 0;
    public static final int MODE_PREFIX = 2;

    private final boolean mAnd;
    private final ArrayList<String> mKeys = new ArrayList<>();
    private final ArrayList<String> mValues = new ArrayList<>();
    private final ArrayList<Integer> mModes = new ArrayList<>();

    private Filter(boolean and) {
        mAnd = and;
    }

    public static Filter createAndFilter() {
        return new Filter(true);
    }

    public static Filter createOrFilter() {
        return new Filter(false);
    }

    public Filter add(String key, String value) {
        return add(key, value, MODE_EXACT);
    }

    /**
     * Keys, values and modes are three parallel lists; index i across them is one condition.
     */
    public Filter add(String key, String value, int mode) {
        mKeys.add(key);
        mValues.add(value);
        mModes.add(mode);
        return this;
    }

    boolean apply(Feature feature) {
        for (int i = 0; i < mKeys.size(); i++) {
            // matchesAny checks every condition with this key, not just index i. Example: AND of
            // geometry=Point, geometry=Polygon and styleUrl prefix "#a" passes a Point whose
            // styleUrl is "#abc".
            boolean match = matchesAny(feature, mKeys.get(i));
            if (mAnd && !match) {
                return false;
            }
            if (!mAnd && match) {
                return true;
            }
        }
        // Reached when no key decided the result: true for AND, false for OR, which also covers an
        // empty filter.
        return mAnd;
    }

    private boolean matchesAny(Feature feature, String key) {
        for (int i = 0; i < mKeys.size(); i++) {
            if (key.equals(mKeys.get(i)) && matches(feature.getFilterValue(key), mValues.get(i), mModes.get(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(String actual, String expected, int mode) {
        // A null on either side never matches, in either mode.
        if (actual == null || expected == null) {
            return false;
        }
        if (mode == MODE_PREFIX) {
            return actual.startsWith(expected);
        }
        return actual.equals(expected);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel must read the fields in this same order: flag, keys, values, modes.
        dest.writeInt(mAnd ? 1 : 0);
        dest.writeStringList(mKeys);
        dest.writeStringList(mValues);
        dest.writeList(mModes);
    }

    public static final Creator<Filter> CREATOR = new Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel in) {
            Filter filter = new Filter(in.readInt() == 1);
            in.readStringList(filter.mKeys);
            in.readStringList(filter.mValues);
            in.readList(filter.mModes, Integer.class.getClassLoader());
            return filter;
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };

    @Override
    public String toString() {
        return (mAnd ? "AND" : "OR") + mKeys + mValues + mModes;
    }
}
