package com.garnolix.androidsdk.helpers;

import android.os.SystemClock;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Probes every address of the local /24 so the kernel resolves MAC addresses, then reads the ARP
 * table. Sweeps repeat until maxScanMillis has passed, then IP-to-MAC pairs are reported.
 */
public class ArpDiscoveryHelper {
    private int completedTasks = 0;
    private int pendingTasks = 0;

    private final Map<String, String> foundHosts = new HashMap<>();
    private long startTime;

    private final GarnoLixCallback<Map<String, String>> callback;
    private final int maxScanMillis;
    private final int reachTimeout;
    private final String localAddress;

    public ArpDiscoveryHelper(String localAddress, int reachTimeout, int maxScanMillis, GarnoLixCallback<Map<String, String>> callback) {
        this.localAddress = localAddress;
        this.reachTimeout = reachTimeout;
        this.maxScanMillis = maxScanMillis;
        this.callback = callback;
    }

    private void scanRange(final int start, final int end) {
        pendingTasks += 1;
        Thread thread = new Thread() {
            @Override
            public void run() {
                pingRange(start, end);
            }
        };
        thread.start();
    }

    private void pingRange(int start, int end) {
        String localPrefix = localAddress.substring(0, localAddress.lastIndexOf('.'));

        for (int i = start; i <= end; i++) {
            String prefix = String.format("%1$s.%2$d", localPrefix, i);
            try {
                if (prefix.equalsIgnoreCase(localAddress)) {
                    continue;
                }
                // Hosts already resolved in an earlier sweep are not probed again.
                synchronized (this) {
                    if (foundHosts.containsKey(prefix)) {
                        continue;
                    }
                }
                // The reachability result is ignored; the probe only makes the kernel fill its ARP
                // table, and that table is the source of results.
                InetAddress.getByName(prefix).isReachable(reachTimeout);
            } catch (Exception ignored) {}
        }

        // Each finished range rereads the ARP table under the lock. The counters are cumulative
        // across sweeps, so a second sweep ends when both reach 32.
        synchronized (this) {
            completedTasks += 1;
            readArpTable();
            if (completedTasks == pendingTasks) {
                finish();
            }
        }
    }

    private synchronized void scanAllRanges() {
        // Sixteen ranges of sixteen addresses: 0-15, 16-31, up to 240-255.
        for (int i = 0; i <= 255; i += 16) {
            scanRange(i, Math.min(i + 15, 255));
        }
    }

    private void finish() {
        Logger.debug("ARPDiscoveryHelper",
                "done() called after: " + (SystemClock.uptimeMillis() - startTime) + " milliseconds",
                "Result count: " + foundHosts.size());
        // At least one full sweep always runs, even if maxScanMillis is 0.
        if (maxScanMillis > SystemClock.uptimeMillis() - startTime) {
            scanAllRanges();
        } else {
            callback.onResponse(foundHosts);
        }
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        scanAllRanges();
    }

    /**
     * Column 0 is the IP and column 3 the MAC. The header line yields "type" in column 3, and
     * incomplete entries show all zeros; both fail the checks. The first MAC seen for an IP is
     * kept.
     */
    void readArpTable() {
        try {
            BufferedReader arpFile = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = arpFile.readLine()) != null) {
                String[] entry = line.split(" +");
                if (entry != null && entry.length >= 4) {
                    String ip = entry[0];
                    String macAddress = entry[3];

                    if (macAddress.matches("..:..:..:..:..:..") && !macAddress.equalsIgnoreCase("00:00:00:00:00:00")) {
                        if (!foundHosts.containsKey(ip)) {
                            foundHosts.put(ip, macAddress);
                        }
                    }
                }
            }
            arpFile.close();
        } catch (Exception ignored) { }
    }
}
