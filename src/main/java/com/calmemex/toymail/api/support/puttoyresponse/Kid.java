/*
 * Gson model of the kid object inside a put-toy reply; each field is bound to its JSON key through
 * @SerializedName, so "_id" fills id and "blocked_contacts" fills blockedContacts. Fields typed
 * Object take whatever Gson builds from the JSON value, and absent keys leave fields null.
 */
package com.calmemex.toymail.api.support.puttoyresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Kid {

    @Expose
    @SerializedName("_id")
    public String id;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("photo")
    public Object photo;
    @Expose
    @SerializedName("dob")
    public String dob;
    @Expose
    @SerializedName("record_raw")
    public Object recordRaw;
    @Expose
    @SerializedName("record")
    public Object record;
    @Expose
    @SerializedName("timestamp")
    public Object timestamp;
    @Expose
    @SerializedName("count")
    public Integer count;
    @Expose
    @SerializedName("parents")
    public String parents;
    @Expose
    @SerializedName("timezone")
    public String timezone;
    @Expose
    @SerializedName("toys")
    public List<String> toys = null;
    @Expose
    @SerializedName("blocked_contacts")
    public List<Object> blockedContacts = null;

}
