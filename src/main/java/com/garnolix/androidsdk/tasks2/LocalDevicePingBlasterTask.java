/*
 * Gathers ping targets from the discovery tasks passed in, then pings them in timed batches and
 * reports per-ping latencies and each target's final results. onExecute builds a set of
 * DeviceTarget entries keyed by address from the configured local address and from ARP, HTTP
 * discovery, NSD, SSDP and broadcast results, applying the settings' filters unless every LAN
 * device should be pinged. dispatchBatch then starts up to batchSize probes per round and
 * reschedules itself on a Timer until batchCount rounds have run. processResult counts down
 * outstanding as probes finish and ends the task when it reaches zero; TCP identification
 * connections run alongside but are not counted.
 */
package com.garnolix.androidsdk.tasks2;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.helpers.BroadcastDiscovery;
import com.garnolix.androidsdk.helpers.HttpDeviceDiscovery;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.helpers.NsdWrapper;
import com.garnolix.androidsdk.helpers.PingProbe;
import com.garnolix.androidsdk.helpers.ServiceCache;
import com.garnolix.androidsdk.helpers.SocketConnection;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalDevicePingBlasterTask extends ReportingTask {
    private final ScanConfig settings;
    private List<String> extraHosts;
    /**
     * Targets not yet dispatched; dispatchBatch removes them from the end of this list.
     */
    private List<DeviceTarget> pendingTargets;

    /**
     * Number of targets whose final ping results have not arrived; set to the target count before
     * the first round and decremented in processResult.
     */
    private int outstanding = 0;
    private final SsdpQueryTask ssdpTask;
    private final NsdTask nsdTask;
    private final HttpDeviceDiscoveryTask ssdpSource;
    private final ArpDiscoveryTask mapSource;
    private final BroadcastDiscoveryTask nsdScanSource;
    /**
     * Maximum number of probes started in one round.
     */
    private int batchSize;
    /**
     * Milliseconds between rounds; also passed to each PingProbe in the position where
     * PingBlasterTask passes its configured maximum milliseconds.
     */
    private int batchDelay;
    private int batchCount;
    /**
     * Counts calls to dispatchBatch, including the first.
     */
    private int rounds;

    private String localAddress;

    /**
     * Opens a TCP connection to the target on the definition's port with the configured timeout
     * and reports the definition's identifier only when it connects; failures and timeouts report
     * nothing. These connections are not counted in outstanding, so the task can finish before
     * they answer, and their reports are not gated on isFinished.
     */
    void identifyTcpDevice(final String address, final ScanConfig.TcpDeviceIdentification device) {
        Logger.debug("LocalDevicePingBlasterTask", "TCP startTCPDeviceIdentification: " + address);
        new SocketConnection(address, device.port, settings.getTcpDeviceIdentificationTimeoutMillis(), true, new SocketConnection.ConnectionListener() {
            @Override
            public void onResult(boolean success, boolean timeout) {
                if (success) {
                    getController().reportTcpDeviceIdentification(address, device.identifier);
                }
            }
        });
    }

    /**
     * This task sends out pings to devices
     */
    public LocalDevicePingBlasterTask(Context context, ResponseRecorder controller, ScanConfig settings, SsdpQueryTask ssdpTask, NsdTask nsdTask, HttpDeviceDiscoveryTask ssdpSource, ArpDiscoveryTask mapSource, BroadcastDiscoveryTask nsdScanSource, String localAddr) {
        super(context, controller,"LocalDevicePingBlasterTask");
        this.settings = settings;
        this.ssdpTask = ssdpTask;
        this.nsdTask = nsdTask;
        this.ssdpSource = ssdpSource;
        this.mapSource = mapSource;
        this.nsdScanSource = nsdScanSource;
        this.localAddress = localAddr;
        rounds = 0;
    }


    /**
     * Synchronized because probe callbacks may arrive from different threads; the lock keeps the
     * decrement and the finish check together, and the per-ping callback takes the same lock, so
     * no latency is reported once finish has run here.
     */
    private synchronized void processResult(DeviceTarget target) {
        Logger.debug("LocalDevicePingBlasterTask", "processResults", target.address + ": " + target.results.size());
        getController().reportLocalDevicePingBlasterResult(target.address, target.label, target.results);
        outstanding--;
        if (outstanding <= 0) {
            finish(true);
        }
    }

    /**
     * Equality and hash use only the address, so the target set holds one entry per address and
     * HashSet.add keeps the entry added first. For example, an address added unlabelled by ARP and
     * later by NSD with a display name stays unlabelled.
     */
    private class DeviceTarget{
        /**
         * Set by the probe's final callback just before processResult; null until then.
         */
        public List<Integer> results;
        public final String address;
        public final String label;

        public DeviceTarget(String address, String label) {
            this.address = address;
            this.label = label;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof DeviceTarget)) {
                return false;
            } else {
                return ((DeviceTarget)o).address.equals(address);
            }
        }

        @Override
        public int hashCode() {
            return address.hashCode();
        }
    }

    @Override
    protected void onExecute() {
        Set<DeviceTarget> taskDevices = new HashSet<>();

        // First, add the gateway
        if (settings.isLocalDevicePingBlasterPingGateway()){
            // Going in first means any later source listing the same address cannot give it a
            // label.
            taskDevices.add(new DeviceTarget(localAddress, null));
        }

        // Then add the devices from the ARP scan
        if (mapSource != null) {
            Map<String, String> arp = mapSource.getResults();

            // Each map key becomes a target address; the value mapped to it is what the prefix
            // filters test.
            for (String value : arp.keySet()) {
                String key = arp.get(value);
                if (!settings.isPingAllDevicesOnLAN()) {
                    for (String prefix : settings.getArpPrefixFilters()) {
                        // A value matching several prefixes adds the same address repeatedly,
                        // which the set collapses.
                        if (key.startsWith(prefix)) {
                            taskDevices.add(new DeviceTarget(value, null));
                        }
                    }
                } else {
                    taskDevices.add(new DeviceTarget(value, null));
                }
            }
        }

        // Then the HTTP device discovery results.
        if (ssdpSource != null) {
            List<HttpDeviceDiscovery.DiscoveredDevice> devices = ssdpSource.getDevices();
            for (HttpDeviceDiscovery.DiscoveredDevice device : devices) {
                taskDevices.add(new DeviceTarget(device.address, null));
            }
        }

        // Add devices found via the Android NSD Service.
        if (nsdTask != null) {
            Set<NsdWrapper.ServiceInfo> nsdServices = nsdTask.getDiscoveredServices();
            for (NsdWrapper.ServiceInfo info : nsdServices) {
                if (!settings.isPingAllDevicesOnLAN()) {
                    // Filter the list.
                    Set<String> nsdServiceNameFilters = settings.getNsdServiceNameFilters();
                    Set<String> nsdServiceTypes = settings.getNsdServiceTypes();

                    // Only services whose type is listed in the settings pass; a service of
                    // another type is dropped even if its name matches a filter.
                    if (nsdServiceTypes.contains(info.serviceType)) {
                        // Default fallthrough (no filter specified = every service passes)
                        boolean include = nsdServiceNameFilters.size() == 0;

                        for (String filter : nsdServiceNameFilters) {
                            // Each filter is a case-insensitive regular expression and find()
                            // matches anywhere in the name, so a filter "tv" accepts a service
                            // named "Living Room TV".
                            Pattern rx = Pattern.compile(filter, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                            Matcher m = rx.matcher(info.serviceName);
                            if (m.find()) {
                                include = true;
                            }
                        }
                        if (include) {
                            taskDevices.add(new DeviceTarget(info.ip, info.displayName));
                        }
                    }
                } else {
                    taskDevices.add(new DeviceTarget(info.ip, info.displayName));
                }
            }
        }

        // Then the SSDP query results.
        if (ssdpTask != null) {
            List<ServiceCache.ServiceEntry> entries = ssdpTask.getResults();
            for (ServiceCache.ServiceEntry entry : entries) {
                // Entries without a server string are skipped in both branches.
                if (entry.server == null) continue;

                if (!settings.isPingAllDevicesOnLAN()) {
                    // Filter the list.
                    Set<String> ssdpResponseFilters = settings.getLocalDeviceSearchStrings();
                    for (String filter : ssdpResponseFilters) {
                        // A case-sensitive substring test on the server string; the target address
                        // is the host part of the entry's location URL, and a malformed location
                        // is logged and skipped.
                        if (entry.server.contains(filter)) {
                            try {
                                URL src = new URL(entry.location);
                                taskDevices.add(new DeviceTarget(src.getHost(), null));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    try {
                        URL src = new URL(entry.location);
                        taskDevices.add(new DeviceTarget(src.getHost(), null));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Add in anything from the broadcast discovery.
        if (nsdScanSource != null) {
            Collection<BroadcastDiscovery.Reply> replies = nsdScanSource.getDevices();
            for (BroadcastDiscovery.Reply reply : replies) {

                taskDevices.add(new DeviceTarget(reply.ip, null));
            }
        }

        // When discovery yields nothing the task finishes at once, before any extra hosts are
        // considered.
        if (taskDevices.size() == 0) {
            Logger.debug("LocalDevicePingBlasterTask", "No devices to hit!");
            finish(true);
        } else {
            // Merge in any extra hosts given as "address:::label".
            if (extraHosts != null) {
                for (String host : extraHosts) {
                    // Only entries containing ":::" are used; the part before is the address and
                    // the part after is the label, and an address already in the set keeps its
                    // earlier entry.
                    if (host.contains(":::")) {
                        String[] bits = host.split(":::");
                        taskDevices.add(new DeviceTarget(bits[0], bits[1]));
                    }
                }
            }

            // The ping tasks for devices. These run in parallel.
            if (taskDevices.size() == 0) {
                Logger.debug("LocalDevicePingBlasterTask", "No devices found");
                finish(true);
            } else {
                // The set's iteration order fixes this list's order, and dispatchBatch takes from
                // the end, so dispatch order follows no source order.
                pendingTargets = new ArrayList<>();
                for (DeviceTarget target : taskDevices) {
                    pendingTargets.add(target);
                }
                // One count per unique address; processResult brings it to zero.
                outstanding = taskDevices.size();
                // Concurrently send batches of pings.
                batchSize = settings.getLocalDevicePingBlasterTaskTargetsPerBatch();


                // Worked example: 25 targets with 10 per batch give ceil(2.5) = 3 rounds; a
                // maximum of 9000 ms then gives a batchDelay of 3000 ms, so rounds start at about
                // 0, 3000 and 6000 ms and spread the work across the configured maximum.
                batchCount = (int) Math.ceil((double)pendingTargets.size() / batchSize);
                batchDelay = (int) ((float)settings.getLocalDevicePingBlasterTaskMaxMillis() / batchCount);

                // The first round runs on the calling thread; later rounds run on Timer threads.
                dispatchBatch();
            }

        }
    }

    void dispatchBatch() {
        // Counted before dispatching so the check below compares rounds already run against
        // batchCount.
        rounds++;
        // Stops early when the list runs out, so the last round may start fewer than batchSize
        // probes; in the example above it starts 5.
        for (int n = 0; n < batchSize && pendingTargets.size() != 0; n++) {
            final  DeviceTarget target = pendingTargets.get(pendingTargets.size() - 1);
            pendingTargets.remove(pendingTargets.size() - 1);
            Logger.debug("LocalDevicePingBlasterTask", "Time to hit: " + target);


            PingProbe probe = new PingProbe(target.address, new GarnoLixCallback<List<Integer>>() {
                @Override
                public void onResponse(List<Integer> results) {
                    // Stores the final results on the target before processResult reports them.
                    target.results = results;
                    processResult(target);
                }
            }, new GarnoLixCallback<Integer>() {
                @Override
                public void onResponse(Integer latency) {
                    // Locks the task so a latency cannot be reported after processResult has
                    // finished it.
                    synchronized (LocalDevicePingBlasterTask.this) {
                        if (isFinished()) {
                            return;
                        }
                        getController().reportLocalDevicePingBlasterPing(target.address, target.label, latency);
                    }
                }
            }, batchDelay,
            settings.getLocalDevicePingBlasterTaskMinPings(),
            settings.getLocalDevicePingBlasterTaskMaxPings(),
            settings.getLocalDevicePingBlasterTaskTimeoutSeconds(),
            settings.getLocalDevicePingBlasterTaskDelayMillis());
            probe.start();
            
            // Every identification definition is tried against every target, whatever the ping
            // outcome.
            for (ScanConfig.TcpDeviceIdentification definition : settings.getTcpDeviceIdentificationDefinitions()) {
                identifyTcpDevice(target.address, definition);
            }

        }

        // No further round is scheduled once all rounds have run or once every target has
        // reported.
        if (rounds < batchCount && outstanding > 0) {
            // A fresh Timer for each round; the task cancels its own Timer when it fires so the
            // timer thread ends after its single run.
            final Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    t.cancel();
                    dispatchBatch();
                }
            }, batchDelay);
        }
    }




}
