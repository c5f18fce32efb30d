/*
 * STAND-IN for com.facebook.GraphRequest (Facebook Android SDK 4.x). Not the real SDK: there is
 * no Graph API call. newMeRequest(..).executeAsync() answers on the main looper from the access
 * token alone, with only the requested "fields" it can fill:
 *   "id"    -> the token's user id
 *   "email" -> "<user id>@facebook.example" (made up by the stand-in; reserved .example domain)
 * Other fields (e.g. "name") are left out, as the real API leaves out fields it cannot return.
 * Without a "fields" parameter only "id" is returned. A null token gives a null JSONObject.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    static final String EMAIL_DOMAIN = "facebook.example";

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    /** Delivers the answer later on the main looper (the real call also returns at once). */
    public void executeAsync() {
        final JSONObject me = buildMe();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse());
                }
            }
        });
    }

    private JSONObject buildMe() {
        if (accessToken == null) {
            return null;
        }
        String fields = parameters.getString("fields");
        if (fields == null || fields.trim().isEmpty()) {
            fields = "id";
        }
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String f = field.trim();
                if ("id".equals(f)) {
                    me.put("id", accessToken.getUserId());
                } else if ("email".equals(f)) {
                    me.put("email", accessToken.getUserId() + "@" + EMAIL_DOMAIN);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
