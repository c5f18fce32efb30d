/*
 * Runs one speed test bounded by the configured maximum time, reports each result it returns and
 * finishes. Starting the tester and handling its answer both hold the task lock and check
 * isFinished first, so nothing starts once the task is finished and an answer arriving after that
 * is dropped. A null result list finishes the task without any report.
 */
package com.garnolix.androidsdk.tasks2;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.helpers.SpeedTester;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.util.List;

public class SpeedTestTask extends ReportingTask {
    private ScanConfig settings;


    public SpeedTestTask(Context context, ResponseRecorder controller, ScanConfig settings) {
        super(context, controller,"SpeedTestTask");
        this.settings = settings;
    }

    @Override
    protected synchronized void onExecute() {
        synchronized (this) {
            if (isFinished()) {
                return;
            }

            new SpeedTester(settings.getSpeedTestMaxTimeMillis(), new GarnoLixCallback<List<SpeedTester.SpeedResult>>() {
                @Override
                public void onResponse(List<SpeedTester.SpeedResult> speedResults) {
                    synchronized (SpeedTestTask.this) {
                        if (isFinished()) return;

                        if (speedResults != null) {
                            for (SpeedTester.SpeedResult result : speedResults) {
                                getController().reportSpeedTestResult(result);
                            }
                        }
                        finish(true);
                    }
                }
            }).start();
        }
    }
}
