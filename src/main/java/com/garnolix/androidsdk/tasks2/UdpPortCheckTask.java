package com.garnolix.androidsdk.tasks2;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.helpers.UdpHandshake;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UdpPortCheckTask extends ReportingTask {
	private final ResponseRecorder taskListener;
    private final ScanConfig dataStore;
    private ArrayList<Integer> pendingPorts = new ArrayList<Integer>();
    private boolean retryDisabled = false;


    public UdpPortCheckTask(Context context, ResponseRecorder taskListener, ScanConfig dataStore) {
        super(context, taskListener, "UDPPortCheckTask");
        this.taskListener = taskListener;
        this.dataStore = dataStore;
    }


    public class UdpPortResult {
        int port;
        boolean canCommunicate;

        UdpPortResult(int port, boolean canCommunicate) {
            this.port = port;
            this.canCommunicate = canCommunicate;
        }
        
        public JSONObject toJson() {
            JSONObject obj = new JSONObject();
            try {
				obj.put("port", port);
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
            if (dataStore.getUdpPortsToCheck().size() == 0) {
                finish(true);
            } else {
                pendingPorts.addAll(dataStore.getUdpPortsToCheck());

                // Only retry for a limited amount of time to ensure termination
                final Timer limitTimer = new Timer();
                limitTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        limitTimer.cancel();
                        retryDisabled = true;
                    }
                }, dataStore.getUdpPortCheckTaskMaxTimeMillis());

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
                Logger.info("UDPPortCheckTask", "Requesting to open: " + port);
                this.getController().openUdpPortForTest(port, new GarnoLixCallback<List<Object>>() {
                    @Override
                    public void onResponse(List<Object> response) {
                        if (response.size() <= 1 || response.get(0) != null) {
                            if (!retryDisabled) {
                                Logger.info("UDPPortCheckTask", "Failed to open port: " + port + " retrying it");
                                pendingPorts.add(port);
                            }
                            else {
                            	Logger.info("UDPPortCheckTask", "Failed to open port: " + port + " NOT GOING TO retry it");
	                        }
	                        openNextPort();
                        } else {
                        	
                            // Check to see if we can communicate over UDP
                            String ip = (String)response.get(1);

                            // The port was opened at the given IP, now test it
                            Logger.info("UDPPortCheckTask", "Successfully opened port: " + port + " testing now");

                            new UdpHandshake(ip, port, 0, new UdpHandshake.HandshakeListener() {
                                @Override
                                public void onResult(boolean canCommunicate) {
                                    getController().reportUdpPortCheckResult(new UdpPortResult(port, canCommunicate));
                                    if (!canCommunicate && !retryDisabled) {
                                        Logger.info("UDPPortCheckTask", "Failed to communicate to port: " + port + " retrying");
                                        pendingPorts.add(port);
                                    } else {
                                        Logger.info("UDPPortCheckTask", "Success on port: " + port);
                                    }
                                    openNextPort();
                                }
                            });
                        }
                    }
                });

            }
        }
    }
}
