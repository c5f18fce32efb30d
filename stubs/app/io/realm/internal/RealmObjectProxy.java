// Stand-in for Realm's io.realm.internal.RealmObjectProxy (in-memory, for the JVM/Robolectric).
// The in-memory Realm stores plain instances, so no class implements this interface here.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
