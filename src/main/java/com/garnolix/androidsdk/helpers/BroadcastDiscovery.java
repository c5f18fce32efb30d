package com.garnolix.androidsdk.helpers;

import android.util.Base64;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BroadcastDiscovery {
    public class Reply {
        public final String ip;
        public final int port;
        public final String payload;

        Reply(String ip, int port, String payload) {
            this.ip = ip;
            this.port = port;
            this.payload = payload;
        }
    }

    private DatagramSocket socket;
    /**
     * Keyed by sender address. Once a host has matched, its later packets are skipped before any
     * byte comparison.
     */
    Map<String, Reply> devices = Collections.synchronizedMap(new HashMap<String, Reply>());

    private final int port;
    private final boolean multicast;
    private final int targetPort;
    private final byte[] probePayload;
    private final byte[] signature;
    private final int probeIntervalMs;

    private GarnoLixCallback<Collection<Reply>> callback;


    private final Thread sender = new Thread() {
        @Override
        public void run() {
            while (!Thread.interrupted()) {
                try {
                    // Catching InterruptedException clears the interrupt flag, so after finish it
                    // is the closed-socket check that ends this loop.
                    if (socket.isClosed()) {
                        break;
                    }
                    DatagramPacket packet = new DatagramPacket(probePayload, 0, probePayload.length);
                    packet.setAddress(InetAddress.getByName("255.255.255.255"));
                    packet.setPort(targetPort);
                    socket.send(packet);
                    sleep(probeIntervalMs);
                } catch (InterruptedException | IOException e) {
                }
            }
        }
    };

    private final Thread listener = new Thread() {
        @Override
        public void run() {
            try {
                // One 2048-byte buffer is reused for every packet; longer datagrams are cut to
                // 2048 bytes.
                final byte[] packetBuffer = new byte[2048];
                while (!Thread.interrupted()) {
                    DatagramPacket packet = new DatagramPacket(packetBuffer, packetBuffer.length);
                    // receive blocks and does not respond to interrupt. Closing the socket in
                    // finish makes it throw, which ends the listener.
                    socket.receive(packet);
                    String remoteHost = packet.getAddress().getHostAddress();
                    if (devices.containsKey(remoteHost)) {
                        continue;
                    }
                    int remotePort = packet.getPort();
                    if (packet.getLength() < signature.length) {
                        continue;
                    }
                    outer:
                    for (int i = 0; i <= packet.getLength() - signature.length; i++) {
                        for (int j = 0; j < signature.length; j++) {
                            if (packetBuffer[i + j] != signature[j]) {
                                continue outer;
                            }
                            if (j == signature.length - 1) {
                                Reply device = new Reply(remoteHost, remotePort,
                                        Base64.encodeToString(packetBuffer, 0, packet.getLength(), 0));
                                Logger.error("BroadcastDiscovery", "GOT ONE", remoteHost, "" + remotePort, device.payload);
                                devices.put(remoteHost, device);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    private final int scanDurationMs;

    public BroadcastDiscovery(int port, boolean multicast, int targetPort, String probePayloadBase64, String signatureBase64,
                                        int probeIntervalMs, int scanDurationMs, GarnoLixCallback<Collection<Reply>> callback) {
        this.port = port;
        this.multicast = multicast;
        this.targetPort = targetPort;
        this.probePayload = Base64.decode(probePayloadBase64, Base64.DEFAULT);
        this.signature = Base64.decode(signatureBase64, Base64.DEFAULT);
        this.probeIntervalMs = probeIntervalMs;
        this.scanDurationMs = scanDurationMs;
        this.callback = callback;
    }

    /**
     * The socket is closed first so the blocked receive and the send loop both stop. The callback
     * gets a copy of the map's values.
     */
    private void finish() {
        socket.close();
        sender.interrupt();
        listener.interrupt();

        Collection<Reply> result;
        synchronized (devices) {
            result = new ArrayList<>(devices.values());
        }
        callback.onResponse(result);
    }

    public void start() {
        try {
            // A positive port binds that port, with address reuse when multicast; otherwise an
            // ephemeral port is used. Replies must come back to this port.
            if (port > 0) {
                if (multicast) {
                    MulticastSocket ms = new MulticastSocket(port);
                    ms.setReuseAddress(true);
                    socket = ms;
                } else {
                    socket = new DatagramSocket(port);
                }
            } else {
                socket = new DatagramSocket();
            }

            sender.start();
            listener.start();
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    Logger.info("BroadcastDiscovery", "Scan finished");
                    finish();
                }
            }, scanDurationMs);

            Logger.error("BroadcastDiscovery", "Started successfully...");
        } catch (IOException e) {
            e.printStackTrace();
            callback.onResponse(new ArrayList<Reply>());
        }
    }
}
