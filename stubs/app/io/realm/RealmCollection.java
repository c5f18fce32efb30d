// Stand-in for Realm's io.realm.RealmCollection (in-memory, for the JVM/Robolectric).
package io.realm;

import java.util.Collection;

public interface RealmCollection<E> extends Collection<E> {
    /** True while the collection can be used (always, in this in-memory stand-in). */
    boolean isValid();

    /** Deletes every object of this collection from the Realm; needs a write transaction. */
    boolean deleteAllFromRealm();
}
