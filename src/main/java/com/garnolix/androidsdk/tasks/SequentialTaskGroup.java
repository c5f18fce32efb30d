package com.garnolix.androidsdk.tasks;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.LinkedList;
import java.util.Queue;

public class SequentialTaskGroup extends TaskGroup {

    /**
     * This is a FIFO queue, so children run one at a time in the order they were added.
     */
    private Queue<Task> queue;
    private boolean started=false;

    public SequentialTaskGroup(Context context, String name) {
        super(context, name);
        queue = new LinkedList<Task>();
    }

    /**
     * Each success starts the next child. The first failure finishes the group false and the rest
     * never run. An empty queue finishes true.
     */
    private synchronized void onChildFinished(boolean result) {
        if (result) {
            if (queue.size() > 0) {
                queue.remove().run();
            } else {
                finish(true);
            }
        } else {
            finish(false);
        }
    }

    @Override
    public void addTask(Task newTask) {
        if (started) {
            throw new RuntimeException("Already started");
        } else {
            queue.add(newTask);
            newTask.addCallback(new GarnoLixCallback<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    onChildFinished(result);
                }
            });
        }
    }

    @Override
    protected void performWork() {
        if (started) {
            throw new RuntimeException("Already started");
        }
        started = true;
        // Seeding the chain with a success starts the first queued child.
        onChildFinished(true);
    }
}
