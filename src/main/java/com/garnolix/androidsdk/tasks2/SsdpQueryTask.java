/*
 * Runs an SSDP discovery over the merged search targets and keeps what it finds for other tasks.
 * The targets from the settings and from the status-object targets go into a HashSet, so a target
 * named by both is queried once. ServiceCache scans and fetches within the two configured time
 * limits and answers; a non-null list is reported with this task's searchType and stored, and the
 * task finishes either way.
 */
package com.garnolix.androidsdk.tasks2;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.helpers.ServiceCache;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SsdpQueryTask extends ReportingTask {
    private final ScanConfig settings;
    private final String searchType;
    /**
     * Null until a non-null answer arrives, and stays null if the answer is null;
     * LocalDevicePingBlasterTask reads it through getResults.
     */
    private List<ServiceCache.ServiceEntry> results;

    /**
     * This task orchestrates a query via SSDP for devices on the local network that are discoverable.
     */
    public SsdpQueryTask(Context context, ResponseRecorder controller, ScanConfig settings, String searchType) {
        super(context, controller,"SSDPQueryTask");
        this.settings = settings;
        this.searchType = searchType;
    }

    @Override
    protected void onExecute() {
        if (isFinished()) return;

        Set<String> searchQueries = new HashSet<>();
        searchQueries.addAll(settings.getSsdpSearchTargets());
        searchQueries.addAll(settings.getStatusObjectTargets().getSsdpSearchTargets());

        new ServiceCache(getContext(), searchQueries,
                settings.getSsdpQueryTaskMaxScanTimeMillis(),
                settings.getSsdpQueryTaskMaxFetchTimeMillis(),
                new GarnoLixCallback<List<ServiceCache.ServiceEntry>>() {
            @Override
            public void onResponse(List<ServiceCache.ServiceEntry> results) {
                // An answer after finish is neither reported nor stored.
                if (isFinished()) return;

                if (results != null) {
                    getController().reportSsdpQueryResults(results, searchType);
                    SsdpQueryTask.this.results = results;
                }
                finish(true);
            }
        }).start();
    }

    public List<ServiceCache.ServiceEntry> getResults() {
        return results;
    }
}
