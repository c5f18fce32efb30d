/*
 * Scans the local network over NSD for a merged set of service types, reports every service found,
 * then signals the end of the query and finishes. The types come from the settings, from an
 * optional NsdServiceDiscoveryTask set beforehand, and from the status-object NSD targets. The
 * found services are kept for getDiscoveredServices, which LocalDevicePingBlasterTask reads to
 * choose ping targets.
 */
package com.garnolix.androidsdk.tasks2;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.helpers.NsdWrapper;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.util.LinkedHashSet;
import java.util.Set;

public class NsdTask extends ReportingTask {

    /**
     * Optional; when set before onExecute, the service strings it holds at that moment are added
     * to the scan.
     */
    private NsdServiceDiscoveryTask serviceDiscovery;
    private ScanConfig settings;
    private Set<NsdWrapper.ServiceInfo> discoveredServices;

    /**
     * This task discovers services on the local network via NSD
     */
    public NsdTask(Context context, ResponseRecorder controller, ScanConfig settings) {
        super(context, controller,"NsdTask");
        this.settings = settings;
    }


    public void setServiceDiscovery(NsdServiceDiscoveryTask discovery) {
        serviceDiscovery = discovery;
    }

    @Override
    protected void onExecute() {
        Logger.debug("NsdTask", "onConnected()");

        // A LinkedHashSet keeps the first-insertion order of types and lists a type named by
        // several sources once.
        Set<String> services = new LinkedHashSet<>();
        services.addAll(settings.getNsdServiceTypes());
        if (serviceDiscovery != null) {
            services.addAll(serviceDiscovery.getServices());
        }

        services.addAll(settings.getStatusObjectTargets().getNsdSearchTargets());

        new NsdWrapper(getContext(), services, new GarnoLixCallback<Set<NsdWrapper.ServiceInfo>>() {
            @Override
            public void onResponse(Set<NsdWrapper.ServiceInfo> discoveredServices) {
                Logger.debug("NsdTask", "complete: " + discoveredServices.size());
                NsdTask.this.discoveredServices = discoveredServices;
                for (NsdWrapper.ServiceInfo info : discoveredServices) {
                    getController().reportMdnsQueryResult(info);
                }
                // Sent after all per-service reports, so a listener sees the finished signal last.
                getController().reportMdnsQueryFinished();
                finish(true);
            }
        }).scan(settings.getNsdTaskTimeoutMillis(), settings.isNsdTaskRunTwice());
    }

    /**
     * Null until the scan answers.
     */
    public Set<NsdWrapper.ServiceInfo> getDiscoveredServices() {
        return discoveredServices;
    }
}
