/*
 * Runs one NSD discovery for a single service type, bounded by the configured timeout, keeps the
 * list of strings it returns and then finishes. NsdTask reads that list through getServices to
 * widen its own scan.
 */
package com.garnolix.androidsdk.tasks2;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.helpers.NsdServiceDiscovery;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.util.ArrayList;
import java.util.List;

public class NsdServiceDiscoveryTask extends ReportingTask {
    /**
     * Starts as an empty list, so a caller reading before discovery answers gets no entries rather
     * than null; the callback replaces it wholesale.
     */
    List<String> services = new ArrayList<>();
    private ScanConfig settings;
    private String serviceType;

    /**
     * This task looks up the NSD services for the given service type
     */
    public NsdServiceDiscoveryTask(Context context, ResponseRecorder controller, String serviceName, ScanConfig settings) {
        super(context, controller,"NsdServiceDiscoveryTask");
        serviceType = serviceName;
        this.settings = settings;
    }

    @Override
    protected void onExecute() {
        Logger.debug("NsdTask", "onConnected()");


        // The type discovered is the one passed to the constructor as serviceName.
        NsdServiceDiscovery d = new NsdServiceDiscovery(serviceType,settings.getNsdDiscoveryTaskTimeoutMillis());
        d.discover(new GarnoLixCallback<List<String>>() {
            @Override
            public void onResponse(List<String> nsdServices) {
                services = nsdServices;
                finish(true);
            }
        });
    }

    public List<String> getServices() {
        return services;
    }
}
