package com.garnolix.androidsdk.tasks2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.helpers.WifiNetworkInfo;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Collects Wi-Fi scan broadcasts for a fixed window, then reports DHCP info, connection info and
 * every network seen.
 */
public class WifiScanTask extends ReportingTask {
    private WifiManager wifiManager;
    /**
     * Keyed by BSSID, so repeated broadcasts replace the earlier entry for the same access point
     * instead of duplicating it.
     */
    private final Map<String, ScanResult> scanResults = new HashMap<String, ScanResult>();
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!action.equals("android.net.wifi.SCAN_RESULTS")) {
                return;
            }

            try {
                for (final ScanResult scanResult : wifiManager.getScanResults()) {
                    scanResults.put(scanResult.BSSID, scanResult);
                }
            } catch (Exception e) {
            }
        }
    };
    private final ScanConfig config;

    public WifiScanTask(Context context, ScanConfig config, ResponseRecorder responseRecorder) {
        super(context, responseRecorder, "WifiInformationTask");
        this.config = config;
    }

    @Override
    protected void onExecute() {
        if (isFinished()) {
            return;
        }

        wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        try {
            getContext().registerReceiver(this.scanReceiver, new IntentFilter("android.net.wifi.SCAN_RESULTS"));
        } catch (Exception e) {

        }

        // When the timeout fires, the receiver is removed and whatever was collected is reported;
        // this may be an empty list. Nothing is reported if the task already finished.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                try {
                    getContext().unregisterReceiver(scanReceiver);
                } catch (Exception e) {

                }

                if (!isFinished()) {
                    WifiNetworkInfo info = new WifiNetworkInfo(wifiManager.getDhcpInfo(), wifiManager.getConnectionInfo(), scanResults.values());
                    getController().reportWifiInformation(info);
                    finish(true);
                }
            }
        }, config.getWifiInformationTaskTimeoutMillis());

        // The scan is requested after its own delay. Results only count if they arrive before the
        // timeout above removes the receiver. A SecurityException is ignored, which leaves only
        // broadcasts from scans started elsewhere.
        final Timer scanTimer = new Timer();
        scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                scanTimer.cancel();
                try {
                    wifiManager.startScan();
                } catch (SecurityException e) {

                }
            }
        }, config.getWifiInformationTaskScanDelayMillis());
    }
}
