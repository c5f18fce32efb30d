/*
 * Retrofit service interface that declares every HTTP endpoint the app calls, with request and
 * response types taken from Requests and Responses. Each method returns an unexecuted Call, so
 * nothing reaches the network until the caller executes or enqueues it. Retrofit resolves a path
 * without a leading slash relative to the base URL's path, and a path with a leading slash against
 * the host root. Because both forms are mixed here, changing the base URL's path affects only the
 * relative endpoints.
 */
package com.calmemex.toymail.api.support;

import com.calmemex.toymail.api.support.Requests.*;
import com.calmemex.toymail.api.support.Responses.*;
import com.calmemex.toymail.api.support.puttoyresponse.PutToyResponse;
import com.calmemex.toymail.model.Reminder;
import com.calmemex.toymail.model.util.CloudAppsResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ToymailApi {

    /**
     * Returns the LoginResponse that LoginServiceSupport.saveSession consumes.
     */
    @POST("v3/signin")
    Call<LoginResponse> signIn(@Body LoginRequest loginRequest);

    /**
     * With Void the response body is discarded, so only the status code matters.
     */
    @POST("v3/signOut")
    Call<Void> signOut();

    /**
     * Because of the leading slash, this path resolves from the host root, not under the base
     * URL's path.
     */
    @POST("/v3/user/verify/stripe/payment")
    Call<Ok> verifyStripePayment(@Body VerifyStripePayment payment);

    @POST("v3/signup")
    Call<Ok> signUp(@Body SignUpRequest data);

    @POST("v2/password/reset")
    Call<ChangePassword> passwordReset(@Body EmailRequest data);

    /**
     * The username goes in the query string, URL-encoded by Retrofit.
     */
    @GET("v3/username")
    Call<Ok> checkUsername(@Query("username") String username);

    @POST("v3/username/forgot")
    Call<Ok> forgotUsername(@Body EmailRequest data);

    @GET("v2/kid/contacts")
    Call<KidContactsResponse> getKidContacts(@Query("id") String id);

    /**
     * The kid-contact and user-contact block endpoints share one request type, but each path
     * differs only in its kid or user segment.
     */
    @POST("v2/kid/contact/block")
    Call<Ok> postBlockFriend(@Body BlockUnblockContactRequest data);

    @POST("v2/kid/contact/unblock")
    Call<Ok> postUnblockFriend(@Body BlockUnblockContactRequest data);

    @POST("v2/user/contact/block")
    Call<Ok> postBlockContact(@Body BlockUnblockContactRequest data);

    @POST("v2/user/contact/unblock")
    Call<Ok> postUnblockContact(@Body BlockUnblockContactRequest data);

    @GET("v2/friends/find/email")
    Call<SearchFriendsResponse> findFriendsByEmail(@Query("email") String email);

    @GET("v2/friends/find/name")
    Call<SearchFriendsResponse> findFriendsByName(@Query("name") String name);

    @GET("v2/friends/find/facebook")
    Call<SearchFriendsResponse> findFriendsFromFacebook(@Query("token") String token);

    @POST("v2/friends/find/network")
    Call<SearchFriendsResponse> findFriendsInNetwork(@Body FriendsInNetwork request);

    /**
     * These five endpoints take the same PostFriendStatus body; only the path selects the action.
     */
    @POST("v2/friends/add")
    Call<Ok> friendsAdd(@Body PostFriendStatus data);

    @POST("v2/friends/accept")
    Call<Ok> friendsAccept(@Body PostFriendStatus data);

    @POST("v2/friends/remove")
    Call<Ok> friendsRemove(@Body PostFriendStatus data);

    @POST("v2/friends/cancel")
    Call<Ok> friendsCancel(@Body PostFriendStatus data);

    @POST("v2/friends/reject")
    Call<Ok> friendsReject(@Body PostFriendStatus data);

    //region Google Play
    @POST("/v2/purchase/google/receipt")
    Call<Subscribe> postCheckSubscription(@Body PostSubscription data);
    //endregion

    //region Reminders
    @GET("v2/reminders")
    Call<RemindersResponse> getReminders();

    /**
     * Each RequestBody part is sent under the name in its annotation. The unnamed
     * MultipartBody.Part must carry its own form-data name and filename.
     */
    @Multipart
    @POST("/v2/reminder")
    Call<Reminder> postNewReminder(
            @Part MultipartBody.Part reminderAudio,
            @Part("name") RequestBody name,
            @Part("applet") RequestBody applet,
            @Part("type") RequestBody type,
            @Part("datetime") RequestBody datetime,
            @Part("repeat") RequestBody repeat);

    /**
     * Same method and path as updateReminder, but multipart, so new audio can be sent along with
     * the text fields.
     */
    @Multipart
    @PUT("/v2/reminder/{id}")
    Call<Reminder> updateReminderWithSound(
            @Path("id") String id,
            @Part MultipartBody.Part reminderAudio,
            @Part("name") RequestBody name,
            @Part("type") RequestBody type,
            @Part("datetime") RequestBody datetime,
            @Part("repeat") RequestBody repeat);

    @PUT("/v2/reminder/{id}")
    Call<Reminder> updateReminder(
            @Path("id") String id,
            @Body Requests.ReminderUpdateRequest data);

    @HTTP(method = "DELETE", path = "v2/reminder", hasBody = true)
    Call<Ok> deleteReminder(@Body DeleteReminderRequest data);
    //endregion

    //region Cloud Apps
    @GET("v2/cloudapps")
    Call<CloudAppsResponse> getCloudApps();
    @POST("v2/kid/cloudapp")
    Call<Ok> postCloudApps(@Body PostCloudApp data);
    //endregion

    //region Kids, toys and messages
    @POST("v2/kid/reminder")
    Call<Ok> postKidReminderState(@Body PostKidReminder data);

    @POST("v2/notification/pickup")
    Call<Ok> postNotificationPickup(@Body NotificationPickupRequest data);

    /**
     * The id is URL-encoded into the path segment.
     */
    @DELETE("v2/kid/{id}")
    Call<Ok> deleteKid(@Path("id") String id);

    /**
     * The kid update is sent as a PUT with a JSON body; the POST to the same path sends a
     * recording instead.
     */
    @PUT("v2/kid")
    Call<Ok> postKid(@Body UpdateKidParams updateKidParams);

    @Multipart
    @POST("v2/kid")
    Call<Void> postKidRecord(@Part MultipartBody.Part record,
                             @Part("_id") RequestBody kidId);

    /**
     * Sends a recording together with a text part under the key "_id".
     */
    @Multipart
    @POST("v2/user")
    Call<Void> postUserRecord(@Part MultipartBody.Part record,
                             @Part("_id") RequestBody kidId);

    /**
     * The text part goes under the form key kid_id, whatever the parameter name says.
     */
    @Multipart
    @POST("v2/user/record")
    Call<Void> postUserNicknameRecord(@Part MultipartBody.Part record,
                              @Part("kid_id") RequestBody nickname);


    @DELETE("v2/toy/{id}")
    Call<Ok> deleteToy(@Path("id") String id);

    /**
     * Sends two file parts and nine text parts to the same path as the JSON postToy; the multipart
     * encoding is what tells the two calls apart.
     */
    @Multipart
    @POST("v2/toy")
    Call<PutToyResponse> putToy(
            @Part MultipartBody.Part neonwakeup,
            @Part MultipartBody.Part record,
            @Part("device_id") RequestBody deviceId,
            @Part("agent_url") RequestBody agentUrl,
            @Part("model") RequestBody model,
            @Part("createNewKid") RequestBody createNewKid,
            @Part("name") RequestBody name,
            @Part("timezone") RequestBody timezone,
            @Part("sleepTime") RequestBody sleepTime,
            @Part("wakeTime") RequestBody wakeTime,
            @Part("dob") RequestBody dob);


    @POST("v2/user")
    Call<Void> postUser(@Body PostUser data);

    @POST("v2/toy")
    Call<Void> postToy(@Body PostToy postToy);

    /**
     * Uses a DELETE with a body, just as deleteReminder does.
     */
    @HTTP(method = "DELETE", path = "v2/wifi", hasBody = true)
    Call<Ok> deleteWifi(@Body DeleteWifiRequest data);

    /**
     * Retrofit leaves a query parameter out when its value is null, so passing null requests
     * messages with no since filter.
     */
    @GET("v2/messages")
    Call<GetMessagesResponse> getMessages(@Query("since") String since);

    @Multipart
    @POST("v2/message")
    Call<Void> postMessage(
            @Part MultipartBody.Part record,
            @Part("contact_id") RequestBody contactId,
            @Part("filter") RequestBody filterName);

    /**
     * The four message actions share the PostMessageId body and differ only by path.
     */
    @POST("v2/message/read")
    Call<Ok> postMessageRead(@Body PostMessageId data);

    @POST("v2/message/love")
    Call<Ok> postLoveMessage(@Body PostMessageId data);

    @POST("v2/message/unlove")
    Call<Ok> postUnLoveMessage(@Body PostMessageId data);

    @POST("v2/message/hide")
    Call<Ok> postHideMessage(@Body PostMessageId data);
    //endregion

    //region getSettings from agent
    @GET("v2/toy/agent")
    Call<AgentSettingsResponse> getSettingsFromAgentUrl(@Query("url") String url);

    /**
     * Same path as getSettingsFromAgentUrl; the agent is chosen by the kid query key instead of
     * url.
     */
    @GET("v2/toy/agent")
    Call<AgentSettingsResponse> getSettingsFromAgentKid(@Query("kid") String kid);

    /**
     * Uses POST and returns the same settings type as the two GET lookups.
     */
    @POST("v2/toy/blinkup")
    Call<AgentSettingsResponse> postSettingsToAgent(@Body PostSettingsToAgent data);
    //endregion

    //region Contacts
    @GET("v2/contacts")
    Call<GetContactsResponse> getContacts(@Query("fbToken") String facebookToken);

    @POST("v2/feedback")
    Call<Ok> postFeedback(@Body PostFeedback data);
    //endregion

    @GET("/v3/user/verified/consent")
    Call<UserConsentResponse> getUserConsent();

    /**
     * Same path as getUserConsent, but POST saves the consent while GET reads it back.
     */
    @POST("/v3/user/verified/consent")
    Call<UserConsentResponse> saveUserConsent(@Body SaveUserConsentRequest requst);
}
