package com.garnolix.androidsdk.tasks2;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.helpers.Traceroute;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.util.Timer;
import java.util.TimerTask;

public class TracerouteTask2 extends ReportingTask {

    private final ScanConfig dataStore;
    private int remainingAttempts;
    
    public TracerouteTask2(Context context, ResponseRecorder taskListener, ScanConfig dataStore) {
        super(context, taskListener, "TracerouteTask");
        this.dataStore = dataStore;
        remainingAttempts = this.dataStore.getTracerouteCount();
    }

    private void sendTraceroute() {
        remainingAttempts--;
        new Traceroute(dataStore.getHostname(), dataStore.getTracerouteTaskMaxHops(), dataStore.getTracerouteTaskTimeoutMillis(), new GarnoLixCallback<String>() {
            @Override
            public void onResponse(String response) {
                if (!isFinished()) {
                    getController().reportTraceroute(response);
                    if (remainingAttempts == 0) {
                        finish(true);
                    } else {
			    		final Timer retryTimer = new Timer();
			    		retryTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								retryTimer.cancel();
								sendTraceroute();
							}
			    		}, dataStore.getTracerouteRetryDelayMillis());
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onExecute() {
        if (!isFinished()) {
	        if (dataStore.getHostname() == null) {
	            finish(true);
	        } else if (remainingAttempts > 0) {
	            sendTraceroute();
	        } else {
	            finish(true);
	        }
        }
    }
}
