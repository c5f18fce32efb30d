// Stand-in for Realm's io.realm.RealmObject (in-memory, for the JVM/Robolectric).
// A stored ("managed") object is the very instance given to Realm.copyToRealm; deleting it makes it invalid.
package io.realm;

public abstract class RealmObject implements RealmModel {

    // transient: kept out of Gson/Java serialization and out of the Realm's own field copying.
    transient Realm realm;
    transient boolean deleted;

    /** False once the object was deleted from its Realm; unmanaged objects are always valid. */
    public final boolean isValid() {
        return !deleted;
    }

    /** Deletes this managed object from its Realm; needs a write transaction. */
    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (deleted) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
        }
        realm.checkWritable();
        realm.deleteObjects(java.util.Collections.<Object>singletonList(this));
    }
}
