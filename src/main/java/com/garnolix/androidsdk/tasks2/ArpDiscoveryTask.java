package com.garnolix.androidsdk.tasks2;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.helpers.ArpDiscoveryHelper;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.util.Map;

public class ArpDiscoveryTask extends ReportingTask {

    /**
     * Results are null until the helper responds, so dependent tasks must run after this one
     * finishes.
     */
    private Map<String, String> results;
    private ScanConfig config;
    private String target;

    public ArpDiscoveryTask(Context context, ResponseRecorder controller, ScanConfig config, String target) {
        super(context, controller, "ARPDiscoveryTask");
        this.target = target;
        this.config = config;
    }

    @Override
    protected void onExecute() {

        // config supplies the ping timeout and the maximum runtime handed to the helper.
        ArpDiscoveryHelper arpDiscoveryHelper = new ArpDiscoveryHelper(target, config.getArpPingTimeoutMillis(), config.getArpMaxRuntimeMillis(), new GarnoLixCallback<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                results = response;
                // Results are recorded before finish, so they are in the controller by the time
                // callbacks run.
                getController().reportArpCache(results);
                finish(true);
            }
        });
        arpDiscoveryHelper.start();
    }

    public Map<String, String> getResults() {
        return results;
    }
}
