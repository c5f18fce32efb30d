package com.garnolix.androidsdk.tunnel;

import com.garnolix.androidsdk.helpers.ExceptionHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Plain TCP connections opened on request, each named by a UUID. Connecting and writing run on
 * one thread per connection, in the order requested; reading runs on another. Bytes read and the
 * end of a connection go to the listener, from those threads.
 */
public class TunnelManager {

    public interface TunnelListener {
        void onTunnelData(UUID connectionId, byte[] data);

        void onClosed(UUID connectionId);

        void onError(UUID connectionId, Exception error);
    }

    private static final int CONNECT_TIMEOUT_MILLIS = 15000;

    private final Map<UUID, Tunnel> tunnels = new HashMap<>();
    private TunnelListener listener;

    public TunnelManager() {
    }

    public void setListener(TunnelListener listener) {
        this.listener = listener;
    }

    /**
     * A failed connect is reported through onError, then onClosed.
     */
    public void openConnection(final UUID connectionId, final String host, final int port) {
        final Tunnel tunnel = new Tunnel(connectionId);
        synchronized (tunnels) {
            tunnels.put(connectionId, tunnel);
        }
        tunnel.writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    tunnel.socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLIS);
                    Thread reader = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            tunnel.read();
                        }
                    });
                    reader.setUncaughtExceptionHandler(ExceptionHandler.getInstance());
                    reader.start();
                } catch (IOException e) {
                    tunnel.fail(e);
                }
            }
        });
    }

    /**
     * Data for a connection that is not open is dropped.
     */
    public void sendData(UUID connectionId, final byte[] data) {
        final Tunnel tunnel;
        synchronized (tunnels) {
            tunnel = tunnels.get(connectionId);
        }
        if (tunnel == null) {
            return;
        }
        try {
            tunnel.writer.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        tunnel.socket.getOutputStream().write(data);
                        tunnel.socket.getOutputStream().flush();
                    } catch (IOException e) {
                        tunnel.fail(e);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // The connection ended meanwhile.
        }
    }

    /**
     * Closing on request is not reported back through onClosed.
     */
    public void closeConnection(UUID connectionId) {
        final Tunnel tunnel;
        synchronized (tunnels) {
            tunnel = tunnels.remove(connectionId);
        }
        if (tunnel == null) {
            return;
        }
        tunnel.closed = true;
        try {
            tunnel.writer.execute(new Runnable() {
                @Override
                public void run() {
                    tunnel.closeSocket();
                }
            });
        } catch (RejectedExecutionException e) {
            tunnel.closeSocket();
        }
        tunnel.writer.shutdown();
    }

    private class Tunnel {
        final UUID id;
        final Socket socket = new Socket();
        final ExecutorService writer = Executors.newSingleThreadExecutor();
        volatile boolean closed = false;

        Tunnel(UUID id) {
            this.id = id;
        }

        void read() {
            try {
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) >= 0) {
                    if (count > 0 && listener != null) {
                        byte[] data = new byte[count];
                        System.arraycopy(buffer, 0, data, 0, count);
                        listener.onTunnelData(id, data);
                    }
                }
            } catch (IOException e) {
                if (!closed && listener != null) {
                    listener.onError(id, e);
                }
            }
            ended();
        }

        void fail(IOException e) {
            if (!closed && listener != null) {
                listener.onError(id, e);
            }
            ended();
        }

        /**
         * The connection ended on its own: forget it and tell the listener, once.
         */
        void ended() {
            boolean notify;
            synchronized (tunnels) {
                notify = !closed && tunnels.remove(id) == this;
                closed = true;
            }
            closeSocket();
            writer.shutdown();
            if (notify && listener != null) {
                listener.onClosed(id);
            }
        }

        void closeSocket() {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
