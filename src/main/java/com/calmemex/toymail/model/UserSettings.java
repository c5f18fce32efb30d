/*
 * Persisted Realm record, keyed by id, that links one User to four stored values: a show flag, a
 * shown counter, the date it was last shown and a completed flag. Every getter and setter forwards
 * to the realmGet$/realmSet$ accessors, so on a managed proxy each call reads or writes the
 * database, and writes need an open transaction.
 */
package com.calmemex.toymail.model;

import io.realm.annotations.PrimaryKey;
import io.realm.RealmObject;
import io.realm.UserSettingsRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class UserSettings extends RealmObject implements UserSettingsRealmProxyInterface {

  @PrimaryKey private String id;

  /**
   * Realm link to a User object, not a stored copy of its id.
   */
  private User user;

  private boolean showRating;

  /**
   * Starts at 0 on a new record; nothing here bounds or increments it, so callers set the whole
   * value.
   */
  private int ratingShownCounter;

  /**
   * Null until a date is set.
   */
  private Date ratingLastShown;

  /**
   * Defaults to false on a new record, like showRating.
   */
  private boolean ratingShowingCompleted;

  /**
   * Unmanaged instances skip the context injection; only Realm's proxies take that branch.
   */
  public UserSettings() {
    // Managed proxies set up their object context here
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public User getUser() {
    return realmGet$user();
  }

  public void setUser(User user) {
    realmSet$user(user);
  }

  public boolean isShowRating() {
    return realmGet$showRating();
  }

  public void setShowRating(boolean showRating) {
    realmSet$showRating(showRating);
  }

  public String getId() {
    return realmGet$id();
  }

  public void setId(String id) {
    realmSet$id(id);
  }

  public Date getRatingLastShown() {
    return realmGet$ratingLastShown();
  }

  public void setRatingLastShown(Date ratingLastShown) {
    realmSet$ratingLastShown(ratingLastShown);
  }

  public int getRatingShownCounter() {
    return realmGet$ratingShownCounter();
  }

  public void setRatingShownCounter(int ratingShownCounter) {
    realmSet$ratingShownCounter(ratingShownCounter);
  }

  public boolean isRatingShowingCompleted() {
    return realmGet$ratingShowingCompleted();
  }

  public void setRatingShowingCompleted(boolean ratingShowingCompleted) {
    realmSet$ratingShowingCompleted(ratingShowingCompleted);
  }

  // Field accessors overridden by Realm's managed proxies
  @Override public String realmGet$id() {
    return id;
  }

  @Override public Date realmGet$ratingLastShown() {
    return ratingLastShown;
  }

  @Override public boolean realmGet$ratingShowingCompleted() {
    return ratingShowingCompleted;
  }

  @Override public int realmGet$ratingShownCounter() {
    return ratingShownCounter;
  }

  @Override public boolean realmGet$showRating() {
    return showRating;
  }

  @Override public User realmGet$user() {
    return user;
  }

  @Override public void realmSet$id(String id) {
    this.id = id;
  }

  @Override public void realmSet$ratingLastShown(Date ratingLastShown) {
    this.ratingLastShown = ratingLastShown;
  }

  @Override public void realmSet$ratingShowingCompleted(boolean ratingShowingCompleted) {
    this.ratingShowingCompleted = ratingShowingCompleted;
  }

  @Override public void realmSet$ratingShownCounter(int ratingShownCounter) {
    this.ratingShownCounter = ratingShownCounter;
  }

  @Override public void realmSet$showRating(boolean showRating) {
    this.showRating = showRating;
  }

  @Override public void realmSet$user(User user) {
    this.user = user;
  }
}
