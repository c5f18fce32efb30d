package com.garnolix.androidsdk.analytics;

import android.content.Context;
import android.content.pm.PackageManager;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.discovery.http.HttpApi;
import com.garnolix.androidsdk.session.Session;
import com.garnolix.androidsdk.session.protocol.ProxyProtocol;
import com.garnolix.androidsdk.session.protocol.RpcProtocol;
import com.garnolix.androidsdk.tunnel.TunnelManager;
import com.garnolix.androidsdk.helpers.ExceptionHandler;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.storage.ClientPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Session at a time. It relays proxy-protocol traffic to the TunnelManager and back.
 * Callers of connect are held in pendingCallbacks until the server answers "init".
 */
public class TaskScheduler implements TunnelManager.TunnelListener, Session.CloseListener, ProxyProtocol.ProxyListener {
    protected final UUID clientId;
    private final Context context;
    private final ClientPreferences prefs;
    private final String apiKey;

    private Server server;

    private JSONObject initData = new JSONObject();

    private Set<TaskListener> listeners = new HashSet<>();
    protected Session session;
    private boolean connected = false;
    protected HttpApi httpApi;
    private TunnelManager tunnelManager;
    private Set<GarnoLixCallback<Boolean>> pendingCallbacks;

    public TaskScheduler(Context context, ClientPreferences prefs, String baseUrl, String apiKey, UUID uuid) {
        this.context = context;
        this.prefs = prefs;
        this.apiKey = apiKey;
        this.clientId = uuid;
        this.httpApi = new HttpApi(this.context, baseUrl, apiKey);
        this.tunnelManager = new TunnelManager();
        this.tunnelManager.setListener(this);

        // This sets the process-wide ExceptionHandler. Each new TaskScheduler replaces the
        // reporter and session id set by the previous one.
        ExceptionHandler handler = ExceptionHandler.getInstance();
        handler.setReporter(httpApi);
        handler.setSessionId(uuid);

        String appVersion = null;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            initData.put("apiKey", apiKey);
            initData.put("clientVersion", "2.4.1");
            initData.put("client", "AnalyticsClientAndroid");
            initData.put("appId", this.context.getPackageName());
            // appVersion stays null if the package lookup fails, and then the key is left out of
            // init.
            if (appVersion != null) {
                initData.put("appVersion", appVersion);
            }
            initData.put("osVersion", android.os.Build.VERSION.RELEASE);
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("brand", android.os.Build.BRAND);
            deviceInfo.put("manufacturer", android.os.Build.MANUFACTURER);
            deviceInfo.put("product", android.os.Build.PRODUCT);
            deviceInfo.put("model", android.os.Build.MODEL);
            initData.put("deviceType", deviceInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void connectToServer(final Server server) {
        this.session = new Session(clientId);
        session.addCloseListener(this);
        session.connect(server);
        // Once the server reports the connection, accept proxy traffic and send the init data
        session.rpc.registerHandler("connection-success", new RpcProtocol.RequestHandler() {
            @Override
            public void onRequest(List<Object> args, GarnoLixCallback<List<Object>> reply) {
                session.proxy.setListener(TaskScheduler.this);
                List<Object> params = new ArrayList<>();
                // initData is passed by reference, so values set through putBoolean or putString
                // before this point are included in init.
                params.add(initData);
                session.rpc.call("init", params, new GarnoLixCallback<List<Object>>() {
                    @Override
                    public void onResponse(List<Object> result) {
                        synchronized (TaskScheduler.this) {
                            TaskScheduler.this.server = server;
                            connected = true;
                            for (GarnoLixCallback<Boolean> cb : pendingCallbacks) {
                                cb.onResponse(true);
                            }
                            // Clearing the set lets a later connect start a fresh lookup instead
                            // of joining a finished one.
                            pendingCallbacks = null;
                        }
                    }
                });
            }
        });
    }

    public void addListener(TaskListener listener) {
        listeners.add(listener);
    }

    /**
     * Put before the init reply so the value reaches the server. The key is replaced if it already
     * exists.
     */
    public void putBoolean(String key, boolean val) {
        try {
            if (initData.has(key)) {
                initData.remove(key);
            }
            initData.put(key, val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(UUID connectionId) {
        tunnelManager.closeConnection(connectionId);
    }

    @Override
    public void onError(UUID connectionId, Exception error) {
        ExceptionHandler handler = ExceptionHandler.getInstance();
        handler.report(error);
    }

    @Override
    public void onConnect(UUID connectionId, String host, int port) {
        tunnelManager.openConnection(connectionId, host, port);
    }

    @Override
    public void onData(UUID connectionId, byte[] data) {
        tunnelManager.sendData(connectionId, data);
    }

    public void removeListener(TaskListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tunnel to server direction. It is dropped quietly when no session exists.
     */
    @Override
    public void onClosed(UUID connectionId) {
        if (session != null) {
            session.proxy.sendClose(connectionId);
        }
    }

    /**
     * Tunnel bytes are forwarded only when a session exists. Otherwise they are discarded.
     */
    @Override
    public void onTunnelData(UUID connectionId, byte[] bytes) {
        if (session != null) {
            session.proxy.sendData(connectionId, bytes);
        }
    }

    /**
     * Same rule as putBoolean: set before the init reply to be sent, and an existing key is
     * replaced.
     */
    public void putString(String key, String val) {
        try {
            if (initData.has(key)) {
                initData.remove(key);
            }
            initData.put(key, val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 only before the first connect. The session is never cleared, so after a close
     * this still reads the old session's count.
     */
    public int getBytesSent() {
        if (session != null) {
            return session.getBytesSent();
        } else {
            return -1;
        }
    }

    /**
     * Only the first caller while no lookup is running fetches the server list. Later callers join
     * pendingCallbacks and get the same true or false. A HashSet holds them, so one callback
     * instance added twice is answered once.
     */
    public void connect(final GarnoLixCallback<Boolean> cb) {
        // This fast path is read outside the lock. After a close, connected is false again, so
        // connect starts a new lookup and a new Session.
        if (session != null && connected) {
            cb.onResponse(true);
            return;
        }

        synchronized (this) {
            if (pendingCallbacks != null) {
                pendingCallbacks.add(cb);
                return;
            } else {
                pendingCallbacks = new HashSet<GarnoLixCallback<Boolean>>();
                pendingCallbacks.add(cb);
            }
        }

        final TaskScheduler con = this;

        httpApi.getServerList(new GarnoLixCallback<List<Server>>() {
            @Override
            public void onResponse(List<Server> value) {
                Server passServer = null;
                Server tlsServer = null;
                Server lastConnectedServer = null;

                // A null list or an empty choice answers every waiting callback with false and
                // clears the set, so the next connect retries from scratch.
                if (value == null) {
                    Logger.error("Client", "Null server list");
                    synchronized (con) {
                        for (GarnoLixCallback<Boolean> cb : pendingCallbacks) {
                            cb.onResponse(false);
                        }
                        pendingCallbacks = null;
                    }
                    return;
                }

                String lastHost = prefs.getLastConnectedHostname();

                // Server selection takes a secure server whose hostname equals the stored last
                // hostname first. Next comes the first secure server in list order, then the first
                // insecure one. For example, with [plain A, secure B, secure C] and last host C, C
                // is chosen. With no stored host, B is chosen and saved.
                for (Server server : value) {
                    if (server.isSecure) {
                        if (lastHost != null && lastHost.equals(server.hostname)) {
                            lastConnectedServer = server;
                        }
                        if (tlsServer == null) {
                            tlsServer = server;
                        }
                    } else {
                        if (passServer == null) {
                            passServer = server;
                        }
                    }
                }

                if (lastConnectedServer != null) {
                    Logger.error("GarnoLixApi", "Connecting to last server", lastConnectedServer.toString());
                    connectToServer(lastConnectedServer);
                } else if (tlsServer != null) {
                    Logger.error("GarnoLixApi", "Connecting to secure server", tlsServer.toString());
                    // Only a newly picked secure server is remembered. An insecure server never
                    // replaces the stored hostname.
                    prefs.setLastConnectedHostname(tlsServer.hostname);
                    connectToServer(tlsServer);
                } else if (passServer != null) {
                    Logger.error("GarnoLixApi", "Connecting to insecure server", passServer.toString());
                    connectToServer(passServer);
                } else {
                    Logger.error("GarnoLixApi", "No servers...");
                    synchronized (con) {
                        for (GarnoLixCallback<Boolean> cb : pendingCallbacks) {
                            cb.onResponse(false);
                        }
                        pendingCallbacks = null;
                    }
                }
            }
        });
    }

    /**
     * Returns -1 before any session exists. After a close it keeps reporting the last session's
     * total.
     */
    public int getBytesReceived() {
        if (session != null) {
            return session.getBytesReceived();
        } else {
            return -1;
        }
    }

    /**
     * The session is closed only if init completed. A session still connecting is left running.
     */
    public void close() {
        server = null;
        if (connected) {
            session.close();
        }
    }

    @Override
    public void onClosed() {
        this.connected = false;
        this.server = null;
        // Iterate over a copy of the listener set
        for (TaskListener listener : new HashSet<>(listeners)) {
            listener.onComplete();
        }
    }

    public interface TaskListener {
        void onComplete();
    }
}
