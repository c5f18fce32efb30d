// Stand-in for Realm's io.realm.Realm (in-memory, for the JVM/Robolectric).
// Objects are kept as the plain Java instances given to copyToRealm, one list per class in insertion
// order. Fields are read and written by reflection (declared fields of the class and its superclasses
// up to RealmObject; static, transient and @Ignore fields are not stored). Transactions are flags: a
// failed transaction is left, but field writes already made are not rolled back.
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Realm {

    /** A block of writes run inside a write transaction. */
    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private static Realm defaultInstance;
    private static Context initContext;

    private final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
    private final List<WeakReference<RealmResults<?>>> observed = new ArrayList<>();
    private boolean inTransaction;

    private Realm() {
    }

    /**
     * The in-memory store stands for the app's database files: another application context (a
     * fresh app, as each Robolectric test starts one) gets an empty store. The context may be null.
     */
    public static synchronized void init(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        if (app != initContext) {
            initContext = app;
            defaultInstance = null;
        }
    }

    /** The one shared in-memory Realm of this process. */
    public static synchronized Realm getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new Realm();
        }
        return defaultInstance;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    // ---------------------------------------------------------------- transactions

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        inTransaction = true;
    }

    /** Ends the write transaction, then calls the change listeners whose results changed. */
    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changes cannot be committed: not in a write transaction.");
        }
        inTransaction = false;
        notifyListeners();
    }

    /** Runs the transaction inside begin/commit; on an exception the transaction is left and the exception rethrown. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            abortTransaction();
            throw e;
        }
    }

    /**
     * Runs the transaction at once on the calling thread (there is no background thread here),
     * then calls onSuccess, or onError with the exception. Without onError the exception is rethrown.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                        Transaction.OnError onError) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            abortTransaction();
            if (onError == null) {
                throw e;
            }
            onError.onError(e);
            return;
        }
        if (onSuccess != null) {
            onSuccess.onSuccess();
        }
    }

    private void abortTransaction() {
        if (inTransaction) {
            inTransaction = false;
            notifyListeners();
        }
    }

    void checkWritable() {
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // ---------------------------------------------------------------- writes

    /**
     * Stores the object itself (it is managed from then on) and returns it. Linked objects and
     * RealmList elements are stored too; a linked object whose primary key is already stored is
     * merged into the stored one. Throws RealmPrimaryKeyConstraintException when the object's
     * primary key is already stored. An already managed object is returned as it is.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkWritable();
        checkObject(object);
        if (isManaged(object)) {
            return object;
        }
        Field pk = primaryKeyField(object.getClass());
        if (pk != null) {
            Object key = read(pk, object);
            if (findByPrimaryKey(object.getClass(), pk, key) != null) {
                throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + key);
            }
        }
        store(object, new IdentityHashMap<Object, Object>());
        return object;
    }

    /** copyToRealm for each object, in order; a null iterable gives an empty list. */
    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        checkWritable();
        List<E> result = new ArrayList<>();
        if (objects != null) {
            for (E object : objects) {
                result.add(copyToRealm(object));
            }
        }
        return result;
    }

    /**
     * If an object with the same primary key is stored, copies every stored field of the given
     * object into the stored instance and returns the stored instance; otherwise stores the given
     * object like copyToRealm. The class must have a @PrimaryKey field.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkWritable();
        checkObject(object);
        if (primaryKeyField(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: "
                    + object.getClass());
        }
        @SuppressWarnings("unchecked")
        E stored = (E) save(object, new IdentityHashMap<Object, Object>());
        return stored;
    }

    /** copyToRealmOrUpdate for each object, in order; a null iterable gives an empty list. */
    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkWritable();
        List<E> result = new ArrayList<>();
        if (objects != null) {
            for (E object : objects) {
                result.add(copyToRealmOrUpdate(object));
            }
        }
        return result;
    }

    /**
     * A detached, unmanaged copy of a managed object: a shallow copy of the stored fields, where
     * each RealmList is copied into a new unmanaged RealmList (holding the same elements).
     */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        if (realmObject == null || !isManaged(realmObject)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        @SuppressWarnings("unchecked")
        E copy = (E) newInstance(realmObject.getClass());
        for (Field f : persistedFields(realmObject.getClass())) {
            Object value = read(f, realmObject);
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                list.addAll((RealmList<?>) value);
                value = list;
            }
            write(f, copy, value);
        }
        return copy;
    }

    /** Deletes every stored object of the class. */
    public void delete(Class<? extends RealmModel> clazz) {
        checkWritable();
        deleteObjects(new ArrayList<>(table(clazz)));
    }

    // ---------------------------------------------------------------- store internals

    List<Object> table(Class<?> clazz) {
        List<Object> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    boolean isManaged(Object object) {
        if (object instanceof RealmObject) {
            RealmObject ro = (RealmObject) object;
            return ro.realm == this && !ro.deleted;
        }
        return indexOfIdentity(table(object.getClass()), object) >= 0;
    }

    private static void checkObject(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (object instanceof RealmObject && ((RealmObject) object).deleted) {
            throw new IllegalArgumentException("Object is no longer valid to operate on. Was it deleted?");
        }
    }

    /** Update semantics: returns the managed object that now stands for the given one. */
    Object save(Object object, Map<Object, Object> done) {
        if (isManaged(object)) {
            return object;
        }
        Object already = done.get(object);
        if (already != null) {
            return already;
        }
        checkObject(object);
        Field pk = primaryKeyField(object.getClass());
        Object existing = pk == null ? null : findByPrimaryKey(object.getClass(), pk, read(pk, object));
        if (existing == null) {
            store(object, done);
            return object;
        }
        done.put(object, existing);
        for (Field f : persistedFields(object.getClass())) {
            Object newValue = read(f, object);
            Object oldValue = read(f, existing);
            if (newValue instanceof RealmList && oldValue instanceof RealmList && newValue != oldValue) {
                // keep the stored list instance, as a managed RealmList is one per object
                @SuppressWarnings("unchecked")
                RealmList<Object> oldList = (RealmList<Object>) oldValue;
                List<Object> elements = new ArrayList<Object>((RealmList<?>) newValue);
                oldList.clear();
                oldList.addAll(elements);
            } else {
                write(f, existing, newValue);
            }
        }
        linkChildren(existing, done);
        return existing;
    }

    /** Saves a single element added to a managed RealmList. */
    Object saveLinked(Object object) {
        return save(object, new IdentityHashMap<Object, Object>());
    }

    private void store(Object object, Map<Object, Object> done) {
        done.put(object, object);
        table(object.getClass()).add(object);
        if (object instanceof RealmObject) {
            ((RealmObject) object).realm = this;
        }
        linkChildren(object, done);
    }

    private void linkChildren(Object object, Map<Object, Object> done) {
        for (Field f : persistedFields(object.getClass())) {
            Object value = read(f, object);
            if (value instanceof RealmModel) {
                Object managed = save(value, done);
                if (managed != value) {
                    write(f, object, managed);
                }
            } else if (value instanceof RealmList) {
                @SuppressWarnings("unchecked")
                RealmList<Object> list = (RealmList<Object>) value;
                list.realm = this;
                for (int i = 0; i < list.size(); i++) {
                    Object element = list.get(i);
                    if (element instanceof RealmModel) {
                        Object managed = save(element, done);
                        if (managed != element) {
                            list.setUnmanaged(i, managed);
                        }
                    }
                }
            }
        }
    }

    private Object findByPrimaryKey(Class<?> clazz, Field pk, Object key) {
        for (Object stored : table(clazz)) {
            if (valuesEqual(read(pk, stored), key)) {
                return stored;
            }
        }
        return null;
    }

    /**
     * Removes the objects from their tables and marks them invalid. As in Realm, links to them
     * from stored objects become null and they are taken out of stored RealmLists.
     */
    void deleteObjects(Collection<?> objects) {
        Set<Object> gone = java.util.Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        for (Object object : objects) {
            List<Object> table = table(object.getClass());
            int index = indexOfIdentity(table, object);
            if (index >= 0) {
                table.remove(index);
                gone.add(object);
                if (object instanceof RealmObject) {
                    ((RealmObject) object).deleted = true;
                }
            }
        }
        if (gone.isEmpty()) {
            return;
        }
        for (List<Object> table : tables.values()) {
            for (Object stored : table) {
                for (Field f : persistedFields(stored.getClass())) {
                    Object value = read(f, stored);
                    if (value != null && gone.contains(value)) {
                        write(f, stored, null);
                    } else if (value instanceof RealmList) {
                        Iterator<?> it = ((RealmList<?>) value).iterator();
                        while (it.hasNext()) {
                            if (gone.contains(it.next())) {
                                it.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    private static int indexOfIdentity(List<Object> list, Object object) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == object) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- change listeners

    void observe(RealmResults<?> results) {
        for (WeakReference<RealmResults<?>> ref : observed) {
            if (ref.get() == results) {
                return;
            }
        }
        observed.add(new WeakReference<RealmResults<?>>(results));
    }

    private void notifyListeners() {
        for (WeakReference<RealmResults<?>> ref : new ArrayList<>(observed)) {
            RealmResults<?> results = ref.get();
            if (results == null) {
                observed.remove(ref);
            } else {
                results.notifyIfChanged();
            }
        }
    }

    /** What a listener compares: the objects in order with their field values, links two levels deep. */
    static List<Object> state(List<?> objects) {
        List<Object> state = new ArrayList<>();
        for (Object object : objects) {
            state.add(valueState(object, 2));
        }
        return state;
    }

    private static Object valueState(Object value, int depth) {
        if (value instanceof RealmModel) {
            if (depth <= 0) {
                return new Identity(value);
            }
            List<Object> state = new ArrayList<>();
            state.add(new Identity(value));
            for (Field f : persistedFields(value.getClass())) {
                state.add(valueState(read(f, value), depth - 1));
            }
            return state;
        }
        if (value instanceof RealmList) {
            List<Object> state = new ArrayList<>();
            for (Object element : (RealmList<?>) value) {
                state.add(valueState(element, depth));
            }
            return state;
        }
        if (value instanceof Collection) {
            return new Identity(value);
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof byte[]) {
            return ByteBuffer.wrap(((byte[]) value).clone());
        }
        return value;
    }

    private static final class Identity {
        private final Object object;

        Identity(Object object) {
            this.object = object;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Identity && ((Identity) o).object == object;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(object);
        }
    }

    // ---------------------------------------------------------------- reflection helpers

    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    /** The stored fields: declared instance fields up to RealmObject, without transient and @Ignore ones. */
    static synchronized List<Field> persistedFields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            List<Class<?>> chain = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                chain.add(0, c);
            }
            for (Class<?> c : chain) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || f.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : persistedFields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    static Field primaryKeyField(Class<?> clazz) {
        for (Field f : persistedFields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static Object read(Field f, Object object) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Field f, Object object, Object value) {
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName() + " (a no-argument constructor is needed)", e);
        }
    }

    /**
     * Checks a (dotted) field path against a model class, as Realm does when a query is built.
     * Returns the class of the last field (the element class for a list).
     */
    static Class<?> checkPath(Class<?> clazz, String path) {
        Class<?> current = clazz;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            if (i > 0 && !RealmModel.class.isAssignableFrom(current)) {
                throw new IllegalArgumentException("Invalid query: '" + parts[i - 1] + "' in '" + path
                        + "' does not link to a Realm object.");
            }
            Field f = field(current, parts[i]);
            if (f == null) {
                throw new IllegalArgumentException("Invalid query: field '" + parts[i] + "' not found in class '"
                        + current.getSimpleName() + "'.");
            }
            current = f.getType();
            if (List.class.isAssignableFrom(current)) {
                Type type = f.getGenericType();
                if (type instanceof ParameterizedType
                        && ((ParameterizedType) type).getActualTypeArguments()[0] instanceof Class) {
                    current = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
                } else {
                    current = Object.class;
                }
            }
        }
        return current;
    }

    /** equals(), with numbers compared by value (an int field matches an Integer or Long value). */
    static boolean valuesEqual(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a.equals(b);
    }
}
