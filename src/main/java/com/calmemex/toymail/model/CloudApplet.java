/*
 * Pairs an applet name with a flag saying whether the applet needs managing. The flag is worked
 * out from Realm data when the object is built from a name, and it is carried unchanged through a
 * Parcel.
 */
package com.calmemex.toymail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calmemex.toymail.Toymail;

import io.realm.RealmResults;

public class CloudApplet implements Parcelable {
    /**
     * Name that hasToManage switches on: "volume" and "kidtokid" must match exactly, and any name
     * containing "remind" is looked up as a reminder.
     */
    public String applet;
    public boolean isToManaged;

    /**
     * Runs Realm queries through Toymail.realm during construction, so that instance must be
     * usable on the calling thread.
     */
    public CloudApplet(String applet){
        this.applet = applet;
        isToManaged = false;
        hasToManage();
    }

    // Marks the applet as managed when a kid is configured to use it
    private void hasToManage(){
        switch (applet){
            case "volume":
            case "kidtokid":
                isToManaged = true;
                break;
            case "kidatplay":
                // kidatplay counts as managed once any stored kid has notify-on-pickup set; the
                // loop stops at the first such kid.
                RealmResults<Kid> kids = Toymail.realm.where(Kid.class).findAll();
                if (kids != null && !kids.isEmpty()){
                    for (Kid k : kids){
                        if (k.isNotifyOnPickup()){
                            isToManaged = true;
                            break;
                        }
                    }
                }
                break;
            default:
                if (applet.contains("remind")){
                    Reminder r = Toymail.realm.where(Reminder.class).equalTo("applet", applet).findFirst();
                    // A reminder applet is managed when some kid lists the reminder's id, not the
                    // applet name, in cloudReminderApplets.
                    if (r != null && Toymail.realm.where(Kid.class).equalTo("cloudReminderApplets.string", r.getId()).findFirst() != null){
                        isToManaged = true;
                    }
                } else {
                    // Any other applet is managed when some kid lists its name in cloudApps.
                    if (Toymail.realm.where(Kid.class).equalTo("cloudApps.string", applet).findFirst() != null){
                        isToManaged = true;
                    }
                }
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(applet);
        dest.writeByte(isToManaged ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them and does not run hasToManage again,
     * so the flag keeps its value from the time it was parcelled.
     */
    protected CloudApplet(Parcel in) {
        applet = in.readString();
        isToManaged = in.readByte() != 0;
    }

    public static final Creator<CloudApplet> CREATOR = new Creator<CloudApplet>() {
        @Override
        public CloudApplet createFromParcel(Parcel source) {
            return new CloudApplet(source);
        }

        @Override
        public CloudApplet[] newArray(int size) {
            return new CloudApplet[size];
        }
    };
}
