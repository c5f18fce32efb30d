package com.garnolix.androidsdk.tasks2;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.helpers.SocketConnection;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TcpPortCheckTask extends ReportingTask {
    private final ResponseRecorder taskListener;
    private final ScanConfig dataStore;
    private ArrayList<Integer> pendingPorts = new ArrayList<Integer>();
    private boolean retryDisabled = false;


    public TcpPortCheckTask(Context context, ResponseRecorder taskListener, ScanConfig dataStore) {
        super(context, taskListener, "TCPPortCheckTask");
        this.taskListener = taskListener;
        this.dataStore = dataStore;
    }


    public class TcpPortResult {
        int port;
        boolean canOpen;
        boolean canCommunicate;

        TcpPortResult(int port, boolean canOpen, boolean canCommunicate) {
            this.port = port;
            this.canOpen = canOpen;
            this.canCommunicate = canCommunicate;
        }
        
        public JSONObject toJson() {
            JSONObject obj = new JSONObject();
            try {
				obj.put("port", port);
	            obj.put("canOpen", canOpen);
	            obj.put("canCommunicate", canCommunicate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            return obj;
        }
    }


    @Override
    protected void onExecute() {
        if (!isFinished()) {
            if (dataStore.getTcpPortsToCheck().size() == 0) {
                finish(true);
            } else {
                pendingPorts.addAll(dataStore.getTcpPortsToCheck());

                // Only retry for a limited amount of time to ensure termination
                final Timer limitTimer = new Timer();
                limitTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        limitTimer.cancel();
                        retryDisabled = true;
                    }
                }, dataStore.getTcpPortCheckTaskMaxTimeMillis());

                openNextPort();
            }
        }
    }

    protected void openNextPort() {
        if (!isFinished()) {
            if (pendingPorts.size() == 0 || retryDisabled) {
                finish(true);
            } else {
                final int port = pendingPorts.remove(0);
                Logger.info("TCPPortCheckTask", "Requesting to open: " + port);
                getController().openTcpPortForTest(port, new GarnoLixCallback<List<Object>>() {
                    @Override
                    public void onResponse(List<Object> response) {
                        if (response.size() <= 1 || response.get(0) != null) {
                            if (!retryDisabled) {
                                Logger.info("TCPPortCheckTask", "Failed to open port: " + port + " retrying it");
                                pendingPorts.add(port);
                            }
                            else {
                            	Logger.info("TCPPortCheckTask", "Failed to open port: " + port + " NOT GOING TO retry it");
	                        }
	                        final Timer retryTimer = new Timer();
	                        retryTimer.schedule(new TimerTask() {
	                            @Override
	                            public void run() {
	                                retryTimer.cancel();
	                                openNextPort();
	                            }
	                        }, 5000);

                        } else {
                        	
                            // Check to see if we can open a TCP connection
                            String ip = (String)response.get(1);

                            // The port was opened at the given IP, now test it
                            Logger.info("TCPPortCheckTask", "Successfully opened port: " + port + " testing now");

                            new SocketConnection(ip, port, new SocketConnection.ConnectionListener() {
                                @Override
                                public void onResult(boolean canOpen, boolean canCommunicate) {
                                    int nextDelayMillis = 0;
                                    getController().reportTcpPortCheckResult(new TcpPortResult(port, canOpen, canCommunicate));
                                    if (!canCommunicate && !retryDisabled) {
                                        Logger.info("TCPPortCheckTask", "Failed to communicate to port: " + port + " retrying in 5 seconds");
                                        pendingPorts.add(port);
                                        nextDelayMillis = 5000;

                                    } else {
                                        Logger.info("TCPPortCheckTask", "Success on port: " + port);
                                    }
                                    final Timer nextTimer = new Timer();
                                    nextTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            nextTimer.cancel();
                                            openNextPort();
                                        }
                                    }, nextDelayMillis);
                                }
                            });
                        }
                    }
                });

            }
        }
    }
}
