package com.garnolix.androidsdk.tasks;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.TaskScheduler;

/**
 * Task which implements the TaskListener and will therefore be automatically unregistered with the scheduler
 * upon completion.
 */
public abstract class ManagedTask extends Task implements TaskScheduler.TaskListener {

    private final TaskScheduler scheduler;

    protected ManagedTask(Context context, TaskScheduler scheduler, String name) {

        super(context, name);
        this.scheduler = scheduler;
    }

    /**
     * Task was stopped
     */
    @Override
    public final void onComplete() {
        // Unregistering first means a stopped task is no longer tracked while its failure handling
        // runs.
        scheduler.removeListener(this);
        onFailure();
    }

    /**
     * Failure case
     */
    protected abstract void onFailure();

    /**
     * Success case
     */
    protected void start() {
        onExecute();
    }

    protected abstract void onExecute();

    @Override
    protected void finish(boolean result) {
        // Callbacks are notified before unregistering. Unregister runs on every call, even when
        // super ignores a repeat.
        super.finish(result);
        scheduler.removeListener(this);
    }

    protected final TaskScheduler getScheduler() {
        return scheduler;
    }

    @Override
    protected final void performWork() {

        // Registering before the connectivity check lets onStop reach the task while the check is
        // pending.
        scheduler.addListener(this);
        scheduler.connect(new GarnoLixCallback<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                if (!result) {
                    scheduler.removeListener(ManagedTask.this);
                    onFailure();
                } else {
                    // start() is skipped when the task already finished, for example when it was
                    // stopped during the connectivity check.
                    if (!isFinished()) {
                        start();
                    }
                }
            }
        });
    }
}
