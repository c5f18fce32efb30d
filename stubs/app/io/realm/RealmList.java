// Stand-in for Realm's io.realm.RealmList (in-memory, for the JVM/Robolectric).
// A plain ArrayList. It becomes managed when the object holding it is stored; objects added to a
// managed list inside a write transaction are stored in the Realm too (merged by primary key).
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {

    // transient: kept out of Gson/Java serialization
    transient Realm realm;

    public RealmList() {
    }

    @Override
    public boolean add(E object) {
        return super.add(manage(object));
    }

    @Override
    public void add(int location, E object) {
        super.add(location, manage(object));
    }

    @Override
    public boolean addAll(Collection<? extends E> objects) {
        for (E object : new ArrayList<E>(objects)) {
            add(object);
        }
        return !objects.isEmpty();
    }

    @Override
    public E set(int location, E object) {
        return super.set(location, manage(object));
    }

    void setUnmanaged(int location, E object) {
        super.set(location, object);
    }

    @SuppressWarnings("unchecked")
    private E manage(E object) {
        if (realm != null && realm.isInTransaction() && object instanceof RealmModel) {
            return (E) realm.saveLinked(object);
        }
        return object;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /** Deletes the elements from the Realm and empties the list (managed lists only). */
    @Override
    public boolean deleteAllFromRealm() {
        if (realm == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        realm.checkWritable();
        boolean any = !isEmpty();
        realm.deleteObjects(new ArrayList<Object>(this));
        clear();
        return any;
    }
}
