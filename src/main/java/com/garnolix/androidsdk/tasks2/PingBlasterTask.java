/*
 * Pings every configured host at once and reports each host's final results plus its individual
 * latencies in groups. Each host gets its own PingProbe; per-ping latencies are buffered in
 * pendingLatencies under pendingHost and flushed when the host changes, the group fills, or the
 * last probe finishes. onProbeDone counts finished probes against the probes set and finishes the
 * task when they match; cancelProbes stops every started probe.
 */
package com.garnolix.androidsdk.tasks2;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.helpers.PingProbe;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class PingBlasterTask extends ReportingTask {
    private final ScanConfig settings;
    private Set<PingProbe> probes;
    /**
     * Latencies awaiting report, all belonging to pendingHost; guarded by the task lock.
     */
    private Queue<Integer> pendingLatencies = new LinkedList<>();
    private String pendingHost;
    private int completedCount = 0;

    /**
     * This task pings the configured hosts and records their latencies
     * @param controller for recording results
     */
    public PingBlasterTask(Context context, ResponseRecorder controller, ScanConfig settings) {
        super(context, controller,"PingBlasterTask");
        this.settings = settings;
        probes = new HashSet<PingProbe>();
    }


    /**
     * Synchronized with onExecute, which holds the lock while starting every probe, so a probe
     * finishing early waits here until the probes set is complete and cannot match completedCount
     * against a partial size and finish too soon.
     */
    private synchronized void onProbeDone() {
        completedCount++;
        Logger.info("PingBlasterTask", "pingBlasterDone " + completedCount + " " + probes.size());
        if (completedCount == probes.size()) {
            flushPendingLatencies();
            finish(true);
        }
    }

    /**
     * Reports every buffered latency under pendingHost; both callers hold the task lock.
     */
    private void flushPendingLatencies() {
        while (!pendingLatencies.isEmpty()) {
            getController().reportPingBlasterPing(pendingHost, pendingLatencies.remove());
        }
    }

    @Override
    protected synchronized void onExecute() {
        // Holds the lock while starting every probe, for the reason given at onProbeDone. With no
        // hostnames configured nothing starts, so the task finishes here.
        synchronized (this) {
            if (isFinished()) {
                return;
            }


            for (final String host : settings.getPingBlasterTaskHostnames()) {

                PingProbe probe = new PingProbe(host, new GarnoLixCallback<List<Integer>>() {
                    @Override
                    public void onResponse(List<Integer> results) {
                        if (isFinished()) return;

                        Logger.info("PingBlasterTask", "onResponse", host);

                        // A probe with no results reports nothing but still counts as done.
                        if (results.size() > 0) {
                            getController().reportPingBlasterResult(host, results);
                        }
                        onProbeDone();
                    }
                }, new GarnoLixCallback<Integer>() {
                    @Override
                    public void onResponse(Integer latency) {
                        synchronized (PingBlasterTask.this) {
                            if (isFinished()) {
                                return;
                            }
                            // Report latencies in groups of the configured size.
                            if (!host.equals(pendingHost)) {
                                flushPendingLatencies();
                                pendingHost = host;
                            }
                            pendingLatencies.add(latency);
                            // Example with a group of 3: latencies 10, 12 and 11 from one host are
                            // reported together on the third; a group setting of 0 never matches a
                            // non-empty buffer, so flushing then happens only on a host change or
                            // at completion.
                            if (pendingLatencies.size() == settings.getPingBlasterProgressGroup()) {
                                flushPendingLatencies();
                            }
                        }

                    }
                },
                settings.getPingBlasterTaskMaxMillis(),
                settings.getPingBlasterTaskMinPings(),
                settings.getPingBlasterTaskMaxPings(),
                settings.getPingBlasterTaskTimeoutSeconds(),
                settings.getPingBlasterTaskDelayMillis());

                probes.add(probe);
                probe.start();
            }

            if (probes.size() == 0) {
                finish(true);
            }
        }
    }

    /**
     * Cancels only probes already in the set; taking the lock means it waits for onExecute to
     * finish starting them.
     */
    public synchronized void cancelProbes() {
        for (PingProbe probe : probes) {
            probe.cancel();
        }
    }
}
