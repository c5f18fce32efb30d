/*
 * Persisted Realm record for one account, with Gson mapping JSON keys onto its fields. Scalar
 * fields are stored through realmGet$/realmSet$ accessors, so managed proxies reach the database.
 * The four @Ignore string lists (friends, requests, blocked and blocked-by contacts) are plain
 * in-memory fields that Realm never stores. The constructor gives those lists empty defaults, so a
 * freshly built or loaded object has non-null lists until a setter replaces them.
 */
package com.calmemex.toymail.model;

import com.google.gson.annotations.SerializedName;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Ignore;
import io.realm.RealmObject;
import io.realm.UserRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.List;

public class User extends RealmObject implements UserRealmProxyInterface {

  @PrimaryKey private String id;

  private String name;

  private String email;

  private String photo;

  private String record;

  @Ignore @SerializedName("blocked_contacts") private List<String> blockedContacts;
  @Ignore @SerializedName("blocked_by_contacts") private List<String> blockedByContacts;

  /**
   * Friend and request entries likewise live only in memory.
   */
  @Ignore private List<String> friends;
  @Ignore private List<String> requests;

  private String username;

  /**
   * Stored primitives default to false and 0 on a new record.
   */
  private boolean cloudSubscribed;

  private int count;

  /**
   * Context injection comes first, then the ignored lists are set. Gson builds objects through
   * this no-arg constructor, so JSON that lacks a list key keeps the empty list instead of null.
   */
  public User() {
    // Managed proxies set up their object context here
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    friends = new ArrayList<>();
    requests = new ArrayList<>();
    blockedContacts = new ArrayList<>();
    blockedByContacts = new ArrayList<>();
  }

  public String getId() {
    return realmGet$id();
  }

  public void setId(String id) {
    realmSet$id(id);
  }

  public String getName() {
    return realmGet$name();
  }

  public void setName(String name) {
    realmSet$name(name);
  }

  public String getEmail() {
    return realmGet$email();
  }

  public void setEmail(String email) {
    realmSet$email(email);
  }

  public String getPhoto() {
    return realmGet$photo();
  }

  public void setPhoto(String photo) {
    realmSet$photo(photo);
  }

  public String getRecord() {
    return realmGet$record();
  }

  public void setRecord(String record) {
    realmSet$record(record);
  }

  public List<String> getFriends() {
    return friends;
  }

  /**
   * Stores the caller's list reference as is, so later changes to that list show here; passing
   * null replaces the empty default with null.
   */
  public void setFriends(List<String> friends) {
    this.friends = friends;
  }

  public List<String> getRequests() {
    return requests;
  }

  public void setRequests(List<String> requests) {
    this.requests = requests;
  }

  public List<String> getBlockedContacts() {
    return blockedContacts;
  }

  public void setBlockedContacts(List<String> blockedContacts) {
    this.blockedContacts = blockedContacts;
  }

  public List<String> getBlockedByContacts() {
    return blockedByContacts;
  }

  public void setBlockedByContacts(List<String> blockedByContacts) {
    this.blockedByContacts = blockedByContacts;
  }

  public int getCount() {
    return realmGet$count();
  }

  public void setCount(int count) {
    realmSet$count(count);
  }

  public String getUsername() {
    return realmGet$username();
  }

  public void setUsername(String username) {
    realmSet$username(username);
  }

  public boolean getCloudSubscribed() {
    return realmGet$cloudSubscribed();
  }

  public void setCloudSubscribed(boolean cloudSubscribed) {
    realmSet$cloudSubscribed(cloudSubscribed);
  }

  // Field accessors overridden by Realm's managed proxies
  @Override public boolean realmGet$cloudSubscribed() {
    return cloudSubscribed;
  }

  @Override public int realmGet$count() {
    return count;
  }

  @Override public String realmGet$email() {
    return email;
  }

  @Override public String realmGet$id() {
    return id;
  }

  @Override public String realmGet$name() {
    return name;
  }

  @Override public String realmGet$photo() {
    return photo;
  }

  @Override public String realmGet$record() {
    return record;
  }

  @Override public String realmGet$username() {
    return username;
  }

  @Override public void realmSet$cloudSubscribed(boolean cloudSubscribed) {
    this.cloudSubscribed = cloudSubscribed;
  }

  @Override public void realmSet$count(int count) {
    this.count = count;
  }

  @Override public void realmSet$email(String email) {
    this.email = email;
  }

  @Override public void realmSet$id(String id) {
    this.id = id;
  }

  @Override public void realmSet$name(String name) {
    this.name = name;
  }

  @Override public void realmSet$photo(String photo) {
    this.photo = photo;
  }

  @Override public void realmSet$record(String record) {
    this.record = record;
  }

  @Override public void realmSet$username(String username) {
    this.username = username;
  }
}
