// Stand-in for Realm's io.realm.RealmChangeListener (in-memory, for the JVM/Robolectric).
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
