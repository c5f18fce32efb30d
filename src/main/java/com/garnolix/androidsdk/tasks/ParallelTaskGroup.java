package com.garnolix.androidsdk.tasks;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.HashSet;
import java.util.Set;

public class ParallelTaskGroup extends TaskGroup {

    /**
     * This is a HashSet, so children start in no fixed order, and adding one task twice keeps one
     * entry.
     */
    private Set<Task> tasks;
    private boolean started=false;
    private boolean failed=false;
    private int pendingCount = 0;

    public ParallelTaskGroup(Context context, String name) {
        super(context, name);
        tasks = new HashSet<Task>();
    }

    /**
     * Example with 3 children: the seed call moves -1 to 0, then 1, 2, 3, and finish fires at 3.
     * Any false result makes the group finish false.
     */
    private synchronized void onChildFinished(boolean result) {
        pendingCount++;
        if (!result) {
            failed = true;
        }
        if (pendingCount == tasks.size()) {
            finish(failed ? false : result);
        }
    }

    @Override
    public void addTask(Task newTask) {
        // Tasks must be added before run(), because the finish count is taken from tasks.size().
        if (started) {
            throw new RuntimeException("Already started");
        } else {
            tasks.add(newTask);
            newTask.addCallback(new GarnoLixCallback<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    onChildFinished(result);
                }
            });
        }
    }

    @Override
    protected synchronized void performWork() {
        if (started) {
            throw new RuntimeException("Already started");
        }
        started = true;
        // counts up to zero here, so an empty group finishes immediately
        pendingCount = -1;
        onChildFinished(true);
        for (Task task : tasks) {
            task.run();
        }
    }
}
