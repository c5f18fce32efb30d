package com.garnolix.androidsdk.tasks2;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.helpers.HttpDeviceDiscovery;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpDeviceDiscoveryTask extends ReportingTask {

    private final String subnet;
    private List<HttpDeviceDiscovery.DiscoveredDevice> devices;
    private final ScanConfig config;
    private HttpDeviceDiscovery scanner;
    private final Context context;
    private ArpDiscoveryTask arpTask;

    public HttpDeviceDiscoveryTask(Context context, ResponseRecorder controller, ScanConfig config, String subnet, ArpDiscoveryTask arpTask) {

        super(context, controller, "HTTPDeviceDiscoveryTask");

        this.config = config;
        this.subnet = subnet;
        // The list starts empty, so getDevices() is non-null before the scan responds.
        this.devices = new ArrayList<HttpDeviceDiscovery.DiscoveredDevice>();
        this.context = context;
        this.arpTask = arpTask;
    }

    @Override
    protected void onExecute() {

        if (!isFinished()) {

            // This stays null when there is no ARP task or it has no results yet, and the scanner
            // then gets null instead of an address set.
            Set<String> addressList = null;
            if (arpTask != null) {
                Map<String, String> arpResults = arpTask.getResults();
                if (arpResults != null) {
                    addressList = arpResults.keySet();
                }
            }

            scanner = new HttpDeviceDiscovery(context, config, subnet, addressList, new GarnoLixCallback<List<HttpDeviceDiscovery.DiscoveredDevice>> () {
                @Override
                public void onResponse(List<HttpDeviceDiscovery.DiscoveredDevice> response) {

                    // response must be non-null, because its size is logged.
                    Logger.debug("HTTPDeviceDiscoveryTask", "complete: " + response.size());
                    // Devices are kept on this task rather than recorded; read them through
                    // getDevices().
                    devices = response;

                    // The task finishes true whatever was found, including an empty list.
                    finish(true);
                }
            });
            scanner.start();
        }
    }

    public List<HttpDeviceDiscovery.DiscoveredDevice> getDevices() {
        return devices;
    }
}
