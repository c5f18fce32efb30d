/*
 * Response-body classes that Gson fills from the API's JSON; nearly all of them carry an ok flag.
 * Gson builds these through their no-argument constructors. So the lists initialized with
 * ArrayList stay empty, not null, when the JSON leaves them out; they become null only when the
 * JSON gives null explicitly.
 */
package com.calmemex.toymail.api.support;

import com.calmemex.toymail.model.Friend;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.Message;
import com.calmemex.toymail.model.Reminder;
import com.calmemex.toymail.model.Toy;
import com.calmemex.toymail.model.User;
import com.calmemex.toymail.model.util.KidConnection;
import com.calmemex.toymail.model.util.SearchFriendModel;
import com.calmemex.toymail.model.util.ToyAgentSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Responses {

    /**
     * LoginServiceSupport.saveSession reads this. ok gates all of its work, blockedStatus is
     * compared with AccountStatus, and newUser turns OK into NEW_USER.
     */
    public static class LoginResponse {
        public boolean ok;
        public String sessionKey;
        public String userId;
        public String email;
        public String username;
        public int blockedStatus;
        public boolean newUser;
    }

    public static class UserConsentResponse {
        public boolean ok;
        public String err;
    }

    public static class RemindersResponse {
        public boolean ok;
        public List<Reminder> reminders;
    }

    public static class PostReminderResponse {
        public boolean ok;
        public String _id;
        public String owner;
        public String name;
        public Date created;
        public Date updated;
        public String type;
        public String link;
        public int size;
        public String applet;
        public Date datetime;
        public String repeat;
        public String filename;
    }

    public static class GetContactsResponse {
        public boolean ok;
        public User user;
        public List<Friend> friends     = new ArrayList<>();
        public List<Kid> kids           = new ArrayList<>();
        public List<Toy> toys           = new ArrayList<>();
    }

    public static class KidContactsResponse {
        /**
         * A Boolean ok is null when the key is missing, whereas a primitive boolean ok, as in
         * LoginResponse, would read as false.
         */
        public Boolean ok;
        public List<KidConnection> contacts = new ArrayList<>();
    }

    public static class ChangePassword {
        public Boolean ok;
    }

    public static class Ok {
        public Boolean ok;
    }

    public static class Subscribe {
        public Boolean ok;
        public String err;
    }

    public static class SearchFriendsResponse {
        public Boolean ok;
        public List<SearchFriendModel> users;

    }

    public static class GetMessagesResponse {
        public boolean ok;
        public String now;
        public List<Message> messages;
        public List<String> unread;
    }

    /**
     * All three agent endpoints return this type.
     */
    public static class AgentSettingsResponse {
        public boolean ok;
        public ToyAgentSettings settings;
    }
}
