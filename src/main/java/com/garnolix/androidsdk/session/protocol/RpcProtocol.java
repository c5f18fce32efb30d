package com.garnolix.androidsdk.session.protocol;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.session.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Named remote calls over a Session's "rpc" channel. Messages, in either direction:
 * <ul>
 * <li>{"channel": "rpc", "type": "send", "name": N, "params": [...]}: no reply expected;</li>
 * <li>{"channel": "rpc", "type": "call", "id": I, "name": N, "params": [...]}: answered by</li>
 * <li>{"channel": "rpc", "type": "reply", "id": I, "result": [...]}.</li>
 * </ul>
 * Ids are numbered per sender from 1. JSON null in params or result stands for a Java null, so an
 * error-first reply such as [null, "1.2.3.4"] reaches the callback with a null first element.
 */
public class RpcProtocol {

    public interface RequestHandler {
        void onRequest(List<Object> args, GarnoLixCallback<List<Object>> reply);
    }

    private final Session session;
    private final Map<String, RequestHandler> handlers = new HashMap<>();
    private final Map<Integer, GarnoLixCallback<List<Object>>> pendingCalls = new HashMap<>();
    /**
     * Requests for a name that has no handler yet. They are handed over when it is registered.
     */
    private final Map<String, List<JSONObject>> waitingRequests = new HashMap<>();
    private int nextId = 1;

    public RpcProtocol(Session session) {
        this.session = session;
    }

    public void registerHandler(String name, RequestHandler handler) {
        List<JSONObject> waiting;
        synchronized (this) {
            handlers.put(name, handler);
            waiting = waitingRequests.remove(name);
        }
        if (waiting != null) {
            for (JSONObject request : waiting) {
                handleRequest(handler, request);
            }
        }
    }

    public void send(String name, List<Object> params) {
        try {
            JSONObject message = new JSONObject();
            message.put("channel", "rpc");
            message.put("type", "send");
            message.put("name", name);
            message.put("params", toJson(params));
            session.send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void call(String name, List<Object> params, GarnoLixCallback<List<Object>> reply) {
        try {
            int id;
            synchronized (this) {
                id = nextId++;
                pendingCalls.put(id, reply);
            }
            JSONObject message = new JSONObject();
            message.put("channel", "rpc");
            message.put("type", "call");
            message.put("id", id);
            message.put("name", name);
            message.put("params", toJson(params));
            session.send(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the Session, on its thread, for every message of the rpc channel.
     */
    public void onMessage(JSONObject message) {
        String type = message.optString("type");
        if ("reply".equals(type)) {
            GarnoLixCallback<List<Object>> callback;
            synchronized (this) {
                callback = pendingCalls.remove(message.optInt("id", -1));
            }
            if (callback != null) {
                callback.onResponse(fromJson(message.optJSONArray("result")));
            } else {
                Logger.warning("RpcProtocol", "Reply to unknown call", message.toString());
            }
        } else if ("call".equals(type) || "send".equals(type)) {
            RequestHandler handler;
            synchronized (this) {
                String name = message.optString("name");
                handler = handlers.get(name);
                if (handler == null) {
                    List<JSONObject> waiting = waitingRequests.get(name);
                    if (waiting == null) {
                        waiting = new ArrayList<>();
                        waitingRequests.put(name, waiting);
                    }
                    waiting.add(message);
                    return;
                }
            }
            handleRequest(handler, message);
        }
    }

    /**
     * A "send" gets a reply callback that does nothing, so handlers need not tell the two apart.
     */
    private void handleRequest(RequestHandler handler, JSONObject request) {
        final boolean wantsReply = "call".equals(request.optString("type"));
        final int id = request.optInt("id", -1);
        handler.onRequest(fromJson(request.optJSONArray("params")), new GarnoLixCallback<List<Object>>() {
            @Override
            public void onResponse(List<Object> result) {
                if (!wantsReply) {
                    return;
                }
                try {
                    JSONObject message = new JSONObject();
                    message.put("channel", "rpc");
                    message.put("type", "reply");
                    message.put("id", id);
                    message.put("result", toJson(result != null ? result : new ArrayList<Object>()));
                    session.send(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static JSONArray toJson(List<Object> values) {
        JSONArray array = new JSONArray();
        for (Object value : values) {
            array.put(JSONObject.wrap(value));
        }
        return array;
    }

    private static List<Object> fromJson(JSONArray array) {
        List<Object> values = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Object value = array.opt(i);
                values.add(value == JSONObject.NULL ? null : value);
            }
        }
        return values;
    }
}
