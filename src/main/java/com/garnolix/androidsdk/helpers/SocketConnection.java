/*
 * Opens a TCP connection on a reader thread, sends a JSON handshake carrying a random UUID, and
 * reports to a ConnectionListener whether the peer echoes it back with success true. The
 * constructor starts the reader and queues the handshake through send. Once connected, the reader
 * starts the writer, which drains the shared pending queue. Every outcome passes through
 * notifyResult, which stops both threads and lets only the first outcome reach the listener.
 */
package com.garnolix.androidsdk.helpers;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketConnection {

    public interface ConnectionListener {
        void onResult(boolean connected, boolean success);
    }

    /**
     * Assigned on the reader thread, which starts the writer only after connecting, so the writer
     * never sees it unset.
     */
    private Socket socket;
    private boolean running = false;
    private final String host;
    private final int port;
    private String uuid;
    private final ConnectionListener listener;
    private int timeoutMs;
    private boolean closeAfterConnect;
    /**
     * Also the monitor between send and the writer; a message sent before the connection exists
     * waits here until the writer starts.
     */
    private final Queue<ByteBuffer> pending = new LinkedList<>();
    private boolean closed = false;
    private final Thread reader = new Thread(new Runnable() {

        @Override
        public void run() {
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(host, port), timeoutMs);
            } catch (IOException e) {
                notifyResult(false, false);
                return;
            }

            // With closeAfterConnect set, connecting is the whole result and the queued handshake
            // is never written.
            if (closeAfterConnect) {
                notifyResult(true, false);
            } else {
                writer.start();
                try {
                    InputStream in = socket.getInputStream();
                    DataInputStream dataInput = new DataInputStream(in);
                    ByteArrayOutputStream received = new ByteArrayOutputStream();

                    // After any notifyResult the loop sees running false and exits to a final
                    // report, which the closed flag keeps from the listener.
                    while (running) {
                        int total = 25600;

                        byte[] data = new byte[total];

                        // Blocks until something is available; reads up to 25 KB.
                        int count = dataInput.read(data);

                        // Connection was closed before we got anything.
                        if (count < 0) {
                            notifyResult(true, false);
                            return;
                        }

                        if (count < data.length) {
                            byte[] realData = new byte[count];
                            System.arraycopy(data, 0, realData, 0, realData.length);
                            data = realData;
                        }

                        // The reply must be JSON that echoes our uuid.
                        if (data.length > 0) {
                            // The whole accumulated reply is re-parsed after each read, so a reply
                            // split across reads succeeds once it is complete: a first read of
                            // {"success":true, fails to parse but starts with a brace, so the loop
                            // waits for the rest.
                            received.write(data, 0, data.length);
                            String dataString = new String(received.toByteArray());
                            JSONObject resp;
                            try {
                                resp = new JSONObject(dataString);
                                // A parsed object lacking either key also lands in the catch and,
                                // since it starts with a brace, keeps the loop reading.
                                if (resp.getBoolean("success") &&
                                        resp.getString("uuid").equalsIgnoreCase(uuid)) {
                                    notifyResult(true, true);
                                } else {
                                    notifyResult(true, false);
                                }
                            } catch (JSONException e) {
                                // Only a reply that starts as a JSON object may still be incomplete;
                                // anything else fails at once.
                                if (!dataString.trim().startsWith("{")) {
                                    notifyResult(true, false);
                                }
                            }
                        }
                    }

                    // The loop ended because the connection was closed.
                    notifyResult(false, false);
                } catch (IOException e) {
                    notifyResult(false, false);
                }
            }
        }

    });
    private Thread writer = new Thread(new Runnable() {

        @Override
        public void run() {
            try {
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                while(running) {
                    synchronized (pending) {
                        while(running && pending.isEmpty()) {
                            pending.wait();
                        }
                        if (!running) {
                            break;
                        }
                        // Each message is written and flushed while the queue lock is held, so
                        // concurrent send calls block until that write finishes.
                        out.write(pending.remove().array());
                        out.flush();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                notifyResult(true, false);
            } catch (IOException e) {
                e.printStackTrace();
                notifyResult(true, false);
            }
        }

    });

	

	/**
	 * Queuing the handshake after reader.start is fine, since the writer only drains the queue
	 * once the socket is connected.
	 */
	public SocketConnection(String host, int port, int timeoutMs, boolean closeAfterConnect, ConnectionListener listener) {
        this.timeoutMs = timeoutMs;
        this.closeAfterConnect = closeAfterConnect;
        this.host = host;
        this.port = port;
        this.uuid = UUID.randomUUID().toString();
        this.listener = listener;
        this.running = true;

        reader.setUncaughtExceptionHandler(ExceptionHandler.getInstance());
        writer.setUncaughtExceptionHandler(ExceptionHandler.getInstance());
        reader.start();

        try {
            JSONObject identifier = new JSONObject();
            identifier.put("success", true);
            identifier.put("uuid", uuid);
            this.send(identifier.toString().getBytes("UTF-8"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public SocketConnection(String host, int port, ConnectionListener listener) {
        this(host, port, 15000, false, listener);
    }

    /**
     * Clearing running before close keeps the reader from looping again when its blocked read
     * fails. The NullPointerException catch covers a call made before the socket exists, and
     * notifyAll releases a writer waiting on an empty queue.
     */
    private void closeSocket() {
        running = false;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        synchronized (pending) {
            pending.notifyAll();
        }
    }

    /**
     * Closes the socket on every call, but only the first call reaches the listener.
     */
    private synchronized void notifyResult(boolean messageSent, boolean success) {
        closeSocket();
        if (!closed) {
            closed = true;
            listener.onResult(messageSent, success);
        }
    }

    /**
     * ByteBuffer.wrap shares the caller's array instead of copying it, so the array must stay
     * unchanged until the writer sends it.
     */
    public void send(byte[] data) {
        synchronized(pending) {
            ByteBuffer buf = ByteBuffer.wrap(data);
            pending.add(buf);
            pending.notify();
        }
    }

}
