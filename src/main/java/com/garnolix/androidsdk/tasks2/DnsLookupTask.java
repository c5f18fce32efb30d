package com.garnolix.androidsdk.tasks2;

import android.content.Context;

import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.tasks.ReportingTask;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.TextParseException;

public class DnsLookupTask extends ReportingTask {

    private final ScanConfig config;

    public DnsLookupTask(Context context, ResponseRecorder controller, ScanConfig config) {
        super(context, controller, "DNSLookupTask");
        this.config = config;
    }

    @Override
    protected void onExecute() {

        if (!isFinished()) {

            // With no hostname configured, the task finishes true without recording anything.
            if (config.getHostname() == null) {
                finish(true);
            } else {
                // Running on its own thread lets onExecute return without waiting on the lookup.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success=false;
                        StringBuilder sb = new StringBuilder();
                        sb.append(config.getHostname());
                        // The text starts with a header such as "example.com\tIN\tA\n", followed
                        // by one line per record.
                        sb.append("\tIN\tA\n");
                        try {
                            Lookup lookup = new Lookup(config.getHostname(), 1); //a record
                            Record[] records = lookup.run();
                            // An empty result still counts as success and is recorded as "No
                            // records found".
                            if (records == null || (records.length == 0)) {
                                sb.append("No records found");
                                success=true;
                            } else {
                                for (int i = 0; i < records.length; i++) {
                                    sb.append(((ARecord) records[i]).toString());
                                    sb.append("\n");
                                }
                                success=true;
                            }
                            getController().reportDnsResult(sb.toString());
                        } catch (TextParseException e) {
                            // On TextParseException nothing is recorded and success stays false, so the task
                            // finishes false.
                            e.printStackTrace();
                        }

                        // This is reached after both the normal path and the TextParseException path.
                        finish(success);
                    }
                }).start();
            }
        }
    }
}
