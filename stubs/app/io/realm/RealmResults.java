// Stand-in for Realm's io.realm.RealmResults (in-memory, for the JVM/Robolectric).
// Live: size()/get() run the query again on each call, so later writes are seen. iterator() walks a
// snapshot taken when it is created, so objects can be changed or deleted while iterating.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private List<Object> lastState;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    @Override
    public E get(int location) {
        return query.evaluate().get(location);
    }

    @Override
    public int size() {
        return query.evaluate().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(query.evaluate()).iterator();
    }

    @Override
    public ListIterator<E> listIterator(int location) {
        return Collections.unmodifiableList(query.evaluate()).listIterator(location);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /** Deletes the objects that match now; needs a write transaction. */
    @Override
    public boolean deleteAllFromRealm() {
        realm.checkWritable();
        List<E> matches = query.evaluate();
        realm.deleteObjects(matches);
        return !matches.isEmpty();
    }

    /** A live result with the same objects, ordered by the given field (dotted paths allowed). */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return query.copy().sort(fieldName, sortOrder).findAll();
    }

    /**
     * The listener is called after a write transaction that changed these results: objects added,
     * removed or reordered, or a field of one of them (or of an object it links to) changed.
     * Adding the same listener twice has no effect. The Realm holds results weakly, so keep a
     * reference to results you listen to.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (listeners.contains(listener)) {
            return;
        }
        if (listeners.isEmpty()) {
            lastState = Realm.state(query.evaluate());
            realm.observe(this);
        }
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        listeners.remove(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    void notifyIfChanged() {
        if (listeners.isEmpty()) {
            return;
        }
        List<Object> state = Realm.state(query.evaluate());
        if (state.equals(lastState)) {
            return;
        }
        lastState = state;
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }
}
