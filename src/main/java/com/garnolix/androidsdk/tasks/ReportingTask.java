package com.garnolix.androidsdk.tasks;

import android.content.Context;

import com.garnolix.androidsdk.analytics.ResponseRecorder;

/**
 * A ManagedTask that automatically reports its status to the ResponseRecorder
 *
 */
public abstract class ReportingTask extends ManagedTask {

    private String taskName;

    protected ReportingTask(Context context, ResponseRecorder controller, String taskName) {
        super(context, controller, taskName);
        this.taskName = taskName;
    }

    @Override
    protected void finish(boolean result) {
        // "done" is recorded on every finish, including failures and repeat calls, before
        // callbacks are notified.
        getController().reportTaskState(taskName, "done");
        super.finish(result);
    }

    /**
     * Should kick off the work to be done.
     */
    @Override
    protected void start() {
        // This is only reached after a passing connectivity check, so a failed check records
        // "done" without "started".
        getController().reportTaskState(taskName, "started");
        super.start();
    }

    protected final ResponseRecorder getController() {
        // The constructor only accepts a ResponseRecorder as scheduler, so this cast always holds.
        return (ResponseRecorder)getScheduler();
    }

    @Override
    protected void onFailure() {
        finish(false);
    }
}
