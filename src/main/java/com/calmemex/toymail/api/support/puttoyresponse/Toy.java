/*
 * Gson model of the toy object in a put-toy reply, mapping snake_case keys such as "device_id" and
 * "kid_id" onto fields; battery and lastPickedUp are Object, so they hold whatever JSON value
 * arrives.
 */
package com.calmemex.toymail.api.support.puttoyresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Toy {

    @Expose
    @SerializedName("_id")
    public String id;
    @Expose
    @SerializedName("model")
    public String model;
    @Expose
    @SerializedName("device_id")
    public String deviceId;
    @Expose
    @SerializedName("agent_url")
    public String agentUrl;
    @Expose
    @SerializedName("kid_id")
    public String kidId;
    @Expose
    @SerializedName("battery")
    public Object battery;
    @Expose
    @SerializedName("timestamp")
    public String timestamp;
    @Expose
    @SerializedName("lastPickedUp")
    public Object lastPickedUp;

}
