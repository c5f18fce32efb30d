/*
 * Runs a traceroute by launching one single-packet ping for each TTL from 1 to hopCount, all in
 * parallel, and builds a text report that goes to the callback once. start() launches a dispatcher
 * thread that resolves the host and spawns the per-hop threads. Each hop thread parses its ping
 * output into the shared hops array under the instance lock and then bumps finishedCount. The
 * first of two paths to arrive calls deliverResult: the last hop thread finishing, or the
 * timeoutMs timer firing. deliverResult nulls the callback, so the later path does nothing.
 */
package com.garnolix.androidsdk.helpers;

import android.os.Handler;
import android.os.SystemClock;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class Traceroute {
    private final String host;
    private final int hopCount;
    private final int timeoutMs;
    /**
     * Indexed by TTL minus one; a null slot means no reply line was parsed for that TTL.
     */
    Hop[] hops;
    private GarnoLixCallback<String> callback;
    Handler handler;
    /**
     * Guarded by the instance lock; when it reaches hopCount, every hop thread has ended and the
     * report is sent.
     */
    int finishedCount = 0;
    /**
     * Lowest TTL whose ping got an echo reply from the target itself; it stays Integer.MAX_VALUE
     * if none did, and the report then lists every hop.
     */
    int firstReplyHop = Integer.MAX_VALUE;

    public Traceroute(String host, int hopCount, int timeoutMs, GarnoLixCallback<String> callback) {
        this.host = host;
        this.hopCount = hopCount;
        this.timeoutMs = timeoutMs;
        this.callback = callback;
        handler = GarnoLixCallback.getHandler();
        // dispatchThread is a field initializer, so it already exists here, before start() runs
        // it.
        dispatchThread.setUncaughtExceptionHandler(ExceptionHandler.getInstance());
        hops = new Hop[hopCount];
    }

    private class Hop {
        String host;
        int hopNumber;
        long roundTripMs;
        Hop(String host, int hopNumber, long roundTripMs) {
            this.host = host;
            this.hopNumber = hopNumber;
            this.roundTripMs = roundTripMs;
        }
    }

    private final Thread dispatchThread = new Thread(new Runnable() {
        @Override
        public void run() {
            InetAddress ipAddress;
            String targetAddress = null;
            try {
                ipAddress = InetAddress.getByName(host);
                targetAddress = ipAddress.getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            // If resolution fails, the raw host string is passed to ping instead.
            if (targetAddress == null) targetAddress = host;
            for (int i = 1; i <= hopCount; i++) {
                final int hopNumber = i;
                final String address = targetAddress;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder str = new StringBuilder();
                        // -c 1 sends one probe, -W 3 waits up to three seconds for a reply, and -t
                        // sets the TTL so the packet expires at router number hopNumber.
                        String command = "ping -c 1 -W 3 -t "+hopNumber+" "+address;
                        Process ping = null;
                        try{
                            ping = Runtime.getRuntime().exec(command);
                            BufferedReader reader = new BufferedReader(new InputStreamReader(ping.getInputStream()));
                            String line;
                            long startTime = SystemClock.elapsedRealtime();
                            while ((line = reader.readLine()) != null) {
                                // Measured from just after exec returned to the moment the line
                                // was read, so it includes process start-up and not only network
                                // time.
                                long elapsed = SystemClock.elapsedRealtime()-startTime;
                                if (line.contains("exceeded")) {
                                    String host = line.substring(5, line.indexOf(": icmp_seq"));
                                    synchronized (Traceroute.this) {
                                        hops[hopNumber-1] = new Hop(host, hopNumber, elapsed);
                                    }

                                } else if (line.contains("bytes from")) {
                                    String host = line.substring(line.indexOf("bytes from ")+11, line.indexOf(":"));
                                    synchronized (Traceroute.this) {
                                        hops[hopNumber - 1] = new Hop(host, hopNumber, elapsed);
                                        firstReplyHop = Math.min(firstReplyHop, hopNumber);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (ping != null) ping.destroy();
                        }
                        // Runs even when exec or parsing failed, so each thread counts exactly
                        // once and the total can still reach hopCount.
                        synchronized (Traceroute.this) {
                            finishedCount++;
                            if (finishedCount == hopCount) deliverResult();
                        }
                    }
                });
                thread.setUncaughtExceptionHandler(ExceptionHandler.getInstance());
                thread.start();
            }
        }
    });

    /**
     * Both callers hold the instance lock while calling this, so it does not race with the hop
     * threads writing hops.
     */
    private void deliverResult() {
        if (callback == null) return;
        StringBuilder finalStr = new StringBuilder();
        // Walks the hops in TTL order and stops at the first slot beyond firstReplyHop. Example:
        // hopCount 5, TTL 2 silent, echo replies at TTL 3 and 4, so firstReplyHop is 3. The output
        // is "1: host", then "2: *", then "3: host", and the walk breaks at index 3.
        for (int i=0; i<hops.length; i++) {
            Hop item = hops[i];
            if (item == null) {
                if (i+1 <= firstReplyHop) finalStr.append((i+1) + ": *");
                else break;
            } else {
                if (item.hopNumber <= firstReplyHop) finalStr.append(item.hopNumber)
                        .append(": ")
                        .append(item.host)
                        .append("\t")
                        .append(item.roundTripMs)
                        .append("ms");
                else break;
            }
            if (i < hops.length - 1) {
                finalStr.append("\n");
            }
        }
        Logger.info("Traceroute", finalStr.toString());
        callback.postResponse(handler, finalStr.toString());
        callback = null; // Nullify to make sure multiple responses can't happen.
    }

    public void start() {
        dispatchThread.start();
        // The timer fires once after timeoutMs and delivers whatever hops have arrived, so a slow
        // ping cannot hold the result back past that point.
        final Timer deliveryTimer = new Timer();
        deliveryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                deliveryTimer.cancel();
                synchronized (Traceroute.this) {
                    deliverResult();
                }
            }
        }, timeoutMs);
    }




}
