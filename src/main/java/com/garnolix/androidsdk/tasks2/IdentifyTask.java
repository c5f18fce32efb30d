package com.garnolix.androidsdk.tasks2;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.tasks.ReportingTask;

public class IdentifyTask extends ReportingTask {

    private final String identifier;
    private final int requestCode;

    public IdentifyTask(Context context, ResponseRecorder controller, String identifier, int requestCode) {

        super(context, controller, "IdentifyTask");
        this.identifier = identifier;
        this.requestCode = requestCode;
    }

    @Override
    public void onExecute() {

        getController().identify(identifier, requestCode, new GarnoLixCallback<Boolean> () {
            @Override
            public void onResponse(Boolean result) {
                // The controller's result is passed through, so false fails an enclosing group. A
                // null result would throw when unboxed.
                finish(result);
            }
        });
    }
}
