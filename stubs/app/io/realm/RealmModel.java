// Stand-in for Realm's io.realm.RealmModel (in-memory, for the JVM/Robolectric): marker for storable classes.
package io.realm;

public interface RealmModel {
}
