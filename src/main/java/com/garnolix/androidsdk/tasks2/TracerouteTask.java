/*
 * Runs the configured traceroutes one after another and reports, for each, the hop list parsed
 * from its text output. The constructor copies the configured entries into hops; traceNextHop
 * removes the first, runs it with the entry's ttl and the configured timeout, and its callback
 * reports and calls traceNextHop again, so only one trace runs at a time. The task finishes when
 * hops is empty, at once when nothing is configured.
 */
package com.garnolix.androidsdk.tasks2;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.helpers.Traceroute;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TracerouteTask extends ReportingTask {
    private final ScanConfig settings;

    /**
     * Traceroutes still to run, consumed from the front.
     */
    List<ScanConfig.NetworkMapTraceroute> hops = new ArrayList<>();

    /**
     * This task runs a traceroute to each configured target in turn
     */
    public TracerouteTask(Context context, ResponseRecorder controller, ScanConfig settings) {
        super(context, controller,"TracerouteTask");
        this.settings = settings;
        hops.addAll(settings.getNetworkMapTraceroutes());
    }


    private void traceNextHop() {
        if (hops.size() == 0) {
            finish(true);
        } else {
            final ScanConfig.NetworkMapTraceroute entry = hops.remove(0);
            new Traceroute(entry.ip, entry.ttl, settings.getTracerouteTaskTimeoutMillis(), new GarnoLixCallback<String>() {
                @Override
                public void onResponse(String output) {
                    // Once the task has finished, the callback returns without reporting or
                    // starting the next entry, which ends the chain.
                    if (isFinished()) return;

                    ArrayList<String> entries = new ArrayList<>();

                    // Keep the IPv4 address of each output line, or "*" when there is none.
                    for (String line : output.split("\n")) {
                        Pattern rx = Pattern.compile("(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)");
                        Matcher m = rx.matcher(line);
                        // find() keeps only the first dotted quad in a line, with each part
                        // limited to 0 to 255; a line of only asterisks becomes "*", and an empty
                        // output gives a single "*" because splitting an empty string yields one
                        // empty line.
                        if (m.find()) {
                            entries.add(m.group());
                        } else {
                            entries.add("*");
                        }
                    }


                    getController().reportNetworkMapTraceroute(entry.name, entry.ip, entries);
                    traceNextHop();
                }
            }).start();
        }
    }

    @Override
    protected void onExecute() {
        if (isFinished()) {return;}
        traceNextHop();
    }
}
