/*
 * Realm and Gson model of a friend account, keyed by the server's _id. It keeps a lazily loaded
 * list of the kids whose parent is this friend. The registered field holds one of the
 * RegisterStatus values.
 */
package com.calmemex.toymail.model;

import com.google.gson.annotations.SerializedName;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.model.util.Connection;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Ignore;
import io.realm.RealmObject;
import io.realm.RealmResults;

public class Friend extends RealmObject implements Connection {

    @PrimaryKey
    @SerializedName("_id")
    private String id;
    private String name;
    private String email;
    private String photo;
    /**
     * Gson maps the JSON fb_id field onto this field.
     */
    @SerializedName("fb_id")
    private String fbId;
    /**
     * Ignore keeps Realm from storing the list and transient keeps Gson from serializing it, so
     * the list lives only in memory.
     */
    @Ignore
    private transient RealmResults<Kid> kids;
    /**
     * Holds a RegisterStatus value, from NOT_FRIEND (0) to INVITE (4).
     */
    private int registered;

    private int blocked;

    public static class RegisterStatus {
        public static final int NOT_FRIEND = 0;
        public static final int ACCEPTED = 1;
        public static final int PENDING = 2;
        public static final int RECEIVED = 3;
        public static final int INVITE = 4;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    /**
     * Queries kids by parent id on the first call and returns the same results afterwards, unless
     * setKids has replaced them.
     */
    public RealmResults<Kid> getKids() {
        if (kids == null){
            kids = Toymail.realm.where(Kid.class).equalTo("parent", id).findAll();
        }
        return kids;
    }

    public void setKids(RealmResults<Kid> kids) {
        this.kids = kids;
    }

    public int getRegistered() {
        return registered;
    }

    public void setRegistered(int registered) {
        this.registered = registered;
    }

    public int getBlocked() {
        return blocked;
    }

    /**
     * Contact.getBlocked returns this value unchanged, and there it carries the BlockStatus
     * meanings.
     */
    @Override
    public void setBlocked(int blocked) {
        this.blocked = blocked;
    }
}
