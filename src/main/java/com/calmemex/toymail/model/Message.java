package com.calmemex.toymail.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.List;

/**
 * A voice message stored in Realm. listened comes from the server only; the sync turns the
 * recipient's entry into listenedTime.
 */
public class Message extends RealmObject {

    @PrimaryKey
    @SerializedName("_id")
    private String id;
    private String sender;
    private String recipient;
    private String link;
    private Date created;
    private boolean unread;
    private boolean loved;
    private boolean hidden;
    private Date listenedTime;
    @Ignore
    @SerializedName("listened")
    private List<ListenedBy> listenedArray;

    /**
     * Who listened to the message, and when.
     */
    public static class ListenedBy {
        public String who;
        public Date when;
    }

    public String getId() {
        return id;
    }

    public String getSender() {
        return sender;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getLink() {
        return link;
    }

    public Date getCreated() {
        return created;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isLoved() {
        return loved;
    }

    public void setLoved(boolean loved) {
        this.loved = loved;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public Date getListenedTime() {
        return listenedTime;
    }

    public void setListenedTime(Date listenedTime) {
        this.listenedTime = listenedTime;
    }

    public List<ListenedBy> getListenedArray() {
        return listenedArray;
    }
}
