// Stand-in for Realm's io.realm.RealmQuery (in-memory, for the JVM/Robolectric).
// Conditions are joined with AND; or() starts a new AND-group, so a.b.or().c.d means (a AND b) OR (c AND d).
// Field names may be dotted paths through links ("user.id") and lists ("cloudApps.string"): a path
// through a list matches when any element matches.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E> {

    /** One condition on the values found at a field path. */
    private interface ValueTest {
        boolean test(Object value);
    }

    private static final class Condition {
        final String[] path;
        final ValueTest test;

        Condition(String[] path, ValueTest test) {
            this.path = path;
            this.test = test;
        }
    }

    private final Realm realm;
    private final Class<?> clazz;
    private final List<List<Condition>> groups = new ArrayList<>();
    private final List<String> sortFields = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();

    RealmQuery(Realm realm, Class<?> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<Condition>());
    }

    // ---------------------------------------------------------------- conditions

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return notEqual(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return notEqual(fieldName, value);
    }

    /** The String field contains the value (case-sensitive). */
    public RealmQuery<E> contains(String fieldName, final String value) {
        return add(fieldName, new ValueTest() {
            @Override
            public boolean test(Object v) {
                return v instanceof String && value != null && ((String) v).contains(value);
            }
        });
    }

    /** Ends the current AND-group; the following conditions form an alternative. */
    public RealmQuery<E> or() {
        groups.add(new ArrayList<Condition>());
        return this;
    }

    /** Orders the results by the field; a later sort takes priority, earlier ones break ties. */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Realm.checkPath(clazz, fieldName);
        sortFields.add(fieldName);
        sortOrders.add(sortOrder == null ? Sort.ASCENDING : sortOrder);
        return this;
    }

    // ---------------------------------------------------------------- results

    /** A live result: it runs this query again each time it is read. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, copy());
    }

    /** The first match, or null. */
    public E findFirst() {
        List<E> matches = evaluate();
        return matches.isEmpty() ? null : matches.get(0);
    }

    public long count() {
        return evaluate().size();
    }

    // ---------------------------------------------------------------- internals

    private RealmQuery<E> equal(String fieldName, final Object value) {
        return add(fieldName, new ValueTest() {
            @Override
            public boolean test(Object v) {
                return Realm.valuesEqual(v, value);
            }
        });
    }

    private RealmQuery<E> notEqual(String fieldName, final Object value) {
        return add(fieldName, new ValueTest() {
            @Override
            public boolean test(Object v) {
                return !Realm.valuesEqual(v, value);
            }
        });
    }

    private RealmQuery<E> add(String fieldName, ValueTest test) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Non-empty field name required.");
        }
        Realm.checkPath(clazz, fieldName);
        groups.get(groups.size() - 1).add(new Condition(fieldName.split("\\."), test));
        return this;
    }

    RealmQuery<E> copy() {
        RealmQuery<E> copy = new RealmQuery<>(realm, clazz);
        copy.groups.clear();
        for (List<Condition> group : groups) {
            copy.groups.add(new ArrayList<>(group));
        }
        copy.sortFields.addAll(sortFields);
        copy.sortOrders.addAll(sortOrders);
        return copy;
    }

    /** Runs the query now over the current contents. */
    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        List<E> base = (List<E>) new ArrayList<>(realm.table(clazz));
        List<E> matches = new ArrayList<>();
        for (E object : base) {
            if (matches(object)) {
                matches.add(object);
            }
        }
        for (int i = 0; i < sortFields.size(); i++) {
            final String[] path = sortFields.get(i).split("\\.");
            final boolean descending = sortOrders.get(i) == Sort.DESCENDING;
            // List.sort is stable, so earlier orderings remain as tie-breakers
            Collections.sort(matches, new Comparator<E>() {
                @Override
                public int compare(E a, E b) {
                    int c = compareValues(sortValue(a, path), sortValue(b, path));
                    return descending ? -c : c;
                }
            });
        }
        return matches;
    }

    private boolean matches(Object object) {
        boolean anyConditions = false;
        for (List<Condition> group : groups) {
            if (group.isEmpty()) {
                continue;
            }
            anyConditions = true;
            boolean all = true;
            for (Condition condition : group) {
                if (!holds(object, condition)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return !anyConditions;
    }

    private static boolean holds(Object object, Condition condition) {
        List<Object> values = new ArrayList<>();
        collect(object, condition.path, 0, values);
        for (Object value : values) {
            if (condition.test.test(value)) {
                return true;
            }
        }
        return false;
    }

    /** The values at the path: a null link gives null, a list gives the values of all its elements. */
    private static void collect(Object object, String[] path, int index, List<Object> out) {
        if (index == path.length) {
            out.add(object);
            return;
        }
        if (object == null) {
            out.add(null);
            return;
        }
        java.lang.reflect.Field f = Realm.field(object.getClass(), path[index]);
        if (f == null) {
            throw new IllegalArgumentException("Invalid query: field '" + path[index] + "' not found in class '"
                    + object.getClass().getSimpleName() + "'.");
        }
        Object value = Realm.read(f, object);
        if (value instanceof List) {
            for (Object element : new ArrayList<Object>((List<?>) value)) {
                collect(element, path, index + 1, out);
            }
        } else {
            collect(value, path, index + 1, out);
        }
    }

    private static Object sortValue(Object object, String[] path) {
        List<Object> values = new ArrayList<>();
        collect(object, path, 0, values);
        return values.isEmpty() ? null : values.get(0);
    }

    /** Nulls first, numbers by value, otherwise compareTo. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return 0;
    }
}
