package com.garnolix.androidsdk.tasks;

import android.content.Context;
import android.os.Handler;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.helpers.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Represents/creates an asynchronous concurrent task.
 *
 */
public abstract class Task {

    private final Context context;
    /**
     * This is a HashSet, so notification order is unspecified and the same callback added twice is
     * notified once.
     */
    private final Set<GarnoLixCallback<Boolean>> callbacks = new HashSet<GarnoLixCallback<Boolean>>();
    private final Handler handler;
    private String name;

    private volatile boolean finished = false;

    protected Task(Context context, String name) {
        this.context = context;
        // The handler is taken once, at construction, and used for every callback post.
        this.handler = GarnoLixCallback.getHandler();
        this.name = name;
    }

    /**
     * Adds a callback to be notified on the result
     */
    public void addCallback(GarnoLixCallback<Boolean> callback) {
        callbacks.add(callback);
    }

    /**
     * Override to implement work to be done.  Call "finish()" upon completion.
     */
    protected abstract void performWork();

    /**
     * Return context
     */
    protected Context getContext() {
        return context;
    }

    /**
     * Return the handler for this task which can be used to notify the caller of done-ness.
     * @return handler to use for callbacks in the performWork block
     */
    protected final Handler getHandler() {
        return handler;
    }

    /**
     * Method to be called when done with the job.
     */
    protected synchronized void finish(boolean result) {

        // Only the first call notifies the callbacks. Later calls are ignored, whatever result
        // they pass.
        if (!finished) {
            Logger.info("Task", "done()", this.getClass().getSimpleName(), name);
            finished = true;
            //notify the callback
            for (GarnoLixCallback<Boolean> callback : callbacks) {
                callback.postResponse(getHandler(), result);
            }
        }
    }

    protected synchronized boolean isFinished() {
        return finished;
    }

    /**
     * There is no guard here, so running twice calls performWork twice unless the subclass checks,
     * as the groups do.
     */
    public final void run() {
        Logger.info("Task", "run()", this.getClass().getSimpleName(), name);
        performWork();
    }
}
