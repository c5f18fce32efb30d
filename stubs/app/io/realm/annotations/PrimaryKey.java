// Stand-in for Realm's io.realm.annotations.PrimaryKey (in-memory, for the JVM/Robolectric).
// Runtime retention so the in-memory Realm can find the key field by reflection.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
