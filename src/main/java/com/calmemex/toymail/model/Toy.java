/*
 * Persisted Realm record for one toy, filled from JSON through Gson's serialized names and stored
 * with id as its primary key. Each public getter and setter goes through a realmGet$ or realmSet$
 * accessor, so on a managed proxy the call reaches the database, while on a plain instance it
 * reads or writes the field. The linked Kid is resolved lazily in getKid by looking up kidId in
 * Toymail.realm and saving the result in a write transaction. Toy meets Connection through getId,
 * setBlocked and the isValid it inherits from RealmObject, and the nested Model class classifies
 * model names.
 */
package com.calmemex.toymail.model;

import com.google.gson.annotations.SerializedName;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.model.util.Connection;

import io.realm.annotations.PrimaryKey;
import io.realm.RealmObject;
import io.realm.ToyRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class Toy extends RealmObject implements Connection, ToyRealmProxyInterface {

  public static final String BATTERY_LOW = "low";

  /**
   * Primary key for Realm, read from the JSON key _id; Connection.getId returns it.
   */
  @PrimaryKey @SerializedName("_id") private String id;

  @SerializedName("device_id") private String deviceId;

  @SerializedName("agent_url") private String agentUrl;

  private String model;

  /**
   * Raw kid reference from JSON; getKid uses it to fill the kid link below.
   */
  @SerializedName("kid_id") private String kidId;

  private Date timestamp;

  private String battery;

  /**
   * Realm link to the Kid record, empty until getKid finds a match for kidId.
   */
  private Kid kid;

  /**
   * The instanceof check is true only for Realm's generated subclasses, which need their context
   * injected before any accessor runs.
   */
  public Toy() {
    // Managed proxies set up their object context here
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }


  @Override public String getId() {
    return realmGet$id();
  }

  @Override public void setBlocked(int isBlocked) {
  }

  public void setId(String id) {
    realmSet$id(id);
  }

  public String getDeviceId() {
    return realmGet$deviceId();
  }

  public void setDeviceId(String deviceId) {
    realmSet$deviceId(deviceId);
  }

  public String getAgentUrl() {
    return realmGet$agentUrl();
  }

  public void setAgentUrl(String agentUrl) {
    realmSet$agentUrl(agentUrl);
  }

  public String getModel() {
    return realmGet$model();
  }

  public void setModel(String model) {
    realmSet$model(model);
  }

  public String getKidId() {
    return realmGet$kidId();
  }

  public void setKidId(String kidId) {
    realmSet$kidId(kidId);
  }

  public Date getTimestamp() {
    return realmGet$timestamp();
  }

  public void setTimestamp(Date timestamp) {
    realmSet$timestamp(timestamp);
  }

  public String getBattery() {
    return realmGet$battery();
  }

  public void setBattery(String battery) {
    realmSet$battery(battery);
  }

  /**
   * When the link is unset, queries Kid for an id equal to kidId and stores the hit in a
   * transaction. If nothing matches, findFirst gives null, the link stays null and the query runs
   * again on the next call. Because it opens a write transaction, it must not be called while
   * Toymail.realm is already inside one.
   */
  public Kid getKid() {
    if (realmGet$kid() == null) {
      Toymail.realm.beginTransaction();
      realmSet$kid(Toymail.realm.where(Kid.class).equalTo("id", getKidId()).findFirst());
      Toymail.realm.commitTransaction();
    }
    return realmGet$kid();
  }

  // Field accessors overridden by Realm's managed proxies
  @Override public String realmGet$agentUrl() {
    return agentUrl;
  }

  @Override public String realmGet$battery() {
    return battery;
  }

  @Override public String realmGet$deviceId() {
    return deviceId;
  }

  @Override public String realmGet$id() {
    return id;
  }

  @Override public Kid realmGet$kid() {
    return kid;
  }

  @Override public String realmGet$kidId() {
    return kidId;
  }

  @Override public String realmGet$model() {
    return model;
  }

  @Override public Date realmGet$timestamp() {
    return timestamp;
  }

  @Override public void realmSet$agentUrl(String agentUrl) {
    this.agentUrl = agentUrl;
  }

  @Override public void realmSet$battery(String battery) {
    this.battery = battery;
  }

  @Override public void realmSet$deviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  @Override public void realmSet$id(String id) {
    this.id = id;
  }

  @Override public void realmSet$kid(Kid kid) {
    this.kid = kid;
  }

  @Override public void realmSet$kidId(String kidId) {
    this.kidId = kidId;
  }

  @Override public void realmSet$model(String model) {
    this.model = model;
  }

  @Override public void realmSet$timestamp(Date timestamp) {
    this.timestamp = timestamp;
  }

  public static class Model {
    public static final String HANK = "hank";
    public static final String BITSY = "bitsy";
    public static final String ABE = "abe";
    public static final String GORY = "gory";
    public static final String SNORT = "snort";
    public static final String BUCK = "buck";
    public static final String FAIRFAX = "fairfax";
    public static final String ROCHESTER = "rochester";
    public static final String BUSHWICK = "bushwick";
    public static final String MILKSOP = "milksop";
    public static final String PHONE = "phone";

    /**
     * Lowercases first, so "Hank" matches HANK and returns true, while null, "buck" or "phone"
     * return false.
     */
    public static boolean isGen2(String model) {
      boolean isGen2 = false;
      if (model != null) {
        model = model.toLowerCase();
        isGen2 = Model.GORY.equals(model) || Model.ABE.equals(model) || Model.HANK.equals(model)
            || Model.BITSY.equals(model);
      }
      return isGen2;
    }
  }
}
