package io.realm;

import com.calmemex.toymail.model.Kid;
import java.util.Date;

/**
 * Field accessors of Toy that Realm's managed proxies override (what Realm's annotation
 * processor generates for the model).
 */
public interface ToyRealmProxyInterface {
    String realmGet$agentUrl();
    String realmGet$battery();
    String realmGet$deviceId();
    String realmGet$id();
    Kid realmGet$kid();
    String realmGet$kidId();
    String realmGet$model();
    Date realmGet$timestamp();
    void realmSet$agentUrl(String agentUrl);
    void realmSet$battery(String battery);
    void realmSet$deviceId(String deviceId);
    void realmSet$id(String id);
    void realmSet$kid(Kid kid);
    void realmSet$kidId(String kidId);
    void realmSet$model(String model);
    void realmSet$timestamp(Date timestamp);
}
