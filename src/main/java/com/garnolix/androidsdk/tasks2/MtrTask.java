package com.garnolix.androidsdk.tasks2;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.helpers.MtrTracer;
import com.garnolix.androidsdk.tasks.ReportingTask;

public class MtrTask extends ReportingTask {
    private final ScanConfig settings;

    /**
     * This task is a type of traceroute that updates over repeated iterations
     */
    public MtrTask(Context context, ResponseRecorder controller, ScanConfig settings) {
        super(context, controller,"MTRTask");
        this.settings = settings;
    }

    @Override
    protected void onExecute() {
        // onExecute never calls finish. Every TraceResult the tracer delivers goes to recordMtr,
        // with no check for whether the task has finished.
        new MtrTracer(settings.getHostname(), settings.getTracerouteTaskMaxHops(), new GarnoLixCallback<MtrTracer.TraceResult>() {
            @Override
            public void onResponse(MtrTracer.TraceResult mtrResult) {
                getController().recordMtr(mtrResult);
            }


        }).start();
    }
}
