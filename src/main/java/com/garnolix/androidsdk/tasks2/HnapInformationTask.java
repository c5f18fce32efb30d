package com.garnolix.androidsdk.tasks2;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.helpers.HnapHelper;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.util.List;

public class HnapInformationTask extends ReportingTask {

    private final ScanConfig config;
    private final String name;

    public HnapInformationTask(Context context, ResponseRecorder controller, ScanConfig config, String name) {
        super(context, controller, "HNAPInformationTask");
        this.name = name;
        this.config = config;
    }

    @Override
    protected void onExecute() {

        // name is passed to the helper and used again as the key when recording results.
        HnapHelper hnap = new HnapHelper(getContext(), name, config.getHnapAuthCombos(), config.getHnapMethods(), config.getHnapTimeoutMillis(), config.getHnapHttpTimeoutMillis(), new GarnoLixCallback<List<HnapHelper.HnapResult>>() {
            @Override
            public void onResponse(List<HnapHelper.HnapResult> response) {
                Logger.info("HNAPInformationTask", "Done? " + response);
                // A task stopped before the helper responded is already finished, and its results
                // are not recorded.
                if (!isFinished()) {
                    getController().reportHnapResults(name, response);
                }
                // This runs either way. Task.finish ignores a repeat, though ReportingTask records
                // "done" again.
                finish(true);
            }
        });
        hnap.start();
    }
}
