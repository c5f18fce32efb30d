package com.calmemex.toymail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * A reminder stored in Realm: a named sound (link, filename) played for an applet at datetime,
 * repeated as repeat says. type names what it reminds of, e.g. "reminder-waketime-<kid id>".
 */
public class Reminder extends RealmObject implements Parcelable {

    @PrimaryKey
    @SerializedName("_id")
    private String id;
    private String name;
    private String type;
    private String applet;
    private String link;
    private String filename;
    private Date datetime;
    private String repeat;

    public Reminder() {
    }

    protected Reminder(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        applet = in.readString();
        link = in.readString();
        filename = in.readString();
        long time = in.readLong();
        datetime = time == -1 ? null : new Date(time);
        repeat = in.readString();
    }

    public static final Creator<Reminder> CREATOR = new Creator<Reminder>() {
        @Override
        public Reminder createFromParcel(Parcel in) {
            return new Reminder(in);
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(applet);
        dest.writeString(link);
        dest.writeString(filename);
        dest.writeLong(datetime == null ? -1 : datetime.getTime());
        dest.writeString(repeat);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getApplet() {
        return applet;
    }

    public String getLink() {
        return link;
    }

    public String getFilename() {
        return filename;
    }

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }
}
