package com.garnolix.androidsdk.tasks2;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.helpers.BroadcastDiscovery;
import com.garnolix.androidsdk.tasks.ParallelTaskGroup;
import com.garnolix.androidsdk.tasks.ReportingTask;
import com.garnolix.androidsdk.tasks.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BroadcastDiscoveryTask extends ReportingTask {

    /**
     * Entries are keyed by IP, so a later reply from the same address replaces an earlier one,
     * across all broadcast definitions.
     */
    Map<String, BroadcastDiscovery.Reply> devicesByAddress = Collections.synchronizedMap(new HashMap<String, BroadcastDiscovery.Reply>());

    private final ScanConfig config;
    private final Context context;

    public BroadcastDiscoveryTask(Context context, ResponseRecorder controller, ScanConfig config) {

        super(context, controller, "BroadcastDiscoveryTask");
        this.context = context;
        this.config = config;
    }

    @Override
    protected void onExecute() {

        // The scan is skipped if the task already finished, for example when it was stopped.
        if (!isFinished()) {

            // There is one child per broadcast definition, and all run at once. An empty
            // definition list finishes the group immediately.
            ParallelTaskGroup broadcastDiscoveryGroup = new ParallelTaskGroup(context, "BroadcastDiscoveryTaskInner");
            for (ScanConfig.BroadcastDefinition broadcastDefinition : config.getBroadcastDiscoveryDefinitions()) {
                broadcastDiscoveryGroup.addTask(new BroadcastDeviceTask(context, broadcastDefinition.sourcePort, broadcastDefinition.reusePort, broadcastDefinition.destinationPort, broadcastDefinition.base64Message, broadcastDefinition.base64ResponseMatch, broadcastDefinition.sendIntervalMillis, broadcastDefinition.timeoutMillis));
            }

            broadcastDiscoveryGroup.addCallback(new GarnoLixCallback<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    // The group's result is ignored, so this task always finishes true once every
                    // child has finished.
                    finish(true);
                }
            });

            broadcastDiscoveryGroup.run();
        }
    }

    /**
     * A copy of the map's values.
     */
    public Collection<BroadcastDiscovery.Reply> getDevices() {
        synchronized (devicesByAddress) {
            return new ArrayList<>(devicesByAddress.values());
        }
    }

    /**
     * This is a plain Task, so it is not registered with the scheduler and records no status of
     * its own. As an inner class it reaches getController() and devicesByAddress.
     */
    class BroadcastDeviceTask extends Task {


        BroadcastDiscovery scanner;

        protected BroadcastDeviceTask(Context context, int sourcePort, boolean reusePort, int destinationPort, String base64Message, String base64ResponseMatch, int sendIntervalMillis, int timeoutMillis) {
            super(context, "BroadcastDiscoveryThread");
            scanner = new BroadcastDiscovery(sourcePort, reusePort, destinationPort, base64Message, base64ResponseMatch, sendIntervalMillis, timeoutMillis, new GarnoLixCallback<Collection<BroadcastDiscovery.Reply>>() {
                @Override
                public void onResponse(Collection<BroadcastDiscovery.Reply> response) {
                    for (BroadcastDiscovery.Reply device : response) {
                        // The port is sent as text, so 1900 becomes "1900".
                        getController().reportBroadcastResult(device.ip, device.port + "", device.payload);
                        devicesByAddress.put(device.ip, device);
                    }

                    finish(true);
                }
            });
        }

        @Override
        protected void performWork() {

            // The scanner was built in the constructor and is only started here. The task finishes
            // when the scanner responds.
            scanner.start();
        }
    }
}
