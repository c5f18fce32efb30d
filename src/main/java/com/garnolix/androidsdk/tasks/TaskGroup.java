package com.garnolix.androidsdk.tasks;

import android.content.Context;

public abstract class TaskGroup extends Task {

    /**
     * A group is itself a Task, so groups can be nested inside other groups.
     */
    protected TaskGroup(Context context, String name) {
        super(context, name);
    }

    /**
     * Add a Task to be performed.  The group is responsible for iterating through them.
     * These callbacks do not require separately adding a callback to this object.
     */
    public abstract void addTask(Task newTask);
}
