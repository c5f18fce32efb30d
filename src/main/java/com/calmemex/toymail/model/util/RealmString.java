/*
 * Realm object wrapping one string, with equality and hashing based on that string's content.
 */
package com.calmemex.toymail.model.util;

import io.realm.RealmObject;
import io.realm.RealmStringRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmString extends RealmObject implements RealmStringRealmProxyInterface {

  String string;

  public RealmString() {
    // Managed proxies set up their object context here
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public String getString() {
    return realmGet$string();
  }

  public void setString(String string) {
    realmSet$string(string);
  }

  @Override public String toString() {
    return realmGet$string();
  }

  /**
   * Hashes by length, which keeps equal strings in one bucket: "toy" and "abc" both give 3, and
   * equals tells them apart.
   */
  @Override public int hashCode() {
    return realmGet$string().length();
  }

  /**
   * Requires o to be a RealmString and this string to be non-null; it compares content through the
   * other object's getter.
   */
  @Override public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    RealmString that = (RealmString)o;
    return realmGet$string().equals(that.getString());
  }

  // Field accessors overridden by Realm's managed proxies
  @Override public String realmGet$string() {
    return string;
  }

  @Override public void realmSet$string(String string) {
    this.string = string;
  }
}
