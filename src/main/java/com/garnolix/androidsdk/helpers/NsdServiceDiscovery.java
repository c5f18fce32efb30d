package com.garnolix.androidsdk.helpers;

import android.os.Handler;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

/**
 * Asks the local network which DNS-SD service types are offered: an mDNS query for PTR
 * "_services._dns-sd._udp.local." sent to 224.0.0.251:5353 from the interface with the given
 * local address. Answers are collected for timeoutMillis, then the service types found, such as
 * "_http._tcp", are delivered once, in the order first seen.
 */
public class NsdServiceDiscovery {

    private static final String MDNS_GROUP = "224.0.0.251";
    private static final int MDNS_PORT = 5353;
    private static final String SERVICES_NAME = "_services._dns-sd._udp.local.";

    private final String localAddress;
    private final int timeoutMillis;
    private final Handler handler;

    public NsdServiceDiscovery(String localAddress, int timeoutMillis) {
        this.localAddress = localAddress;
        this.timeoutMillis = timeoutMillis;
        this.handler = GarnoLixCallback.getHandler();
    }

    public void discover(final GarnoLixCallback<List<String>> callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Set<String> serviceTypes = new LinkedHashSet<>();
                MulticastSocket socket = null;
                try {
                    InetAddress group = InetAddress.getByName(MDNS_GROUP);
                    socket = new MulticastSocket();
                    if (localAddress != null && !localAddress.equals("0.0.0.0")) {
                        socket.setInterface(InetAddress.getByName(localAddress));
                    }
                    socket.setTimeToLive(255);

                    Name servicesName = Name.fromString(SERVICES_NAME);
                    Message query = Message.newQuery(Record.newRecord(servicesName, Type.PTR, DClass.IN));
                    // mDNS queries carry id 0.
                    query.getHeader().setID(0);
                    byte[] data = query.toWire();
                    socket.send(new DatagramPacket(data, data.length, group, MDNS_PORT));

                    long end = System.currentTimeMillis() + timeoutMillis;
                    byte[] buf = new byte[9000];
                    while (true) {
                        int remaining = (int) (end - System.currentTimeMillis());
                        if (remaining <= 0) break;
                        socket.setSoTimeout(remaining);
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        try {
                            socket.receive(packet);
                        } catch (SocketTimeoutException e) {
                            break;
                        }
                        try {
                            byte[] reply = new byte[packet.getLength()];
                            System.arraycopy(packet.getData(), 0, reply, 0, reply.length);
                            Message message = new Message(reply);
                            for (int section : new int[]{Section.ANSWER, Section.ADDITIONAL}) {
                                for (Record record : message.getSectionArray(section)) {
                                    if (record instanceof PTRRecord && record.getName().equals(servicesName)) {
                                        serviceTypes.add(toServiceType(((PTRRecord) record).getTarget()));
                                    }
                                }
                            }
                        } catch (IOException e) {
                            Logger.verbose("NsdServiceDiscovery", "Unreadable packet", e.toString());
                        }
                    }
                } catch (IOException e) {
                    Logger.info("NsdServiceDiscovery", "Discovery failed", e.toString());
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                }
                callback.postResponse(handler, new ArrayList<>(serviceTypes));
            }
        });
        thread.setUncaughtExceptionHandler(ExceptionHandler.getInstance());
        thread.start();
    }

    /**
     * "_http._tcp.local." becomes "_http._tcp", the form service discovery takes.
     */
    private static String toServiceType(Name target) {
        String type = target.toString(true);
        if (type.endsWith(".local")) {
            type = type.substring(0, type.length() - ".local".length());
        }
        return type;
    }
}
