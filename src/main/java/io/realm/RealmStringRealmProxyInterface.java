package io.realm;

/**
 * Field accessors of RealmString that Realm's managed proxies override (what Realm's annotation
 * processor generates for the model).
 */
public interface RealmStringRealmProxyInterface {
    String realmGet$string();
    void realmSet$string(String string);
}
