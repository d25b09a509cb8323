// Stand-in for Realm Java's io.realm.RealmQuery (Realm's runtime needs its native library).
// Conditions name the model's Java fields. They are joined by AND; or() starts another
// alternative within the current group, and AND binds tighter than OR, as in Realm.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {
    private interface Condition {
        boolean matches(Object row);
    }

    /**
     * A group is a list of alternatives, each a list of conditions that must all hold.
     */
    private static final class Group implements Condition {
        final List<List<Condition>> mAlternatives = new ArrayList<>();

        Group() {
            mAlternatives.add(new ArrayList<>());
        }

        @Override
        public boolean matches(Object row) {
            for (List<Condition> alternative : mAlternatives) {
                boolean all = true;
                for (Condition condition : alternative) {
                    if (!condition.matches(row)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }

        void add(Condition condition) {
            mAlternatives.get(mAlternatives.size() - 1).add(condition);
        }
    }

    private final Realm mRealm;
    private final RealmFile.Table mTable;
    private final Deque<Group> mGroups = new ArrayDeque<>();
    private Field mSortField;
    private Sort mSortOrder;

    RealmQuery(Realm realm, RealmFile.Table table) {
        mRealm = realm;
        mTable = table;
        mGroups.push(new Group());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addEquality(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addEquality(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Double value) {
        return addEquality(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return addEquality(fieldName, value, false);
    }

    public RealmQuery<E> beginGroup() {
        Group group = new Group();
        mGroups.peek().add(group);
        mGroups.push(group);
        return this;
    }

    public RealmQuery<E> or() {
        List<List<Condition>> alternatives = mGroups.peek().mAlternatives;
        if (alternatives.get(alternatives.size() - 1).isEmpty()) {
            throw new UnsupportedOperationException("Missing left-hand side of OR");
        }
        alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (mGroups.size() < 2) {
            throw new UnsupportedOperationException("Unbalanced parentheses: endGroup without beginGroup");
        }
        mGroups.pop();
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        mSortField = mTable.field(fieldName);
        mSortOrder = sortOrder;
        return this;
    }

    /**
     * The first match, managed: changes made to it in a write transaction are stored.
     */
    public E findFirst() {
        List<E> matches = find();
        return matches.isEmpty() ? null : matches.get(0);
    }

    public RealmResults<E> findAll() {
        // The list is fixed when the query runs, unlike Realm's RealmResults, which update
        // themselves as the Realm changes.
        return new RealmResults<>(mRealm, mTable, find());
    }

    /**
     * The largest value of a numeric field over the matches: a Long for integer fields, a Double
     * otherwise, null when no match holds a value.
     */
    public Number max(String fieldName) {
        Field field = mTable.field(fieldName);
        Number max = null;
        for (E row : find()) {
            // A non-numeric field fails here with ClassCastException, while Realm throws
            // IllegalArgumentException for max on such a field.
            Number value = (Number) RealmFile.Table.get(field, row);
            if (value != null && (max == null || compareNumbers(value, max) > 0)) {
                max = value;
            }
        }
        if (max == null) {
            return null;
        }
        return isIntegral(max) ? (Number) max.longValue() : (Number) max.doubleValue();
    }

    private RealmQuery<E> addEquality(String fieldName, Object value, boolean equal) {
        final Field field = mTable.field(fieldName);
        // The field's type is not checked. A value of an unrelated type simply never matches, and
        // numbers compare by value across types, whereas Realm rejects a value whose type does not
        // fit the field with IllegalArgumentException.
        mGroups.peek().add(row -> equal == valuesEqual(RealmFile.Table.get(field, row), value));
        return this;
    }

    @SuppressWarnings("unchecked")
    private List<E> find() {
        if (mGroups.size() != 1) {
            throw new UnsupportedOperationException("Unbalanced parentheses: beginGroup without endGroup");
        }
        Group root = mGroups.peek();
        List<E> matches = new ArrayList<>();
        for (Object row : mTable.rows()) {
            if (root.matches(row)) {
                matches.add((E) row);
            }
        }
        if (mSortField != null) {
            Comparator<E> comparator = (a, b) -> compareValues(RealmFile.Table.get(mSortField, a), RealmFile.Table.get(mSortField, b));
            matches.sort(mSortOrder == Sort.DESCENDING ? comparator.reversed() : comparator);
        }
        return matches;
    }

    private static boolean valuesEqual(Object stored, Object value) {
        if (stored instanceof Number && value instanceof Number) {
            return compareNumbers((Number) stored, (Number) value) == 0;
        }
        return Objects.equals(stored, value);
    }

    /**
     * Nulls sort first, as in Realm.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return compareNumbers((Number) a, (Number) b);
        }
        return ((Comparable) a).compareTo(b);
    }

    private static int compareNumbers(Number a, Number b) {
        if (isIntegral(a) && isIntegral(b)) {
            return Long.compare(a.longValue(), b.longValue());
        }
        return Double.compare(a.doubleValue(), b.doubleValue());
    }

    private static boolean isIntegral(Number number) {
        return number instanceof Integer || number instanceof Long || number instanceof Short || number instanceof Byte;
    }
}
