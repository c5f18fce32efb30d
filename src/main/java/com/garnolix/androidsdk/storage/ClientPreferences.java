package com.garnolix.androidsdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ClientPreferences {

    private final SharedPreferences prefs;

    /**
     * Mode 0 is Context.MODE_PRIVATE. Every instance reads and writes the same named store.
     */
    public ClientPreferences(Context context) {
        prefs = context.getSharedPreferences("GarnoLixSharedPreferencesStore", 0);
    }

    /**
     * The id is generated once and then reused. apply() writes asynchronously, but later reads in
     * this process see the new value at once.
     */
    public UUID getOrCreateClientId() {
        String clientId = prefs.getString("clientId", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            prefs.edit().putString("clientId", clientId).apply();
        }
        // A stored value that is not a valid UUID makes fromString throw IllegalArgumentException.
        return UUID.fromString(clientId);
    }

    public void setLastConnectedHostname(String hostname) {
        prefs.edit().putString("lastConnectedHostname", hostname).apply();
    }

    public void setHasCreatedClient(String hostname, boolean hasCreated) {
        prefs.edit().putBoolean("hasCreatedClient-" + hostname, hasCreated).apply();
    }

    public String getLastConnectedHostname() {
        return prefs.getString("lastConnectedHostname", null);
    }

    /**
     * The flag is kept per hostname under a key such as "hasCreatedClient-host1", and is false
     * when never set.
     */
    public boolean hasCreatedClient(String hostname) {
        return prefs.getBoolean("hasCreatedClient-" + hostname, false);
    }
}
