/*
 * Exposes static methods that build request bodies, enqueue calls on a Retrofit service for the
 * toy-messaging server, and report results through a ToymailApiCallback. initService must run
 * first, because almost every method goes through the static toymailApi proxy it sets. Many
 * methods wrap the caller's callback in their own callback. That wrapper checks the server's ok
 * flag, mirrors the change into the shared Toymail.realm inside a transaction, and only then
 * reports success. Results arrive on the main thread, so those Realm writes run there.
 * syncContacts fetches contacts first and then fetches reminders and messages side by side to
 * rebuild the local data.
 */
package com.calmemex.toymail.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.segment.analytics.Analytics;
import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.support.ApiError;
import com.calmemex.toymail.api.support.LoginServiceSupport;
import com.calmemex.toymail.api.support.Requests;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApi;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.api.support.puttoyresponse.PutToyResponse;
import com.calmemex.toymail.model.Contact;
import com.calmemex.toymail.model.Friend;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.Message;
import com.calmemex.toymail.model.Reminder;
import com.calmemex.toymail.model.Toy;
import com.calmemex.toymail.model.UserSettings;
import com.calmemex.toymail.model.util.Connection;
import com.calmemex.toymail.model.util.RealmString;
import com.calmemex.toymail.settings.SetupToyStep1Actvity;
import com.calmemex.toymail.util.AppPreferences;
import com.calmemex.toymail.util.AnalyticsTracker;
import com.calmemex.toymail.util.RandomStrings;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.download.FacebookLogin;

import io.realm.exceptions.RealmPrimaryKeyConstraintException;
import io.realm.OrderedRealmCollection;
import io.realm.RealmList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds no instance state; every method is static and shares the single service proxy below.
 */
public class ToymailApi2 {
  /**
   * Service proxy set by initService. It is null until then, so a method that reaches it before
   * initialization fails with a NullPointerException.
   */
  private static ToymailApi toymailApi;

  /**
   * Builds the HTTP client and the service proxy for the server at baseUrl. Calling it again
   * replaces toymailApi, and calls already enqueued keep the client they were created with.
   */
  public static void initService(String baseUrl) {
    // All settings below go on one builder. Interceptors run in the order they are added, so the
    // logging interceptor sees each request after the headers are attached.
    OkHttpClient.Builder builder = new OkHttpClient.Builder();

    builder.addInterceptor(new Interceptor() {
      @Override
      public Response intercept(Interceptor.Chain chain) throws IOException {
        // Reads Toymail.sessionKey on every request rather than once when the client is built.
        // After signOut sets the key to null, later requests go out without the header, and a new
        // login takes effect without rebuilding the client.
        Request.Builder builder = chain.request().newBuilder();
        // An empty key is treated like null: the header is left out instead of being sent blank.
        if (Toymail.sessionKey != null && !Toymail.sessionKey.isEmpty()) {
          builder.addHeader("session-key", Toymail.sessionKey);
        }
        // These two headers go on every request, whether or not anyone is logged in.
        builder.addHeader("x-client-platform", "Android");
        builder.addHeader("x-client-version", "2.1.4");
        return chain.proceed(builder.build());
      }
    });

    HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
      @Override
      public void log(String message) {
        Log.d("OkHttp", message);
      }
    });
    // BASIC keeps session keys and passwords out of the log
    logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
    builder.addInterceptor(logging);

    // Lets OkHttp retry a request on a new connection after a connection failure; the write
    // timeout keeps the library default.
    builder.retryOnConnectionFailure(true);
    builder.connectTimeout(10, TimeUnit.SECONDS)
           .readTimeout(30, TimeUnit.SECONDS);

    // Pins only the named host. A connection to it succeeds when any one of the three pins matches
    // a certificate in the server's chain, and requests to other hosts are not pinned.
    builder.certificatePinner(new CertificatePinner.Builder()
                .add("api.service.example", "sha256/6ChNdOFq3JxGsr/8rrf+KRTXp/ihghPSuvBhWbpuHJ4=")
                .add("api.service.example", "sha256/8Rw90Ej3Ttt8RRkrg+WYDS9n7IS03bk5bjP/UXPtaY8=")
                .add("api.service.example", "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=")
          .build())
          ;

    OkHttpClient okHttpClient = builder.build();

    // Retrofit needs baseUrl to end in a slash; otherwise baseUrl throws IllegalArgumentException
    // and toymailApi is left as it was.
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            // Answers reach the callbacks on the main thread, where the screens handle them.
            .callbackExecutor(new Executor() {
              // One Handler bound to the main looper. Each callback is posted to it, so the Realm
              // writes in the callbacks below run on the main thread.
              private final Handler mainThread = new Handler(Looper.getMainLooper());

              @Override
              public void execute(Runnable command) {
                mainThread.post(command);
              }
            })
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    // Replaces the proxy used by every later call.
    toymailApi = retrofit.create(ToymailApi.class);
  }

  /**
   * The server's answer goes straight to the caller; nothing is stored locally.
   */
  public static void requestPasswordReset(String email, final ToymailApiCallback<Responses.ChangePassword> callback) {
    Requests.EmailRequest emailRequest = new Requests.EmailRequest();
    emailRequest.email = email;
    toymailApi.passwordReset(emailRequest).enqueue(callback);
  }

  public static void requestUsernameReminder(String email, final ToymailApiCallback<Responses.Ok> callback) {
    Requests.EmailRequest emailRequest = new Requests.EmailRequest();
    emailRequest.email = email;
    toymailApi.forgotUsername(emailRequest).enqueue(callback);
  }

  /**
   * Passes a caller-built PostUser unchanged; the result carries no body, only success or failure.
   */
  public static void createUser(Requests.PostUser postUser, final ToymailApiCallback<Void> callback) {
    toymailApi.postUser(postUser).enqueue(callback);
  }

  /**
   * Sends the same PostUser body as createUser with only the username filled in. The other fields
   * stay null, and the default Gson converter leaves them out of the JSON.
   */
  public static void createUserWithUsername(String username, final ToymailApiCallback<Void> callback) {
    Requests.PostUser postUser = new Requests.PostUser();
    postUser.username = username;
    toymailApi.postUser(postUser).enqueue(callback);
  }

  /**
   * Sends only when someone is logged in and a push token is stored; otherwise it does nothing.
   * The answer and any failure are ignored, so callers get no result.
   */
  public static void registerPushToken() {
    if (Toymail.loggedIn) {
      String pushToken = AppPreferences.getPushToken();
      if (pushToken != null) {
        Requests.PostUser postUser = new Requests.PostUser();
        postUser.pushTokenAndroid = pushToken;
        // Sends the device time zone ID, such as America/New_York, not an offset.
        postUser.timezone = TimeZone.getDefault().getID();
        toymailApi.postUser(postUser).enqueue(new Callback<Void>() {
          @Override
          public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {

          }

          @Override
          public void onFailure(Call<Void> call, Throwable t) {

          }
        });
      }
    }
  }

  /**
   * A null file is reported as MALFORMED_JSON at once, on the calling thread, and no request is
   * made.
   */
  public static void uploadUserRecord(File voice_record, final ToymailApiCallback<Void> callback) {
    if (voice_record == null) {
      callback.onApiFailure(new ToymailApiException(ApiError.MALFORMED_JSON));
      return;
    }

    RequestBody requestBody = RequestBody.create(MediaType.parse("video/3gp"), voice_record);
    MultipartBody.Part fileBody = MultipartBody.Part.createFormData("record", voice_record.getName(), requestBody);

    // Requires Toymail.currentUser to be set, because its id goes as the second text part.
    RequestBody id = RequestBody.create(MediaType.parse("text/plain"), Toymail.currentUser.getId());

    toymailApi.postUserRecord(fileBody, id).enqueue(callback);
  }

  /**
   * Same null-file rule as uploadUserRecord. csv_user_nicknames is sent as one plain-text part
   * exactly as given.
   */
  public static void uploadUserNicknameRecord(String csv_user_nicknames, File voice_record, final ToymailApiCallback<Void> callback) {
    if (voice_record == null) {
      callback.onApiFailure(new ToymailApiException(ApiError.MALFORMED_JSON));
      return;
    }

    RequestBody requestBody = RequestBody.create(MediaType.parse("video/3gp"), voice_record);
    MultipartBody.Part fileBody = MultipartBody.Part.createFormData("record", voice_record.getName(), requestBody);

    RequestBody nicknames = RequestBody.create(MediaType.parse("text/plain"), csv_user_nicknames);

    toymailApi.postUserNicknameRecord(fileBody, nicknames).enqueue(callback);
  }

  /**
   * The local Kid changes only after the server answers with ok true. Any other answer gives
   * API_EXCEPTION and leaves Realm untouched.
   */
  public static void setKidCloudApp(final Kid kid, final String appId, final boolean enabled, final ToymailApiCallback<Void> callback) {
    Requests.PostCloudApp postCloudApp = new Requests.PostCloudApp();
    postCloudApp.kid_id = kid.getId();
    postCloudApp.app_id = appId;
    postCloudApp.enabled = enabled;

    toymailApi.postCloudApps(postCloudApp).enqueue(new ToymailApiCallback<Responses.Ok>() {
      @Override
      public void onApiSuccess(Responses.Ok ok) {
        handleOk(ok);
      }

      public void handleOk(Responses.Ok ok) {
        if (ok.ok) {
          // Builds an unmanaged RealmString for the app id. Adding it to the managed list copies
          // it into Realm inside the transaction.
          RealmString realmString = new RealmString();
          realmString.setString(appId);

          // The transaction is opened and committed whether or not the kid is still valid. The
          // callback therefore reports success even when nothing was written.
          Toymail.realm.beginTransaction();
          // The kid may have been invalidated in the meantime
          if (kid.isValid()) {
            if (enabled) {
              kid.getCloudApps().add(realmString);
            } else {
              kid.getCloudApps().remove(realmString);
            }
          }
          Toymail.realm.commitTransaction();
          // Success carries null; the caller reads the new state from the Kid itself.
          callback.onApiSuccess(null);
        } else {
          callback.onApiFailure(new ToymailApiException(ApiError.API_EXCEPTION));
        }
      }

      @Override
      public void onApiFailure(ToymailApiException apiException) {
        callback.onApiFailure(apiException);
      }
    });
  }

  /**
   * The message goes in a JSON body and the result goes straight to the caller.
   */
  public static void sendFeedback(String message, final ToymailApiCallback<Responses.Ok> callback) {
    Requests.PostFeedback feedback = new Requests.PostFeedback();
    feedback.message = message;
    toymailApi.postFeedback(feedback).enqueue(callback);
  }

  public static void findFriendsByName(String name, final ToymailApiCallback<Responses.SearchFriendsResponse> callback) {
    toymailApi.findFriendsByName(name).enqueue(callback);
  }

  public static void findFriendsFromFacebook(String token, final ToymailApiCallback<Responses.SearchFriendsResponse> callback) {
    toymailApi.findFriendsFromFacebook(token).enqueue(callback);
  }

  public static void findFriendsByEmail(String csv_email, final ToymailApiCallback<Responses.SearchFriendsResponse> callback) {
    toymailApi.findFriendsByEmail(csv_email).enqueue(callback);
  }

  // action: 0 add, 1 accept, 2 remove, 3 cancel, 4 reject
  public static void updateFriendStatus(String friend_id, int action, final ToymailApiCallback<Responses.Ok> callback) {
    // Every action sends the same body, which holds only the friend id; the action value picks the
    // endpoint.
    Requests.PostFriendStatus postFriendStatus = new Requests.PostFriendStatus();
    postFriendStatus.id = friend_id;

    // A value outside 0 to 4 matches no case, so no request is sent and callback is not called.
    switch (action) {
      case 0:
        toymailApi.friendsAdd(postFriendStatus).enqueue(callback);
        break;
      case 1:
        toymailApi.friendsAccept(postFriendStatus).enqueue(callback);
        break;
      case 2:
        toymailApi.friendsRemove(postFriendStatus).enqueue(callback);
        break;
      case 3:
        toymailApi.friendsCancel(postFriendStatus).enqueue(callback);
        break;
      case 4:
        toymailApi.friendsReject(postFriendStatus).enqueue(callback);
        break;
    }
  }

  // fetch the toy settings using the agent_url
  public static void fetchAgentSettingsByUrl(String agent_url, final ToymailApiCallback<Responses.AgentSettingsResponse> callback) {
    toymailApi.getSettingsFromAgentUrl(agent_url).enqueue(callback);
  }

  // fetch the toy settings using the kid_id
  public static void fetchAgentSettingsByKid(String kid_id, final ToymailApiCallback<Responses.AgentSettingsResponse> callback) {
    toymailApi.getSettingsFromAgentKid(kid_id).enqueue(callback);
  }

  // post settings to toy agent
  public static void postSettingsToAgent(String agent_url, final ToymailApiCallback<Responses.AgentSettingsResponse> callback) {
    // addWifi starts as an empty list, so the JSON carries an empty array rather than dropping the
    // field when no network was saved.
    Requests.PostSettingsToAgent request = new Requests.PostSettingsToAgent();
    request.agentURL = agent_url;
    request.addWifi = new ArrayList<>();
    // Reads the network saved in the setup screen's static fields. A null or empty SSID adds no
    // entry.
    if (SetupToyStep1Actvity.savedSsid != null && !SetupToyStep1Actvity.savedSsid.isEmpty()) {
      Requests.Wifi wifi = new Requests.Wifi();
      wifi.ssid = SetupToyStep1Actvity.savedSsid;
      // A null password is sent as an empty string.
      wifi.pw = SetupToyStep1Actvity.savedPassword == null ? "" : SetupToyStep1Actvity.savedPassword;
      request.addWifi.add(wifi);
    }
    toymailApi.postSettingsToAgent(request).enqueue(callback);
  }

  /**
   * Plain JSON toy creation with no files; the callback gets Void, so only success or failure is
   * reported.
   */
  public static void createToy(String device_id, String agent_url, String model, String kid_id, final ToymailApiCallback<Void> callback) {
    Requests.PostToy postToy = new Requests.PostToy();
    postToy.device_id = device_id;
    postToy.agent_url = agent_url;
    postToy.model = model;
    postToy.kid_id = kid_id;
    toymailApi.postToy(postToy).enqueue(callback);
  }

  /**
   * Photo, record and dob are optional, and Retrofit leaves out a part whose value is null. Every
   * text getter must return non-null. needs_photo_upload is always "true", with or without a photo.
   * The dob goes as Date.toString(), like the reminder dates.
   */
  public static void setupToy(Requests.SetupToyParams params, final ToymailApiCallback<PutToyResponse> callback) {
    MultipartBody.Part img = null;
    if (params.getPhoto() != null) {
      RequestBody photoRequestBody = RequestBody.create(MediaType.parse("image/*"), params.getPhoto());
      img = MultipartBody.Part.createFormData("photo", params.getPhoto().getName(), photoRequestBody);
    }

    MultipartBody.Part record = null;
    if (params.getRecord() != null) {
      RequestBody sound = RequestBody.create(MediaType.parse("video/3gp"), params.getRecord());
      record = MultipartBody.Part.createFormData("record", params.getRecord().getName(), sound);
    }

    // RequestBody.create throws on a null string, which is why the text getters used from here on
    // must return non-null.
    RequestBody device_id = RequestBody.create(MediaType.parse("text/plain"), params.getDeviceId());
    RequestBody agent_url = RequestBody.create(MediaType.parse("text/plain"), params.getAgentUrl());
    RequestBody model = RequestBody.create(MediaType.parse("text/plain"), params.getModel());
    RequestBody needs_photo_upload = RequestBody.create(MediaType.parse("text/plain"), "true");
    RequestBody name = RequestBody.create(MediaType.parse("text/plain"), params.getName());
    RequestBody timezone = RequestBody.create(MediaType.parse("text/plain"), params.getTimezone());
    RequestBody sleep_time = RequestBody.create(MediaType.parse("text/plain"), params.getSleepTime());
    RequestBody wake_time = RequestBody.create(MediaType.parse("text/plain"), params.getWakeTime());
    RequestBody dob = params.getDob() == null ? null : RequestBody.create(MediaType.parse("text/plain"), params.getDob().toString());
    toymailApi.putToy(img, record, device_id, agent_url, model, needs_photo_upload, name, timezone, sleep_time, wake_time, dob).enqueue(callback);
  }

  /**
   * Wraps each SSID in its own DeleteWifi object and keeps the caller's order. An empty list sends
   * an empty array, and a null list throws before any request.
   */
  public static void deleteWifi(String kidId, List<String> delete, final ToymailApiCallback<Responses.Ok> callback) {
    List<Requests.DeleteWifi> deleteWifi = new ArrayList<>();
    Requests.DeleteWifi wifi;
    for(String s : delete) {
      wifi = new Requests.DeleteWifi();
      wifi.ssid = s;
      deleteWifi.add(wifi);
    }
    Requests.DeleteWifiRequest deleteRequest = new Requests.DeleteWifiRequest();
    deleteRequest.kidId = kidId;
    deleteRequest.deleteWifi = deleteWifi;
    toymailApi.deleteWifi(deleteRequest).enqueue(callback);
  }

  /**
   * The local message is marked read only after the server answers ok true; other answers give
   * SERVER and change nothing locally.
   */
  public static void markMessageRead(final String message_id, final ToymailApiCallback<Void> callback) {
    Requests.PostMessageId postMessageId = new Requests.PostMessageId();
    postMessageId.message_id = message_id;
    toymailApi.postMessageRead(postMessageId).enqueue(new ToymailApiCallback<Responses.Ok>() {
      @Override
      public void onApiSuccess(Responses.Ok ok) {
        handleOk(ok);
      }
      public void handleOk(Responses.Ok ok) {
        if (!ok.ok) {
          callback.onApiFailure(new ToymailApiException(ApiError.SERVER));
          return;
        }

        // If the message is not stored locally, the call still succeeds with nothing written.
        Message m = Toymail.realm.where(Message.class).equalTo("id", message_id).findFirst();
        if (m != null) {
          Toymail.realm.beginTransaction();
          m.setUnread(false);

          Contact c = Toymail.realm.where(Contact.class).equalTo("id", m.getSender()).findFirst();
          if (c != null) {
            // Decrements the sender contact's unread count in the same transaction as the message
            // flag, so both change together.
            c.setUnread(c.getUnread() - 1);
          }
          Toymail.realm.commitTransaction();
        }
        callback.onApiSuccess(null);
      }

      @Override
      public void onApiFailure(ToymailApiException apiException) {
        callback.onApiFailure(apiException);
      }
    });
  }

  /**
   * Like the record uploads, a null file fails at once without a request; this upload's part is
   * named "file", not "record".
   */
  public static void sendMessage(String recipient_id, File recorded_file, final ToymailApiCallback<Void> callback) {
    if (recorded_file == null) {
      callback.onApiFailure(new ToymailApiException(ApiError.MALFORMED_JSON));
      return;
    }

    RequestBody fileRequestBody = RequestBody.create(MediaType.parse("video/3gp"), recorded_file);
    MultipartBody.Part fileBody = MultipartBody.Part.createFormData("file", recorded_file.getName(), fileRequestBody);

    RequestBody recipientId = RequestBody.create(MediaType.parse("text/plain"), recipient_id);

    // duration is always sent as 0
    RequestBody duration = RequestBody.create(MediaType.parse("text/plain"), "0");
    toymailApi.postMessage(fileBody, recipientId, duration).enqueue(callback);
  }

  /**
   * The hide, love and unlove calls each send only the message id and pass the answer to the
   * caller; the stored Message is not changed here.
   */
  public static void hideMessage(String message_id, final ToymailApiCallback<Responses.Ok> callback) {
    Requests.PostMessageId postMessageId = new Requests.PostMessageId();
    postMessageId.message_id = message_id;
    toymailApi.postHideMessage(postMessageId).enqueue(callback);
  }

  public static void loveMessage(String message_id, final ToymailApiCallback<Responses.Ok> callback) {
    Requests.PostMessageId postMessageId = new Requests.PostMessageId();
    postMessageId.message_id = message_id;
    toymailApi.postLoveMessage(postMessageId).enqueue(callback);
  }

  public static void unloveMessage(String message_id, final ToymailApiCallback<Responses.Ok> callback) {
    Requests.PostMessageId postMessageId = new Requests.PostMessageId();
    postMessageId.message_id = message_id;
    toymailApi.postUnLoveMessage(postMessageId).enqueue(callback);
  }

  /**
   * After success, each of the six fields in uk is written onto the Kid. uk must therefore hold
   * the full current values, not only the ones that changed.
   */
  public static void updateKid(final Requests.UpdateKidParams uk, final Kid kid, final ToymailApiCallback<Void> callback) {
    toymailApi.postKid(uk).enqueue(new ToymailApiCallback<Responses.Ok>() {
      @Override
      public void onApiSuccess(Responses.Ok ok) {
        handleOk(ok);
      }

      public void handleOk(Responses.Ok ok) {
        // A null or no-longer-valid Kid is reported as SERVER even though the server accepted the
        // change, and nothing is written locally.
        if (!ok.ok || kid == null || !kid.isValid()) {
          callback.onApiFailure(new ToymailApiException(ApiError.SERVER));
          return;
        }

        Toymail.realm.beginTransaction();
        kid.setName(uk.name);
        kid.setWakeTime(uk.wakeTime);
        kid.setSleepTime(uk.sleepTime);
        kid.setTimezone(uk.timezone);
        kid.setDob(uk.dob);
        kid.setVolume(uk.volume);
        Toymail.realm.commitTransaction();
        callback.onApiSuccess(null);
      }

      @Override
      public void onApiFailure(ToymailApiException apiException) {
        callback.onApiFailure(apiException);
      }
    });
  }

  /**
   * After ok true, removes every local Kid with this id; finding none is not an error.
   */
  public static void deleteKid(final String kidId, final ToymailApiCallback<Void> callback) {
    toymailApi.deleteKid(kidId).enqueue(new ToymailApiCallback<Responses.Ok>() {
      @Override
      public void onApiSuccess(Responses.Ok ok) {
        handleOk(ok);
      }

      public void handleOk(Responses.Ok ok) {
        if (!ok.ok) {
          callback.onApiFailure(new ToymailApiException(ApiError.SERVER));
          return;
        }
        Toymail.realm.beginTransaction();
        Toymail.realm.where(Kid.class).equalTo("id", kidId).findAll().deleteAllFromRealm();
        Toymail.realm.commitTransaction();
        callback.onApiSuccess(null);
      }

      @Override
      public void onApiFailure(ToymailApiException apiException) {
        callback.onApiFailure(apiException);
      }
    });
  }

  public static void deleteToy(final String toyId, final String kidId, final ToymailApiCallback<Void> callback) {
    toymailApi.deleteToy(toyId).enqueue(new ToymailApiCallback<Responses.Ok>() {
      @Override
      public void onApiSuccess(Responses.Ok ok) {
        handleOk(ok);
      }

      public void handleOk(Responses.Ok ok) {
        if (!ok.ok) {
          callback.onApiFailure(new ToymailApiException(ApiError.SERVER));
          return;
        }
        Toymail.realm.beginTransaction();
        // Deletes only a toy matching both ids, so a toy stored under another kid is kept.
        Toymail.realm.where(Toy.class).equalTo("id", toyId).equalTo("kidId", kidId).findAll().deleteAllFromRealm();
        Toymail.realm.commitTransaction();
        callback.onApiSuccess(null);
      }

      @Override
      public void onApiFailure(ToymailApiException apiException) {
        callback.onApiFailure(apiException);
      }
    });
  }

  /**
   * The response is edited in place before it reaches the caller.
   */
  public static void getKidContacts(String kidId, final ToymailApiCallback<Responses.KidContactsResponse> callback) {
    toymailApi.getKidContacts(kidId).enqueue(new ToymailApiCallback<Responses.KidContactsResponse>() {
      @Override
      public void onApiSuccess(Responses.KidContactsResponse response) {
        handleKidContacts(response);
      }

      public void handleKidContacts(Responses.KidContactsResponse response) {
        if (!response.ok) {
          callback.onApiFailure(new ToymailApiException(ApiError.SERVER));
          return;
        }

        // drop null contacts; kid contacts get the model of their first toy, all others "phone"
        for (int i = response.contacts.size() -1; i>=0; i--) {
          if (response.contacts.get(i) == null)
          {
            response.contacts.remove(i);
          }
          else {
              // A contact whose id is not a local Kid becomes "phone". A local Kid with no toys
              // keeps the model the server sent.
              Kid k = Toymail.realm.where(Kid.class).equalTo("id", response.contacts.get(i).getId()).findFirst();
              if (k == null) {
                response.contacts.get(i).setModel("phone");
              } else if (k.getToys().size() > 0) {
                // Casts the toy list so its first entry can be read by index; that toy's model is
                // used.
                response.contacts.get(i).setModel(((Toy) ((OrderedRealmCollection) k.getToys()).get(0)).getModel());
              }
          }
        }

        callback.onApiSuccess(response);
      }

      @Override
      public void onApiFailure(ToymailApiException apiException) {
        callback.onApiFailure(apiException);
      }
    });
  }

  /**
   * X_SUPER_TOKEN goes in the request's id field next to contact_id, and blocked picks the block
   * or unblock endpoint.
   */
  public static void setFriendBlocked(String X_SUPER_TOKEN, String friend_id, boolean blocked, final ToymailApiCallback<Responses.Ok> callback) {
    Requests.BlockUnblockContactRequest blockUnblockFriend = new Requests.BlockUnblockContactRequest();
    blockUnblockFriend.contact_id = friend_id;
    blockUnblockFriend.id = X_SUPER_TOKEN;

    if (blocked) {
      toymailApi.postBlockFriend(blockUnblockFriend).enqueue(callback);
    } else {
      toymailApi.postUnblockFriend(blockUnblockFriend).enqueue(callback);
    }
  }

  /**
   * Sends the kid's id with the flag; the local Kid is not changed.
   */
  public static void setNotificationPickup(Kid kid, boolean notify, final ToymailApiCallback<Responses.Ok> callback) {
    Requests.NotificationPickupRequest request = new Requests.NotificationPickupRequest();
    request.kid_id = kid.getId();
    request.notify = notify;
    toymailApi.postNotificationPickup(request).enqueue(callback);
  }

  /**
   * Same null-file rule as the other uploads. nickname must be non-null, since RequestBody.create
   * needs a string.
   */
  public static void uploadKidRecord(File voice_record, String nickname, final ToymailApiCallback<Void> callback) {
    if (voice_record == null) {
      callback.onApiFailure(new ToymailApiException(ApiError.MALFORMED_JSON));
      return;
    }

    RequestBody requestBody = RequestBody.create(MediaType.parse("video/3gp"), voice_record);
    MultipartBody.Part fileBody = MultipartBody.Part.createFormData("record", voice_record.getName(), requestBody);

    RequestBody rb_nickname = RequestBody.create(MediaType.parse("text/plain"), nickname);

    toymailApi.postKidRecord(fileBody, rb_nickname).enqueue(callback);
  }

  /**
   * Only contact_id is set, so the id field is left out of the JSON.
   */
  public static void setContactBlocked(Connection connection, boolean blocked, final ToymailApiCallback<Responses.Ok> callback) {
    Requests.BlockUnblockContactRequest blockUnblockContact = new Requests.BlockUnblockContactRequest();
    blockUnblockContact.contact_id = connection.getId();

    if (blocked) {
      toymailApi.postBlockContact(blockUnblockContact).enqueue(callback);
    } else {
      toymailApi.postUnblockContact(blockUnblockContact).enqueue(callback);
    }
  }

  /**
   * Step one loads contacts using the stored social token, which may be null. On ok it converts
   * the kids' app lists and then enqueues the reminder and message requests side by side. These
   * two can finish in either order, each reports its own failure to callback, and only the
   * messages step reports success.
   */
  public static void syncContacts(final ToymailApiCallback<Void> callback) {
    String facebookToken = Toymail.facebookToken;
    toymailApi.getContacts(facebookToken).enqueue(new ToymailApiCallback<Responses.GetContactsResponse>() {
      @Override
      public void onApiSuccess(Responses.GetContactsResponse response) {
        handleContacts(response);
      }

      public void handleContacts(final Responses.GetContactsResponse response) {
        // A missing body or ok false ends the sync here with SERVER, and nothing is stored.
        if (response == null || !response.ok) {
          callback.onApiFailure(new ToymailApiException(ApiError.SERVER));
          
          return;
        }

        // Converts the plain string lists from JSON into RealmString lists on the unmanaged kids.
        // They are then stored when the messages step copies response.kids; a null list becomes an
        // empty one.
        for (Kid k : response.kids) {
          RealmList<RealmString> list = new RealmList<>();
          if (k.getCloudAppsStringList() != null) {
            for (String s : k.getCloudAppsStringList()) {
              RealmString r = new RealmString();
              r.setString(s);
              list.add(r);
            }
          }
          k.setCloudApps(list);
        }

        // Same conversion for the reminder applets, in a second pass over the kids.
        for (Kid k : response.kids) {
          RealmList<RealmString> list = new RealmList<>();
          if (k.getCloudReminderAppletsList() != null) {
            for (String s : k.getCloudReminderAppletsList()) {
              RealmString r = new RealmString();
              r.setString(s);
              list.add(r);
            }
          }
          k.setCloudReminderApplets(list);
        }

        //
        // Save reminders
        //
        toymailApi.getReminders().enqueue(new ToymailApiCallback<Responses.RemindersResponse>() {
          @Override
          public void onApiSuccess(Responses.RemindersResponse remindersResponse) {
            handleReminders(remindersResponse);
          }

          public void handleReminders(Responses.RemindersResponse remindersResponse) {
            // A failure here leaves the stored reminders as they were.
            if (remindersResponse == null || !remindersResponse.ok) {
              callback.onApiFailure(new ToymailApiException(ApiError.SERVER));

              return;
            }

            // Replaces all stored reminders with the server's list in one transaction. On success
            // this step calls nothing on the caller's callback.
            Toymail.realm.beginTransaction();
            Toymail.realm.where(Reminder.class).findAll().deleteAllFromRealm();
            Toymail.realm.copyToRealm(remindersResponse.reminders);
            Toymail.realm.commitTransaction();
          }

          @Override
          public void onApiFailure(ToymailApiException apiException) {
            callback.onApiFailure(apiException);
          }
        });

        //
        // Now get the messages
        //
        toymailApi.getMessages(AppPreferences.getSince()).enqueue(new ToymailApiCallback<Responses.GetMessagesResponse>() {
          @Override
          public void onApiSuccess(Responses.GetMessagesResponse messagesResponse) {
            handleMessages(messagesResponse);
          }

          public void handleMessages(Responses.GetMessagesResponse messagesResponse) {
            if (messagesResponse == null || !messagesResponse.ok) {
              callback.onApiFailure(new ToymailApiException(ApiError.SERVER));

              return;
            }

            // Opens a transaction only if none is already open on this Realm; it is committed at
            // the end of this method.
            if (!Toymail.realm.isInTransaction()) {
              Toymail.realm.beginTransaction();
            }

            // Stores or updates the user from the step-one contacts response, which this closure
            // still holds, and makes it currentUser.
            Toymail.currentUser = Toymail.realm.copyToRealmOrUpdate(response.user);

            // Friends, kids and toys are wiped and then recopied from the step-one response, so
            // anything the server no longer lists disappears locally.
            Toymail.realm.where(Friend.class).findAll().deleteAllFromRealm();
            Toymail.realm.where(Kid.class).findAll().deleteAllFromRealm();
            Toymail.realm.where(Toy.class).findAll().deleteAllFromRealm();

            // Settings are created only once per user, with a random id and the rating prompt off;
            // existing settings are kept.
            UserSettings userSettings = Toymail.realm.where(UserSettings.class).equalTo("user.id", Toymail.currentUser.getId()).findFirst();
            if (userSettings == null) {
                // create the UserSettings
                UserSettings u = new UserSettings();
                u.setId(UUID.randomUUID().toString());
                u.setUser(Toymail.currentUser);
                u.setShowRating(false);
                Toymail.realm.copyToRealm(u);
            }

            // A primary key clash in one list is logged and the sync continues with the next list.
            try {
              Toymail.realm.copyToRealm(response.friends);
            } catch (RealmPrimaryKeyConstraintException e) {
              Log.d("REALM_CONTACTS", "Friend value already exists");
            }
            try {
              Toymail.realm.copyToRealm(response.kids);
            } catch (RealmPrimaryKeyConstraintException e) {
              Log.d("REALM_CONTACTS", "Kids value already exists");
            }
            try {
              Toymail.realm.copyToRealm(response.toys);
            } catch (RealmPrimaryKeyConstraintException e) {
              Log.d("REALM_CONTACTS", "Toys value already exists");
            }

            // Tag every current friend and kid contact; contacts without the tag are deleted below
            String r = RandomStrings.randomAlphanumeric(64);

            // Only unblocked, accepted friends are tagged. A new one gets a FRIEND Contact stamped
            // with the current time; an existing one keeps its data and just takes the new tag.
            for (Friend friend : response.friends) {
              if (friend.getBlocked() == Contact.BlockStatus.UNBLOCKED && friend.getRegistered() == Friend.RegisterStatus.ACCEPTED) {
                Contact contact = Toymail.realm.where(Contact.class).equalTo("id", friend.getId()).findFirst();
                if (contact == null) {
                  Contact newContact = new Contact(friend.getId(), Contact.Type.FRIEND, new Date(), r);
                  Toymail.realm.copyToRealm(newContact);
                }
                else {
                  contact.setRandom(r);
                }
              }
            }

            // Kids need only be unblocked to keep their Contact.
            for (Kid kid : response.kids) {
              if (kid.getBlocked() == Contact.BlockStatus.UNBLOCKED) {
                Contact contact = Toymail.realm.where(Contact.class).equalTo("id", kid.getId()).findFirst();
                if (contact == null) {
                  Contact newContact = new Contact(kid.getId(), Contact.Type.KID, new Date(), r);
                  Toymail.realm.copyToRealm(newContact);
                }
                else {
                  contact.setRandom(r);
                }
              }
            }

            // Removes every Contact not tagged in this pass, including those for blocked or
            // not-yet-accepted friends. For example, with friend A accepted and friend B pending,
            // only A's Contact survives.
            Toymail.realm.where(Contact.class).notEqualTo("random", r).findAll().deleteAllFromRealm();

            // Stores the server's now as the marker for the next getMessages call.
            AppPreferences.setSince(messagesResponse.now);

            // Each message's listen time comes from the ListenedBy entry whose who equals the
            // recipient, ignoring case; if several match, the last one wins.
            for (Message m : messagesResponse.messages) {
              if (m != null && m.getListenedArray() != null && m.getListenedArray().size() > 0) {
                for (Message.ListenedBy l : m.getListenedArray()) {
                  if (l.who.equalsIgnoreCase(m.getRecipient())) {
                    m.setListenedTime(l.when);
                  }
                }
              }
            }

            // Merges by primary key: messages already stored are updated, and older ones outside
            // this batch stay.
            Toymail.realm.copyToRealmOrUpdate(messagesResponse.messages);

            // Now turn off all unreads, then reset them from the server
            for (Iterator iterator = Toymail.realm.where(Message.class).equalTo("unread", true).findAll().iterator(); iterator.hasNext();) {
              Message m = (Message) iterator.next();
              m.setUnread(false);
            }

            for (Iterator iterator = Toymail.realm.where(Contact.class).findAll().iterator(); iterator.hasNext();) {
              Contact ct = (Contact) iterator.next();
              ct.setUnread(0);
            }

            for (String unreadId : messagesResponse.unread) {
              Message m = Toymail.realm.where(Message.class).equalTo("id", unreadId).findFirst();
              // An unread id that is not stored locally is skipped.
              if (m == null || !m.isValid()) continue;
              m.setUnread(true);

              // If it was delivered to us, update count
              if (m.getRecipient().equals(Toymail.currentUser.getId()))  {
                Contact c = Toymail.realm.where(Contact.class).equalTo("id", m.getSender()).findFirst();
                if (c != null) {
                  c.setUnread(c.getUnread() + 1);
                }
              }
            }

            // A contact's time moves to the newest received message, or is set on its first
            // received message even if that message is older. c.getUpdated() must be non-null for
            // the comparison.
            for (Message m : messagesResponse.messages) {
              // If it was delivered to us, set the updated so the contact will go to the top
              if (m.getRecipient().equals(Toymail.currentUser.getId()))  {
                Contact c = Toymail.realm.where(Contact.class).equalTo("id", m.getSender()).findFirst();
                if (c != null && (c.getUpdated().before(m.getCreated()) || !c.isContacted())) {
                  c.setUpdated(m.getCreated());
                  c.setContacted(true);
                }
              }
            }

            Toymail.realm.commitTransaction();

            // Success is reported only after realm.commitTransaction() has run.
            callback.onApiSuccess(null);
          }

          @Override
          public void onApiFailure(ToymailApiException apiException) {
            callback.onApiFailure(apiException);
          }
        });
      }

      @Override
      public void onApiFailure(ToymailApiException apiException) {
        callback.onApiFailure(apiException);
      }
    });
  }

  /*  LOGIN  */
  public static void signIn(final String username, String password, final ToymailApiCallback<Integer> callback) {
    Requests.LoginRequest loginRequest = new Requests.LoginRequest();
    loginRequest.type = "TM";
    loginRequest.username = username;
    loginRequest.password = password;
    loginRequest.language = Locale.getDefault().getLanguage();

    toymailApi.signIn(loginRequest).enqueue(new ToymailApiCallback<Responses.LoginResponse>() {
      @Override
      public void onApiSuccess(Responses.LoginResponse response) {
        handleLogin(response);
      }

      public void handleLogin(Responses.LoginResponse response) {
        // Every answer that reaches here goes to onApiSuccess with the status from saveSession.
        // Callers must therefore check that value rather than rely on the success path alone.
        int status = LoginServiceSupport.saveSession(response);
        callback.onApiSuccess(status);
      }

      @Override
      public void onApiFailure(ToymailApiException apiException) {
        callback.onApiFailure(apiException);
      }
    });
  }

  public static void signInWithFacebook(final String username, final String accessToken, final ToymailApiCallback<Integer> callback) {
    Requests.LoginRequest loginRequest = new Requests.LoginRequest();
    loginRequest.type = "FB";
    loginRequest.username = username;
    loginRequest.accessToken = accessToken;
    loginRequest.language = Locale.getDefault().getLanguage();

    toymailApi.signIn(loginRequest).enqueue(new ToymailApiCallback<Responses.LoginResponse>() {
      @Override
      public void onApiSuccess(Responses.LoginResponse response) {
        handleLogin(response);
      }

      public void handleLogin(Responses.LoginResponse response) {
        // The token is stored before the session is saved, and it is stored even when response is
        // null.
        Toymail.facebookToken = accessToken;
        Toymail.accountStore.saveFacebookToken(accessToken);

        if (response != null) {
          AppPreferences.setNewUser(response.newUser);
        }

        int status = LoginServiceSupport.saveSession(response);
        callback.onApiSuccess(status);
      }

      @Override
      public void onApiFailure(ToymailApiException apiException) {
        callback.onApiFailure(apiException);
      }
    });
  }

  /**
   * Local state is cleared only after the server confirms. On failure the session, tokens and
   * stored data stay as they are.
   */
  public static void signOut(final ToymailApiCallback<Integer> callback) {
    toymailApi.signOut().enqueue(new ToymailApiCallback<Void>() {
      @Override
      public void onApiSuccess(Void v) {
        handleSignOut(v);
      }

      public void handleSignOut(Void v) {
        // Clearing sessionKey stops the interceptor in initService from sending the header on
        // later calls.
        Toymail.sessionKey = null;
        Toymail.loggedIn = false;
        if (Toymail.facebookToken != null) {
          FacebookLogin.initialize(Toymail.appContext);
          FacebookLogin.logOut();
        }
        Toymail.facebookToken = null;
        Toymail.accountStore.clearLoginToken();
        Toymail.accountStore.clearFacebookToken();

        AppPreferences.setAgreeConditions(false);
        AppPreferences.setNewUser(false);
        AppPreferences.setUsername(null);
        // Resets the message marker to "0" for the next account's first sync.
        AppPreferences.setSince("0");

        // Deletes all rows of these six types in one transaction; UserSettings rows are kept.
        Toymail.realm.beginTransaction();
        Toymail.realm.delete(Contact.class);
        Toymail.realm.delete(Friend.class);
        Toymail.realm.delete(Kid.class);
        Toymail.realm.delete(Message.class);
        Toymail.realm.delete(Toy.class);
        Toymail.realm.delete(Reminder.class);
        Toymail.realm.commitTransaction();

        HashMap<String, Object> props = new HashMap<>();
        props.put("ver", Toymail.appVersion);
        props.put("env", "prod");
        AnalyticsTracker.getInstance(Toymail.appContext).trackEvent("Android Logout", props);

        // resets the Segment analytics user
        Analytics.with(Toymail.appContext).reset();

        // Always reports 0 on this path.
        callback.onApiSuccess(0);
      }

      @Override
      public void onApiFailure(ToymailApiException apiException) {
        callback.onApiFailure(apiException);
      }
    });
  }

  /**
   * The answer goes to the caller unchanged; signing up does not log in or store anything here.
   */
  public static void signUp(String email, String password, String username, final ToymailApiCallback<Responses.Ok> callback) {
    Requests.SignUpRequest request = new Requests.SignUpRequest();
    request.email = email;
    request.username = username;
    request.password = password;
    request.language = Locale.getDefault().getLanguage();

    toymailApi.signUp(request).enqueue(callback);
  }
  /*  END LOGIN  */

  public static void findFriendsInNetwork(List<String> friends, String token, final ToymailApiCallback<Responses.SearchFriendsResponse> callback) {
    // UiHelper.removeOwnEmail is given the caller's list before it is turned into the array that
    // is sent.
    UiHelper.removeOwnEmail(friends);
    Requests.FriendsInNetwork body = new Requests.FriendsInNetwork();
    body.emails = friends.toArray(new String[0]);
    body.token = token;
    toymailApi.findFriendsInNetwork(body).enqueue(callback);
  }

  public static void checkUsername(String username, final ToymailApiCallback<Responses.Ok> callback) {
    toymailApi.checkUsername(username).enqueue(callback);
  }

  /**
   * Sends the kid, the reminder and the flag; the local Reminder is not changed.
   */
  public static void setKidReminderEnabled(String kidId, String reminderId, boolean enabled, final ToymailApiCallback<Responses.Ok> callback) {
    Requests.PostKidReminder body = new Requests.PostKidReminder();
    body.enabled = enabled;
    body.kid_id = kidId;
    body.reminder_id = reminderId;
    toymailApi.postKidReminderState(body).enqueue(callback);
  }

  /**
   * The edited reminder comes back from the server and replaces the local copy by primary key; an
   * empty body gives SERVER.
   */
  public static void updateReminder(final String id, String name, Date timeDateReminder, String repeat, final ToymailApiCallback<Reminder> callback) {
    Requests.ReminderUpdateRequest body = new Requests.ReminderUpdateRequest();
    body.datetime = timeDateReminder;
    body.id = id;
    body.name = name;
    body.repeat = repeat;
    toymailApi.updateReminder(id, body).enqueue(new ToymailApiCallback<Reminder>() {
      @Override
      public void onApiSuccess(Reminder r) {
        handleReminder(r);
      }

      public void handleReminder(Reminder r) {
        if (r == null) {
          callback.onApiFailure(new ToymailApiException(ApiError.SERVER));
          return;
        }
        Toymail.realm.beginTransaction();
        Toymail.realm.copyToRealmOrUpdate(r);
        Toymail.realm.commitTransaction();

        callback.onApiSuccess(r);
      }

      @Override
      public void onApiFailure(ToymailApiException apiException) {
        callback.onApiFailure(apiException);
      }
    });
  }

  public static void updateReminderWithSound(final String id, String name, String kid_id, String file_path, Date timeDateReminder, String repeat, final ToymailApiCallback<Reminder> callback) {
    // file_path is a name inside the cache directory, not a full path.
    final File f = new File(Toymail.appContext.getCacheDir(), file_path);
    RequestBody requestBody = RequestBody.create(MediaType.parse("video/3gp"), f);
    MultipartBody.Part fileBody = MultipartBody.Part.createFormData("file", f.getName(), requestBody);

    RequestBody rbName = RequestBody.create(MediaType.parse("text/plain"), name);
    RequestBody rbKidId = RequestBody.create(MediaType.parse("text/plain"), kid_id);
    // The date goes as Date.toString(), in the device's default time zone.
    RequestBody rbDatetime = RequestBody.create(MediaType.parse("text/plain"), timeDateReminder.toString());
    RequestBody rbRepeat = RequestBody.create(MediaType.parse("text/plain"), repeat);

    toymailApi.updateReminderWithSound(id, fileBody, rbName, rbKidId, rbDatetime, rbRepeat).enqueue(new ToymailApiCallback<Reminder>() {
      @Override
      public void onApiSuccess(Reminder r) {
        handleReminder(r);
      }

      public void handleReminder(Reminder r) {
        // The cache file is removed once the server answers with success, whether or not a
        // reminder came back.
        if (f.exists()) {
          f.delete();
        }
        if (r == null) {
          callback.onApiFailure(new ToymailApiException(ApiError.SERVER));
          return;
        }
        Toymail.realm.beginTransaction();
        Toymail.realm.copyToRealmOrUpdate(r);
        Toymail.realm.commitTransaction();

        callback.onApiSuccess(r);
      }

      @Override
      public void onApiFailure(ToymailApiException apiException) {
        callback.onApiFailure(apiException);
      }
    });
  }

  public static void deleteReminder(final String id, final ToymailApiCallback<Responses.Ok> callback) {
    Requests.DeleteReminderRequest body = new Requests.DeleteReminderRequest();
    body.id = id;
    toymailApi.deleteReminder(body).enqueue(new ToymailApiCallback<Responses.Ok>() {
      @Override
      public void onApiSuccess(Responses.Ok r) {
        handleOk(r);
      }

      public void handleOk(Responses.Ok r) {
        // Local reminder rows with this id are removed only after ok true, and r itself is passed
        // to the caller.
        if (r == null || !r.ok) {
          callback.onApiFailure(new ToymailApiException(ApiError.SERVER));
          return;
        }

        Toymail.realm.beginTransaction();
        Toymail.realm.where(Reminder.class).equalTo("id", id).findAll().deleteAllFromRealm();
        Toymail.realm.commitTransaction();

        callback.onApiSuccess(r);
      }

      @Override
      public void onApiFailure(ToymailApiException apiException) {
        callback.onApiFailure(apiException);
      }
    });
  }

  public static void createReminder(String name, String type, String kid_id, Date timeDateReminder, String repeat, String file_path, int fallback_file_id, final ToymailApiCallback<Reminder> callback) {
    // A recorded file name takes the upload path directly. A null file_path means a bundled sound,
    // chosen from type or fallback_file_id.
    if (file_path != null) {
      createReminderWithSound(name, type, kid_id, timeDateReminder, repeat, file_path, callback);
    }
    else {
      createCloudReminder(name, type, kid_id, timeDateReminder, repeat, fallback_file_id, callback);
    }
  }

  public static void createCloudReminder(String name, String type, String kid_id, Date timeDateReminder, String repeat, int fallback_file_id, final ToymailApiCallback<Reminder> callback) {
    int file_id = fallback_file_id;

    // wake and bed time reminders use a bundled sound and a prefixed kid id
    switch (type) {
      // For example, kid "k1" becomes "reminder-waketime-k1" with the bundled wake sound. Any
      // other type keeps the fallback sound and the kid id unchanged.
      case "cloud-remind-waketime": {
        file_id = R.raw.wake_time_applet;
        kid_id = "reminder-waketime-" + kid_id;
        break;
      }
      case "cloud-remind-bedtime": {
        file_id = R.raw.bed_time_applet;
        kid_id = "reminder-bedtime-" + kid_id;
        break;
      }
    }

    // openRawResource throws Resources.NotFoundException for an id that is not a resource.
    InputStream in = Toymail.appContext.getResources().openRawResource(file_id);
    // Every call writes its own cache file name, so two cloud reminders created at once do not
    // share a file. Only the name is passed on, because createReminderWithSound resolves it against the
    // cache directory again.
    File f = new File(Toymail.appContext.getCacheDir(), "temp_sound_file_" + UUID.randomUUID().toString() + ".mp3");
    UiHelper.copyStreamToFile(in, f);

    // createReminderWithSound deletes this copied file once the server answers with success.
    createReminderWithSound(name, type, kid_id, timeDateReminder, repeat, f.getName(), callback);
  }

  public static void createReminderWithSound(String name, String type, String kid_id, Date timeDateReminder, String repeat, String file_path, final ToymailApiCallback<Reminder> callback) {
    // Same multipart layout as updateReminderWithSound plus a type part, sent to the create
    // endpoint with no reminder id.
    final File f = new File(Toymail.appContext.getCacheDir(), file_path);
    RequestBody requestBody = RequestBody.create(MediaType.parse("video/3gp"), f);
    MultipartBody.Part fileBody = MultipartBody.Part.createFormData("file", f.getName(), requestBody);

    RequestBody rbName = RequestBody.create(MediaType.parse("text/plain"), name);
    RequestBody rbType = RequestBody.create(MediaType.parse("text/plain"), type);
    RequestBody rbKidId = RequestBody.create(MediaType.parse("text/plain"), kid_id);
    RequestBody rbDatetime = RequestBody.create(MediaType.parse("text/plain"), timeDateReminder.toString());
    RequestBody rbRepeat = RequestBody.create(MediaType.parse("text/plain"), repeat);

    toymailApi.postNewReminder(fileBody, rbName, rbType, rbKidId, rbDatetime, rbRepeat).enqueue(new ToymailApiCallback<Reminder>() {
      @Override
      public void onApiSuccess(Reminder r) {
        handleReminder(r);
      }

      public void handleReminder(Reminder r) {
        if (f.exists()) {
          f.delete();
        }
        if (r == null) {
          callback.onApiFailure(new ToymailApiException(ApiError.SERVER));
          return;
        }

        Toymail.realm.beginTransaction();
        Toymail.realm.copyToRealmOrUpdate(r);
        Toymail.realm.commitTransaction();

        callback.onApiSuccess(r);
      }

      @Override
      public void onApiFailure(ToymailApiException apiException) {
        callback.onApiFailure(apiException);
      }
    });
  }

  public static void checkSubscription(String productId, String purchaseToken, final ToymailApiCallback<Responses.Subscribe> callback) {
    Requests.PostSubscription postSubscription = new Requests.PostSubscription();
    postSubscription.productId = productId;
    postSubscription.token = purchaseToken;

    toymailApi.postCheckSubscription(postSubscription).enqueue(new ToymailApiCallback<Responses.Subscribe>() {
      @Override
      public void onApiSuccess(Responses.Subscribe r) {
        handleSubscribe(r);
      }

      public void handleSubscribe(Responses.Subscribe r) {
        // ok true passes the answer through; ok false becomes a ToymailApiException built from
        // r.err with code 1.
        if (r != null && r.ok) {
          callback.onApiSuccess(r);
        } else if (r != null) {
          callback.onApiFailure(new ToymailApiException(r.err, 1));
        }
      }

      @Override
      public void onApiFailure(ToymailApiException apiException) {
        callback.onApiFailure(apiException);
      }
    });
  }

  /**
   * Takes a raw callback, so the result type is left to the caller.
   */
  public static void getUserConsent(final ToymailApiCallback callback) {
    toymailApi.getUserConsent().enqueue(callback);
  }

  public static void saveUserConsent(String method, final ToymailApiCallback callback) {
    // Sends the consent method in a JSON body; the answer goes straight to the caller.
    Requests.SaveUserConsentRequest postSaveUserConsentRequest = new Requests.SaveUserConsentRequest();
    postSaveUserConsentRequest.method = method;

    toymailApi.saveUserConsent(postSaveUserConsentRequest).enqueue(callback);
  }

  /**
   * Sends the payment token in a JSON body; the result goes to the caller unchanged, and nothing
   * is stored.
   */
  public static void verifyStripePayment(String stripeToken, final ToymailApiCallback callback) {
    Requests.VerifyStripePayment postVerifyStripePayment = new Requests.VerifyStripePayment();
    postVerifyStripePayment.stripeToken = stripeToken;

    toymailApi.verifyStripePayment(postVerifyStripePayment).enqueue(callback);
  }
}
