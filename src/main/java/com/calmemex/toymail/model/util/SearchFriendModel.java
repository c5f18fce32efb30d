package com.calmemex.toymail.model.util;

import com.google.gson.annotations.SerializedName;

/**
 * A person found by a friend search or read from the phone's contacts. registered uses the
 * values of Friend.RegisterStatus.
 */
public class SearchFriendModel {

    @SerializedName("_id")
    private String id;
    private String name;
    private String email;
    private String photo;
    private String phoneNumber;
    private int registered;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getRegistered() {
        return registered;
    }

    public void setRegistered(int registered) {
        this.registered = registered;
    }
}
