// Stand-in for Realm's io.realm.OrderedRealmCollection (in-memory, for the JVM/Robolectric).
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E>, RealmCollection<E> {
}
