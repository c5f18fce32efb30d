/*
 * STAND-IN for the BlinkUp SDK's TokenStatusCallback (Electric Imp). BlinkupController.getTokenStatus
 * answers through it once: onSuccess with the device's JSON (plan_id, agent_url, impee_id), onError with a message,
 * or onTimeout. The member names are the SDK's own.
 */
package com.drarevel.blinkup;

import org.json.JSONObject;

public interface TokenStatusCallback {
    void onSuccess(JSONObject json);

    void onError(String errorMsg);

    void onTimeout();
}
