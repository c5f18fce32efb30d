package com.garnolix.androidsdk.tasks2;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.helpers.HostnameResolver;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.util.List;
import java.util.Map;

public class ArpHostnameQueryTask extends ReportingTask {

    private String target;

    private ArpDiscoveryTask arpTask;

    public ArpHostnameQueryTask(Context context, ResponseRecorder controller, String target, ArpDiscoveryTask arpTask) {
        super(context, controller, "ARPHostnameQueryTask");

        this.target = target;
        this.arpTask = arpTask;
    }

    @Override
    protected void onExecute() {

        // arpTask must have finished first: getResults() is null before that, and keySet() would
        // throw NullPointerException.
        HostnameResolver hostnameResolver = new HostnameResolver(arpTask.getResults().keySet(), target, new GarnoLixCallback<Map<String, List<String>>>() {
            @Override
            public void onResponse(Map<String, List<String>> result) {
                getController().reportIpToHostnameResult(result);
                // The task finishes true whatever the resolver returns.
                finish(true);
            }
        });
        hostnameResolver.start();
    }
}
