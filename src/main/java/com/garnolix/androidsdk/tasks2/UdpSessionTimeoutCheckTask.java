package com.garnolix.androidsdk.tasks2;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.helpers.UdpSessionChecker;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UdpSessionTimeoutCheckTask extends ReportingTask {
    private final ScanConfig dataStore;

    private UdpSessionChecker sessionChecker;
    private int unusedCounter = 0;
    private int failureCount = 0;
    private boolean finished = false;

    private static int shortStepSeconds = 1;
    private static int shortRangeLimit = 60;
    private static int longStepSeconds = 10;
    private static int maxTimeoutSeconds = 180;
    private static int maxFailures = 20;


    public UdpSessionTimeoutCheckTask(Context context, ResponseRecorder taskListener, ScanConfig dataStore) {
        super(context, taskListener, "UDPSessionTimeoutCheckTask");
        this.dataStore = dataStore;
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        if (sessionChecker != null) {
            sessionChecker.cancel();
        }
    }

    @Override
    protected void onExecute() {
        startChecks();
    }

    protected void startChecks() {
        if (!isFinished()) {
            final ArrayList<Integer> steps = new ArrayList<Integer>();
            for (int seconds = 0; seconds <= maxTimeoutSeconds; seconds++) {
                // Also test the timeout at the 0 second mark
                if (seconds < shortRangeLimit) {
                    if (seconds % shortStepSeconds == 0) {
                        steps.add(seconds);
                    }
                } else if (seconds % longStepSeconds == 0) {
                    steps.add(seconds);
                }
            }

            // Take a remote port ID and host
            getController().getUdpHostAndPortForSessionTest(new GarnoLixCallback<List<Object>>() {
                @Override
                public void onResponse(List<Object> sessionIdAndTarget) {
                    if (sessionIdAndTarget.size() <= 2 || sessionIdAndTarget.get(0) != null) {
                        final Timer retryTimer = new Timer();
                        retryTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                retryTimer.cancel();
                                startChecks();
                            }
                        }, 5000);

                    } else {
                        String host = (String) sessionIdAndTarget.get(1);
                        final int port = (Integer) sessionIdAndTarget.get(2);

                        sessionChecker = new UdpSessionChecker(host, port, steps, new UdpSessionChecker.Listener() {
                            @Override
                            public void onResult(int seconds, boolean connectionSuccess) {
                                getController().reportUdpSessionTimeoutCheckResult(port, seconds, connectionSuccess, maxTimeoutSeconds);
                                if (!connectionSuccess) {
                                    failureCount++;
                                    if (failureCount == maxFailures) {
                                        if (!finished) {
                                            finished = true;
                                            if (sessionChecker != null) {
                                                sessionChecker.cancel();
                                            }
                                            getController().reportUdpSessionTimeoutCheckComplete();
                                            finish(true);
                                        }
                                    }
                                } else {
                                    failureCount = 0;
                                }
                            }

                            @Override
                            public void onComplete() {

                                // Remove the session back on the host
                                synchronized (UdpSessionTimeoutCheckTask.this) {
                                    if (!finished) {
                                        finished = true;
                                        getController().reportUdpSessionTimeoutCheckComplete();
                                        finish(true);
                                    }
                                }
                            }
                        });
                    }

                }
            });
        }
    }

}
