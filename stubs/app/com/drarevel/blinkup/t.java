/*
 * STAND-IN for the BlinkUp SDK's TokenStatusCallback (Electric Imp), known to this app under the
 * shortened name com.drarevel.blinkup.t. BlinkupController (e).getTokenStatus answers through it
 * once: onSuccess with the device's JSON (plan_id, agent_url, impee_id), onError with a message,
 * or onTimeout. The member names are the SDK's own.
 */
package com.drarevel.blinkup;

import org.json.JSONObject;

public interface t {
    void onSuccess(JSONObject json);

    void onError(String errorMsg);

    void onTimeout();
}
