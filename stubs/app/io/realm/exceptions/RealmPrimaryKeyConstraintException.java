// Stand-in for Realm's io.realm.exceptions.RealmPrimaryKeyConstraintException (in-memory, for the JVM/Robolectric).
package io.realm.exceptions;

/** Thrown by Realm.copyToRealm when an object with the same primary key is already stored. */
public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String detailMessage) {
        super(detailMessage);
    }
}
