package com.garnolix.androidsdk.tasks2;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.helpers.ServerConnectivityCheck;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.util.List;

public class ConnectivityCheckTask extends ReportingTask {

    ScanConfig config;
    ServerConnectivityCheck checker;
    Context context;

    public ConnectivityCheckTask(Context context, ResponseRecorder controller, ScanConfig config) {
        super(context, controller, "ConnectivityCheckTask");

        this.config = config;
        this.context = context;
    }

    @Override
    protected synchronized void onExecute() {

        // Nothing runs if the task already finished, for example when it was stopped before start.
        if (!isFinished()) {

            checker = new ServerConnectivityCheck(context, config, new GarnoLixCallback<List<ServerConnectivityCheck.ServerCheckResult>>() {
                @Override
                public void onResponse(List<ServerConnectivityCheck.ServerCheckResult> response) {

                    // response must be non-null, because its size is logged.
                    Logger.debug("ConnectivityTask", "complete: " + response.size());
                    getController().reportConnectivityCheckResult(response);
                    // The task finishes true whatever the individual server checks report. The
                    // results go to the controller.
                    finish(true);
                }
            });
            checker.start();
        }
    }
}
