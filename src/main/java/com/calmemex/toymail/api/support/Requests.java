/*
 * Request-body classes for the Retrofit API interface, serialized by Gson. Public field names
 * become JSON keys unchanged, so snake_case fields such as kid_id go out exactly as written unless
 * @SerializedName renames them. Several classes are shared by more than one endpoint.
 * SetupToyParams and UpdateKidParams also expose accessors, and UpdateKidParams can be filled from
 * a Kid model.
 */
package com.calmemex.toymail.api.support;

import com.google.gson.annotations.SerializedName;
import com.calmemex.toymail.model.Kid;

import java.io.File;
import java.util.Date;
import java.util.List;

public class Requests {

    public static class EmailRequest {
        public String email;
    }

    public static class PostUser {
        public String username;
        public String pushTokenAndroid;
        public String name;
        public String timezone;
        public String pushToSandbox;

    }

    /**
     * Body of postCloudApps: it turns one cloud app on or off for one kid.
     */
    public static class PostCloudApp {
        public String kid_id;
        public String app_id;
        public boolean enabled;
    }

    public static class PostSubscription {
        public String productId;
        public String token;
    }

    public static class PostKidReminder {
        public String kid_id;
        public String reminder_id;
        public boolean enabled;
    }

    public static class PostFeedback {
        public String message;
    }

    /**
     * This one body is sent to all five friends endpoints: add, accept, remove, cancel and reject.
     */
    public static class PostFriendStatus {
        public String id;
    }

    /**
     * One integer code per friend action, in the order add, accept, remove, cancel, reject.
     */
    public static class PostFriendStatusType {
        public static final int ADD_FRIEND = 0;
        public static final int ACCEPT_FRIEND = 1;
        public static final int REMOVE_FRIEND = 2;
        public static final int CANCEL_FRIEND = 3;
        public static final int REJECT_FRIEND = 4;
    }

    /**
     * Body of postSettingsToAgent; addWifi holds the networks to add.
     */
    public static class PostSettingsToAgent {
        public String agentURL;
        public List<Wifi> addWifi;
    }

    public static class Wifi {
        public String ssid;
        public String pw;
    }

    /**
     * Body of the JSON postToy call; its snake_case names are the JSON keys.
     */
    public static class PostToy {
        public String device_id;
        public String agent_url;
        public String model;
        public String kid_id;
    }

    /**
     * Its fields mirror the text parts of the multipart putToy call. The two File fields hold the
     * file data, which cannot travel in a JSON body.
     */
    public static class SetupToyParams {
        private String deviceId;
        private String agentUrl;
        private String model;
        private String name;
        private String timezone;
        private String wakeTime;
        private String sleepTime;
        private Date dob;
        private File photo;
        private File record;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getAgentUrl() {
            return agentUrl;
        }

        public void setAgentUrl(String agentUrl) {
            this.agentUrl = agentUrl;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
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

        public Date getDob() {
            return dob;
        }

        public void setDob(Date dob) {
            this.dob = dob;
        }

        public File getPhoto() {
            return photo;
        }

        public void setPhoto(File photo) {
            this.photo = photo;
        }

        public File getRecord() {
            return record;
        }

        public void setRecord(File record) {
            this.record = record;
        }
    }

    /**
     * Body of deleteWifi, which sends it with an HTTP DELETE; each DeleteWifi entry names one
     * SSID.
     */
    public static class DeleteWifiRequest {
        public String kidId;
        public List<DeleteWifi> deleteWifi;
    }

    public static class DeleteWifi {
        public String ssid;
    }

    public static class PostMessageId {
        public String message_id;
    }

    /**
     * Body of postKid, sent with PUT to v2/kid. Callers can fill it field by field or copy a Kid
     * through setKid.
     */
    public static class UpdateKidParams {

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

        public Date getDob() {
            return dob;
        }

        public void setDob(Date dob) {
            this.dob = dob;
        }

        public String getVolume() {
            return volume;
        }

        public void setVolume(String volume) {
            this.volume = volume;
        }

        /**
         * The id is sent and read under the JSON key "_id", not "id".
         */
        @SerializedName("_id") public String id;
        public String name;
        public String timezone;
        public String wakeTime;
        public String sleepTime;
        public Date dob;
        public String volume;

        /**
         * Overwrites all seven fields from the Kid, including with nulls the Kid holds. kid must
         * be non-null.
         */
        public void setKid(Kid kid) {
            id = kid.getId();
            name = kid.getName();
            sleepTime = kid.getSleepTime();
            wakeTime = kid.getWakeTime();
            timezone = kid.getTimezone();
            dob = kid.getDob();
            volume = kid.getVolume();
        }
    }

    public static class NotificationPickupRequest {
        public String kid_id;
        public boolean notify;
    }

    /**
     * Shared by the four block and unblock endpoints, for both kid contacts and user contacts.
     */
    public static class BlockUnblockContactRequest {
        public String id;
        public String contact_id;
    }

    public static class LoginRequest {
        public String username;
        public String password;
        public String language;
        public String name;
        public String type;
        public String accessToken;
    }

    public static class SignUpRequest {
        public String username;
        public String password;
        public String email;
        public String language;
    }

    /**
     * FriendsInNetwork JSON wrapper
     */
    public static class FriendsInNetwork {
        public String token;
        public String[] emails;
    }

    /**
     * The id travels in the body of an HTTP DELETE, which deleteReminder allows through hasBody.
     */
    public static class DeleteReminderRequest {
        public String id;
    }

    /**
     * Body of the JSON updateReminder call. New audio goes through the multipart
     * updateReminderWithSound instead.
     */
    public static class ReminderUpdateRequest {
        public String id;
        public String name;
        public String repeat;
        public Date datetime;

    }

    public static class SaveUserConsentRequest {
        public String method;
    }

    public static class VerifyStripePayment {
        public String stripeToken;
    }
}
