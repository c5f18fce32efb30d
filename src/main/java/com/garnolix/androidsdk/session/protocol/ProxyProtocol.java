package com.garnolix.androidsdk.session.protocol;

import android.util.Base64;

import com.garnolix.androidsdk.session.Session;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TCP relaying over a Session's "proxy" channel. Each relayed connection is named by a UUID. The
 * server sends {"channel": "proxy", "type": "connect", "id": U, "host": H, "port": P} to have the
 * client open a connection, and "data" (bytes in base64 under "data") and "close" messages for an
 * open one. The client sends "data" and "close" messages in the same form. Messages that arrive
 * before a listener is set are dropped.
 */
public class ProxyProtocol {

    public interface ProxyListener {
        void onConnect(UUID connectionId, String host, int port);

        void onData(UUID connectionId, byte[] data);

        void onClose(UUID connectionId);

        void onError(UUID connectionId, Exception error);
    }

    private final Session session;
    private ProxyListener listener;

    public ProxyProtocol(Session session) {
        this.session = session;
    }

    public void setListener(ProxyListener listener) {
        this.listener = listener;
    }

    public void sendData(UUID connectionId, byte[] data) {
        try {
            JSONObject message = message("data", connectionId);
            message.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
            session.send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendClose(UUID connectionId) {
        try {
            session.send(message("close", connectionId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONObject message(String type, UUID connectionId) throws JSONException {
        JSONObject message = new JSONObject();
        message.put("channel", "proxy");
        message.put("type", type);
        message.put("id", connectionId.toString());
        return message;
    }

    /**
     * Called by the Session, on its thread, for every message of the proxy channel. A message that
     * cannot be read is reported to the listener's onError.
     */
    public void onMessage(JSONObject message) {
        ProxyListener l = listener;
        if (l == null) {
            return;
        }
        UUID connectionId = null;
        try {
            connectionId = UUID.fromString(message.getString("id"));
            String type = message.getString("type");
            if ("connect".equals(type)) {
                l.onConnect(connectionId, message.getString("host"), message.getInt("port"));
            } else if ("data".equals(type)) {
                l.onData(connectionId, Base64.decode(message.getString("data"), Base64.DEFAULT));
            } else if ("close".equals(type)) {
                l.onClose(connectionId);
            }
        } catch (JSONException | IllegalArgumentException e) {
            l.onError(connectionId, e);
        }
    }
}
