/*
 * Performs a one-shot UDP handshake and reports success only if the first datagram received back
 * has success true and echoes this handshake's uuid. It sends host:port a JSON message carrying
 * that random uuid and an optional delay. The constructor starts everything: receiveThread opens
 * the socket and resolves the host, and only then starts sendThread, which drains sendQueue.
 * complete() ends the exchange from any path: a reply, an error, or a timer set to the delay plus
 * five seconds. It calls the listener at most once, guarded by finished.
 */
package com.garnolix.androidsdk.helpers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UdpHandshake {
    private final Queue<ByteBuffer> sendQueue = new LinkedList<>();
    private final String host;
    private final int port;
    private final int delaySeconds;
    private final HandshakeListener listener;
    /**
     * Checked by sendThread's loop and cleared by complete().
     */
    private boolean running = false;
    private boolean finished = false;
    private final Timer timer = new Timer();
    private DatagramSocket socket;
    private String uuid;
    private InetAddress remoteAddress;

    public UdpHandshake(String host, int port, int delaySeconds, HandshakeListener listener) {
        this.host = host;
        this.port = port;
        this.delaySeconds = delaySeconds;
        // A fresh random uuid per handshake lets the reply be matched to this request.
        this.uuid = UUID.randomUUID().toString();
        this.running = true;
        this.listener = listener;
        // receiveThread and sendThread are field initializers, so both already exist when the
        // constructor body runs.
        receiveThread.start();
        receiveThread.setUncaughtExceptionHandler(ExceptionHandler.getInstance());
        sendThread.setUncaughtExceptionHandler(ExceptionHandler.getInstance());
        try {
            JSONObject sendObj = new JSONObject();
            if (delaySeconds > 0) sendObj.put("delay", delaySeconds);
            sendObj.put("success", true);
            sendObj.put("uuid", uuid);
            byte[] buf = sendObj.toString().getBytes("UTF-8");
            // The message may be queued before sendThread is running; it waits in sendQueue until
            // the sender starts and drains it.
            enqueue(buf);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        synchronized (this) {
            // Example: delaySeconds 10 gives a 15000 ms deadline, after which the handshake fails
            // unless a reply has already completed it.
            if (!finished) timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    complete(false);
                }
            }, 1000 * (delaySeconds + 5));
        }
    }

    private void complete(boolean success) {
        synchronized (this) {
            running = false;
            timer.cancel();
            // Interrupting breaks sendThread out of sendQueue.wait(), and closing the socket
            // unblocks receive(). Either thread may then call complete(false) again, which
            // finished turns into a no-op.
            sendThread.interrupt();
            if (socket != null) {
                try {
                    socket.close();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
            if (!finished) {
                finished = true;
                listener.onResult(success);
            }
        }
    }

    private final Thread receiveThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                socket = new DatagramSocket();
                remoteAddress = InetAddress.getByName(host);
                // sendThread starts only after socket and remoteAddress are assigned, so the
                // sender never reads them unset.
                sendThread.start();
                // Only the first datagram is examined, and at most 1500 bytes of it are kept.
                byte[] receiveBuf = new byte[1500];
                DatagramPacket p = new DatagramPacket(receiveBuf, receiveBuf.length);
                socket.receive(p);
                try {
                    JSONObject jsonObject = new JSONObject(new String(p.getData()));
                    // The uuid comparison ignores case; a missing key throws JSONException and
                    // counts as failure.
                    if (jsonObject.getBoolean("success") && jsonObject.getString("uuid").equalsIgnoreCase(uuid)) {
                        complete(true);
                    } else {
                        complete(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    complete(false);
                }
            } catch (SocketException e) {
                complete(false);
            } catch (UnknownHostException e) {
                complete(false);
            } catch (IOException e) {
                complete(false);
            }
        }
    });

    private Thread sendThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                while (running) {
                    synchronized (sendQueue) {
                        while (sendQueue.isEmpty()) {
                            sendQueue.wait();
                        }
                        // The send happens while holding the queue lock, so enqueue() blocks until
                        // the current datagram has gone out.
                        ByteBuffer buffer = sendQueue.remove();
                        DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.array().length, remoteAddress, port);
                        socket.send(packet);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                complete(false);
            } catch (IOException e) {
                e.printStackTrace();
                complete(false);
            }
        }
    });

    public interface HandshakeListener {
        void onResult(boolean success);
    }

    /**
     * ByteBuffer.wrap shares the caller's array, so changing it before it is sent changes what
     * goes out; notify wakes sendThread if it is waiting.
     */
    public void enqueue(byte[] bytes) {
        synchronized (sendQueue) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            sendQueue.add(buffer);
            sendQueue.notify();
        }
    }


}
