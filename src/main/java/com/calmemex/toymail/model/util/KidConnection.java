package com.calmemex.toymail.model.util;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a kid's trusted circle as the server sends it: a contact id, whether the kid has
 * it blocked, and the model of the contact's device.
 */
public class KidConnection {

    @SerializedName("_id")
    private String id;
    private boolean blocked;
    private String model;

    public String getId() {
        return id;
    }

    public boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
