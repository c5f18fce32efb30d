package com.calmemex.toymail.model;

import com.google.gson.annotations.SerializedName;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.model.util.Connection;
import com.calmemex.toymail.model.util.RealmString;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.List;

/**
 * A kid record stored in Realm. The server sends the cloud app and reminder ids as plain string
 * lists; the sync wraps them into the RealmString lists that Realm queries.
 */
public class Kid extends RealmObject implements Connection {

    @PrimaryKey
    @SerializedName("_id")
    private String id;
    private String name;
    private String photo;
    private String record;
    private Date dob;
    private String timezone;
    private String wakeTime;
    private String sleepTime;
    private String volume;
    private String parent;
    private int blocked;
    private boolean notifyOnPickup;
    @SerializedName("cloudAppsRealm")
    private RealmList<RealmString> cloudApps;
    @SerializedName("cloudReminderAppletsRealm")
    private RealmList<RealmString> cloudReminderApplets;
    @Ignore
    @SerializedName("cloudApps")
    private List<String> cloudAppsStringList;
    @Ignore
    @SerializedName("cloudReminderApplets")
    private List<String> cloudReminderAppletsList;
    @Ignore
    private transient RealmResults<Toy> toys;
    @Ignore
    private transient boolean showLargeView;

    /**
     * A kid is the user's own when its parent is the signed-in user.
     */
    public static boolean isMyKid(Kid kid) {
        return kid != null && Toymail.currentUser != null
                && Toymail.currentUser.getId() != null && Toymail.currentUser.getId().equals(kid.getParent());
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRecord() {
        return record;
    }

    public Date getDob() {
        return dob;
    }

    public void setDob(Date dob) {
        this.dob = dob;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getWakeTime() {
        return wakeTime;
    }

    public void setWakeTime(String wakeTime) {
        this.wakeTime = wakeTime;
    }

    public String getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getParent() {
        return parent;
    }

    public int getBlocked() {
        return blocked;
    }

    @Override
    public void setBlocked(int blocked) {
        this.blocked = blocked;
    }

    public boolean isNotifyOnPickup() {
        return notifyOnPickup;
    }

    public void setNotifyOnPickup(boolean notifyOnPickup) {
        this.notifyOnPickup = notifyOnPickup;
    }

    public RealmList<RealmString> getCloudApps() {
        return cloudApps;
    }

    public void setCloudApps(RealmList<RealmString> cloudApps) {
        this.cloudApps = cloudApps;
    }

    public RealmList<RealmString> getCloudReminderApplets() {
        return cloudReminderApplets;
    }

    public void setCloudReminderApplets(RealmList<RealmString> cloudReminderApplets) {
        this.cloudReminderApplets = cloudReminderApplets;
    }

    public List<String> getCloudAppsStringList() {
        return cloudAppsStringList;
    }

    public List<String> getCloudReminderAppletsList() {
        return cloudReminderAppletsList;
    }

    /**
     * The kid's toys, looked up by kidId on the first call and reused afterwards.
     */
    public RealmResults<Toy> getToys() {
        if (toys == null) {
            toys = Toymail.realm.where(Toy.class).equalTo("kidId", id).findAll();
        }
        return toys;
    }

    public boolean isShowLargeView() {
        return showLargeView;
    }

    public void setShowLargeView(boolean showLargeView) {
        this.showLargeView = showLargeView;
    }
}
