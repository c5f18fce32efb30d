package com.garnolix.androidsdk.tasks2;

import android.content.Context;

import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DnsQueryTask extends ReportingTask {

    private final ScanConfig config;


    /**
     * One record of a query against the configured server, holding the expected result and the
     * addresses returned.
     */
    public class DnsQueryResult {

        String server;
        String urlToResolve;
        String expectedResult;
        ArrayList<String> actualResults;

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("server", server);
                json.put("urlToResolve", urlToResolve);
                json.put("expectedResult", expectedResult);
                JSONArray arrayJson = new JSONArray();
                // actualResults must be non-null; run() sets it to an empty list before any
                // lookup.
                for(String s : actualResults){
                    arrayJson.put(s);
                }
                json.put("actualResults", arrayJson);
            } catch (JSONException e) {
                // On JSONException the partly filled object is still returned.
                e.printStackTrace();
            }
            return json;
        }
    }

    public DnsQueryTask(Context context, ResponseRecorder controller, ScanConfig config) {
        super(context, controller, "DNSQueryTask");
        this.config = config;
    }

    @Override
    protected void onExecute() {

        if (!isFinished()) {

            // Running on its own thread lets onExecute return without waiting.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Fields are filled from config before the lookup. If an exception
                        // follows, nothing is recorded.
                        DnsQueryResult result = new DnsQueryResult()
                                ;
                        result.server = config.getDnsServer();
                        result.expectedResult = config.getDnsExpectedResult();
                        result.urlToResolve = config.getDnsURLToResolve();
                        result.actualResults = new ArrayList<String>();

                        SimpleResolver res = new SimpleResolver(config.getDnsServer());
                        // getByName throws UnknownHostException when the server name cannot be
                        // resolved, which also skips recording.
                        res.setAddress(InetAddress.getByName(config.getDnsServer()));
                        Lookup lookup = new Lookup(config.getDnsURLToResolve(), 1); //a record
                        lookup.setResolver(res);
                        Record[] records = lookup.run();
                        // With no records, actualResults stays empty and the result is still
                        // recorded.
                        if (records != null && records.length > 0) {
                            for (int i = 0; i < records.length; i++) {
                                String resultAddress = ((ARecord) records[i]).getAddress().getHostAddress();
                                result.actualResults.add(resultAddress);
                            }
                        }
                        getController().reportDnsQueryResult(result);
                    } catch (TextParseException e) {
                        e.printStackTrace();
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                    // The task finishes true even when an exception skipped recording, so a failed
                    // query never fails its group.
                    finish(true);
                }
            }).start();
        }
    }

}
