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
        // Every TraceResult the tracer delivers goes to reportMtrResult, with no check for whether
        // the task has finished. The tracer's last result, marked complete, finishes the task.
        new MtrTracer(settings.getHostname(), settings.getTracerouteTaskMaxHops(), new GarnoLixCallback<MtrTracer.TraceResult>() {
            @Override
            public void onResponse(MtrTracer.TraceResult mtrResult) {
                getController().reportMtrResult(mtrResult);
                if (mtrResult.complete) {
                    finish(true);
                }
            }


        }).start();
    }
}
