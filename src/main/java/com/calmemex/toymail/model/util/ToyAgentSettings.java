package com.calmemex.toymail.model.util;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Settings a toy's agent reports: its device id, model and the Wi-Fi networks it knows.
 */
public class ToyAgentSettings {

    @SerializedName("device_id")
    private String deviceId;
    private String model;
    private List<String> wifis;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getModel() {
        return model;
    }

    public List<String> getWifis() {
        return wifis;
    }
}
