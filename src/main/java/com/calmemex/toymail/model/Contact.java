/*
 * Realm-stored conversation entry that points by id to either a Kid or a Friend, depending on its
 * type. The name, block state and photo are read from the linked object, which is looked up again
 * whenever the cached reference is missing or no longer valid. The oldest unread message from this
 * contact is found by querying messages by sender id.
 */
package com.calmemex.toymail.model;

import com.calmemex.toymail.Toymail;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.OrderedRealmCollection;

import java.util.Date;

public class Contact extends RealmObject {

    private String id;
    /**
     * Holds Type.KID or Type.FRIEND; any other value leaves both links null, and the delegating
     * getters then return empty or default values.
     */
    private int type;
    private Date updated;
    private String random;
    private int unread;
    private boolean isContacted;

    private Kid kid;
    private Friend friend;

    /**
     * No-argument constructor, which Realm requires; the contact starts as not contacted.
     */
    public Contact() {
        this.isContacted = false;
    }

    /**
     * Looks up the Kid or Friend with the same id when the contact is created; the link stays null
     * if no match is stored yet.
     */
    public Contact(String id, int type, Date updated, String random) {
        this.id = id;
        this.type = type;
        this.updated = updated;
        this.random = random;

        if (type == Contact.Type.KID) {
            kid = Toymail.realm.where(Kid.class).equalTo("id", this.id).findFirst();
            friend = null;
        } else if (type == Contact.Type.FRIEND) {
            friend = Toymail.realm.where(Friend.class).equalTo("id", this.id).findFirst();
            kid = null;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public boolean isContacted() {
        return isContacted;
    }

    public void setContacted(boolean contacted) {
        isContacted = contacted;
    }

    public Kid getKid() {
        if (type == Type.KID) {
            // isValid becomes false once the object is deleted or its Realm is closed, so the link
            // is fetched again by id instead of being read.
            if (kid == null || !kid.isValid()) {
                kid = Toymail.realm.where(Kid.class).equalTo("id", getId()).findFirst();
            }
            return kid;
        } else {
            return null;
        }
    }

    public Friend getFriend() {
        if (type == Type.FRIEND) {
            if (friend == null || !friend.isValid()) {
                friend = Toymail.realm.where(Friend.class).equalTo("id", getId()).findFirst();
            }
            return friend;
        } else {
            return null;
        }
    }

    public String getName(){
        // Each branch calls the getter twice; when the link is valid, the second call reuses the
        // reference cached by the first.
        if (getType() == Type.KID && getKid() != null){
            return getKid().getName();
        } else if (getType() == Type.FRIEND && getFriend() != null){
            return getFriend().getName();
        } else {
            return "";
        }
    }

    public int getBlocked() {
        if (getType() == Type.KID && getKid() != null) {
            return getKid().getBlocked();
        } else if (getType() == Type.FRIEND && getFriend() != null) {
            return getFriend().getBlocked();
        } else {
            // A contact with no linked object counts as BlockStatus.UNBLOCKED.
            return 0;
        }
    }

    public String getPhoto() {
        if (getType() == Type.KID && getKid() != null) {
            return getKid().getPhoto();
        } else if (getType() == Type.FRIEND && getFriend() != null) {
            return getFriend().getPhoto();
        } else {
            return null;
        }
    }

    public Message getOldestUnreadMessage(){
        // Selects unread messages whose sender is this contact's id, with the earliest created
        // first. For example, unread messages created at times 10 and 20 return the one at 10, and
        // null is returned when there are none.
        RealmResults<Message> msgs = Toymail.realm.where(Message.class).equalTo("sender", getId()).equalTo("unread", true).sort("created", Sort.ASCENDING).findAll();
        if (msgs.size() > 0){
            return (Message) ((OrderedRealmCollection) msgs).get(0);
        }
        return null;
    }

    public static class Type {
        public static final int KID = 1;
        public static final int FRIEND = 2;
    }

    public static class BlockStatus {
        /**
         * The sign shows who blocked whom: negative means the contact blocked this user, positive
         * means this user blocked the contact, and zero means neither.
         */
        public static final int BLOCKED_BY_CONTACT = -1;
        public static final int UNBLOCKED = 0;
        public static final int BLOCKED_BY_ME = 1;
    }
}
