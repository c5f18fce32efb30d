package com.garnolix.androidsdk.session;

import android.os.Handler;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.Server;
import com.garnolix.androidsdk.helpers.ExceptionHandler;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.session.protocol.ProxyProtocol;
import com.garnolix.androidsdk.session.protocol.RpcProtocol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One connection to an analysis server. Both directions carry one JSON object per line (UTF-8,
 * ending in "\n"). The first line sent is {"type": "hello", "clientId": "..."}; every later line
 * names its channel, "rpc" (see RpcProtocol) or "proxy" (see ProxyProtocol). Lines with another
 * channel are ignored.
 *
 * Reading and writing run on two threads of their own, so no socket work happens on the caller's
 * thread. Incoming messages and the close notice are posted to the Looper of the thread that built
 * the session.
 */
public class Session {

    public interface CloseListener {
        void onClosed();
    }

    /**
     * Put in the outgoing queue by close so the writer stops after the lines queued before it.
     */
    private static final String END = new String("end");

    private static final int CONNECT_TIMEOUT_MILLIS = 15000;

    public final RpcProtocol rpc;
    public final ProxyProtocol proxy;

    private final UUID clientId;
    private final Handler handler;
    private final Set<CloseListener> closeListeners = new CopyOnWriteArraySet<>();
    private final LinkedBlockingQueue<String> outgoing = new LinkedBlockingQueue<>();

    private Socket socket;
    private volatile boolean closing = false;
    private boolean closeNotified = false;
    private int bytesSent = 0;
    private int bytesReceived = 0;

    public Session(UUID clientId) {
        this.clientId = clientId;
        this.handler = GarnoLixCallback.getHandler();
        this.rpc = new RpcProtocol(this);
        this.proxy = new ProxyProtocol(this);
    }

    public void addCloseListener(CloseListener listener) {
        closeListeners.add(listener);
    }

    /**
     * Connects in the background to the server's hostname, or to its ip when it has no hostname,
     * over TLS when isSecure is set. A failed connect closes the session.
     */
    public void connect(final Server server) {
        try {
            JSONObject hello = new JSONObject();
            hello.put("type", "hello");
            hello.put("clientId", clientId.toString());
            // Queued first, so it goes out before anything the protocols queue meanwhile.
            outgoing.add(hello.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                String host = server.hostname != null ? server.hostname : server.ip;
                try {
                    Socket s;
                    if (server.isSecure) {
                        s = SSLSocketFactory.getDefault().createSocket();
                    } else {
                        s = new Socket();
                    }
                    synchronized (Session.this) {
                        socket = s;
                    }
                    s.connect(new InetSocketAddress(host, server.port), CONNECT_TIMEOUT_MILLIS);
                    if (closing) {
                        s.close();
                        notifyClosed();
                        return;
                    }
                    startWriter(s.getOutputStream());

                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null) {
                        synchronized (Session.this) {
                            bytesReceived += line.getBytes("UTF-8").length + 1;
                        }
                        if (line.trim().length() == 0) {
                            continue;
                        }
                        try {
                            dispatch(new JSONObject(line));
                        } catch (JSONException e) {
                            Logger.error("Session", "Unreadable message", line);
                        }
                    }
                } catch (IOException e) {
                    Logger.info("Session", "Connection ended", host, e.toString());
                }
                close();
                notifyClosed();
            }
        });
        reader.setUncaughtExceptionHandler(ExceptionHandler.getInstance());
        reader.start();
    }

    private void startWriter(final OutputStream out) {
        Thread writer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        String line = outgoing.take();
                        if (line == END) {
                            break;
                        }
                        byte[] bytes = (line + "\n").getBytes("UTF-8");
                        out.write(bytes);
                        out.flush();
                        synchronized (Session.this) {
                            bytesSent += bytes.length;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    Logger.info("Session", "Write failed", e.toString());
                }
                closeSocket();
            }
        });
        writer.setUncaughtExceptionHandler(ExceptionHandler.getInstance());
        writer.start();
    }

    /**
     * Posts the message to the session's thread and hands it to the protocol its channel names.
     */
    private void dispatch(final JSONObject message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String channel = message.optString("channel");
                if ("rpc".equals(channel)) {
                    rpc.onMessage(message);
                } else if ("proxy".equals(channel)) {
                    proxy.onMessage(message);
                }
            }
        });
    }

    /**
     * Queues one message for the writer. Messages after close are dropped.
     */
    public void send(JSONObject message) {
        if (!closing) {
            outgoing.add(message.toString());
        }
    }

    public synchronized int getBytesSent() {
        return bytesSent;
    }

    public synchronized int getBytesReceived() {
        return bytesReceived;
    }

    /**
     * Lines already queued are still written, then the socket is closed. The close listeners hear
     * of it once the reader has stopped.
     */
    public void close() {
        if (!closing) {
            closing = true;
            outgoing.add(END);
        }
    }

    private void closeSocket() {
        Socket s;
        synchronized (this) {
            s = socket;
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyClosed() {
        synchronized (this) {
            if (closeNotified) {
                return;
            }
            closeNotified = true;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CloseListener listener : closeListeners) {
                    listener.onClosed();
                }
            }
        });
    }
}
