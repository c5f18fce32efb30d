package io.realm;

/**
 * Field accessors of User that Realm's managed proxies override (what Realm's annotation
 * processor generates for the model).
 */
public interface UserRealmProxyInterface {
    boolean realmGet$cloudSubscribed();
    int realmGet$count();
    String realmGet$email();
    String realmGet$id();
    String realmGet$name();
    String realmGet$photo();
    String realmGet$record();
    String realmGet$username();
    void realmSet$cloudSubscribed(boolean cloudSubscribed);
    void realmSet$count(int count);
    void realmSet$email(String email);
    void realmSet$id(String id);
    void realmSet$name(String name);
    void realmSet$photo(String photo);
    void realmSet$record(String record);
    void realmSet$username(String username);
}
