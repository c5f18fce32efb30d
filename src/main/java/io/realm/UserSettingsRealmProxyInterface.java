package io.realm;

import com.calmemex.toymail.model.User;
import java.util.Date;

/**
 * Field accessors of UserSettings that Realm's managed proxies override (what Realm's annotation
 * processor generates for the model).
 */
public interface UserSettingsRealmProxyInterface {
    String realmGet$id();
    Date realmGet$ratingLastShown();
    boolean realmGet$ratingShowingCompleted();
    int realmGet$ratingShownCounter();
    boolean realmGet$showRating();
    User realmGet$user();
    void realmSet$id(String id);
    void realmSet$ratingLastShown(Date ratingLastShown);
    void realmSet$ratingShowingCompleted(boolean ratingShowingCompleted);
    void realmSet$ratingShownCounter(int ratingShownCounter);
    void realmSet$showRating(boolean showRating);
    void realmSet$user(User user);
}
