// Stand-in for Realm's io.realm.Sort (in-memory, for the JVM/Robolectric).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
