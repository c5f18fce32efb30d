/*
 * Describes one server endpoint as an immutable hostname, ip, port and security record and builds
 * it from JSON. parse checks for the required keys and returns null when they are missing, and
 * parseList runs parse on each array element and keeps the non-null results.
 */
package com.garnolix.androidsdk.analytics;

import com.garnolix.androidsdk.helpers.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Server {
    public final String hostname;
    public final String ip;
    public final int port;
    public final boolean isSecure;

    public Server(String hostname, String ip, int port, boolean isSecure) {
        this.hostname = hostname;
        this.ip = ip;
        this.port = port;
        this.isSecure = isSecure;
    }

    /**
     * Needs hostname or ip, plus port and isSecure. If a value has the wrong type, the error is
     * logged and a Server is still returned with what was read; for example, a non-numeric port
     * yields port -1 and isSecure false.
     */
    public static Server parse(JSONObject json) {
        if ((json.has("hostname") || json.has("ip"))
                && json.has("port")
                && json.has("isSecure")) {
            String hostname = null;
            String ip = null;
            int port = -1;
            boolean secure = false;

            try {
                hostname = json.has("hostname") ? json.getString("hostname") : null;
                ip = json.has("ip") ? json.getString("ip") : null;
                port = json.getInt("port");
                secure = json.getBoolean("isSecure");
            } catch (JSONException e) {
                Logger.error("NetProbe:Server", "Error parsing JSON " + json);
            }

            return new Server(hostname, ip, port, secure);
        }

        return null;
    }

    /**
     * A non-object element throws and ends the loop, returning the servers gathered before it.
     */
    public static List<Server> parseList(JSONArray array) {
        List<Server> servers = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                Server s = parse(array.getJSONObject(i));
                Logger.error("Server", "Parse result", array.getJSONObject(i).toString(), "" + s);
                if (s != null) {
                    servers.add(s);
                }
            }
        } catch (JSONException e) {
            Logger.error("NetProbe:Server", "Error parsing JSON " + array);
        }

        return servers;
    }

    @Override
    public String toString() {
        return hostname + " " + ip + " " + port + " " + isSecure;
    }
}
