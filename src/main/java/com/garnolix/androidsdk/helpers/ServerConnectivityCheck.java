package com.garnolix.androidsdk.helpers;

import android.content.Context;
import android.os.Handler;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.ScanConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches each configured connectivity URL concurrently, records pass or fail per location, and
 * delivers the list once every request has settled.
 */
public class ServerConnectivityCheck {
    private final RequestQueue requestQueue;
    private final ScanConfig config;
    private GarnoLixCallback<List<ServerCheckResult>> callback;
    private final Handler handler;

    ArrayList<Map<String, String>> pendingUrls;

    private final int rangeStart = 1;
    private final int rangeEnd = 255;
    private int inFlight = 0;
    private List<ServerCheckResult> results;

    public class ServerCheckResult {
        public final String location;
        public final boolean success;

        public ServerCheckResult(String location, boolean success) {
            this.location = location;
            this.success = success;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("location", this.location);
                json.put("success", this.success);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }
    }

    public ServerConnectivityCheck(Context context, ScanConfig config, GarnoLixCallback<List<ServerCheckResult>> callback) {
        this.config = config;
        this.callback = callback;
        this.handler = GarnoLixCallback.getHandler();
        this.requestQueue = Volley.newRequestQueue(context);
        this.inFlight = 0;
        this.results = new ArrayList<>();
    }

    /**
     * Each call queues one request and recurses, so a single call from start queues every URL.
     * Recursion depth equals the URL count; the monitor is reentrant.
     */
    private void requestNext() {
       synchronized(this) {
            if (pendingUrls.size() == 0) return;

            final Map<String, String> nextCheck = pendingUrls.get(0);
            final String url = nextCheck.get("url");
            final String location = nextCheck.get("location");
            pendingUrls.remove(0);

            StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.info("ServerConnectivityCheck", "Hit for: " + url);
                    synchronized (ServerConnectivityCheck.this) {
                        Logger.verbose("ServerConnectivityCheck", "response", response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            final String token = obj.getString("token");
                            final boolean success = obj.getBoolean("success");

                            // A location passes only if "success" is true and "token" equals
                            // "garnolix", ignoring case. A missing key or a non-JSON body counts
                            // as failed.
                            ServerCheckResult result = new ServerCheckResult(location, (success && token.equalsIgnoreCase("garnolix")));
                            results.add(result);
                        } catch (JSONException e) {
                            ServerCheckResult result = new ServerCheckResult(location, false);
                            results.add(result);
                        }

                        // All requests are queued while this lock is held, so no response can
                        // bring inFlight to zero before the last request is added.
                        inFlight -= 1;

                        if (inFlight == 0) {
                            deliverResults();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Any Volley error, not only a timeout, reaches this listener, and the location
                // counts as failed.
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.info("ServerConnectivityCheck", "Timeout on: " + url);
                    synchronized (ServerConnectivityCheck.this) {
                        ServerCheckResult result = new ServerCheckResult(location, false);
                        results.add(result);

                        inFlight -= 1;

                        if (inFlight == 0) {
                            deliverResults();
                        }
                    }
                }
            });

            int timeoutMs = (int) config.getHttpDeviceDiscoveryTimeoutMillis();
            // Per-request timeout comes from config, with no retries.
            req.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1));
            inFlight++;
            requestQueue.add(req);

            requestNext();
        }
    }

    /**
     * The callback is cleared after the first post, so results are delivered at most once,
     * including the empty case from start.
     */
    private void deliverResults() {
        synchronized (this) {
            if (callback != null) {
                callback.postResponse(handler, results);
                callback = null;
                requestQueue.stop();
            }
        }
    }

    public void start() {
        // Copied so the removals in requestNext do not touch the config's list.
        pendingUrls = new ArrayList<>(config.getConnectivityChecks());
        if (pendingUrls.size() == 0) {
            deliverResults();
        } else {
            requestNext();
        }
    }
}
