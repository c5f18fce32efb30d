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
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Finds devices that serve a web page: a GET of prefix + address + path (from the ScanConfig,
 * "http://" and "/" by default) to each address. The addresses are the given set, normally the
 * ARP results, or, when it is null, every host address 1-254 of the subnet's /24. A device counts
 * when its page matches the configured regex anywhere (case-insensitive), or, with no regex, when
 * it answers at all. The list is delivered once every request has settled.
 */
public class HttpDeviceDiscovery {

    public class DiscoveredDevice {
        public final String address;

        DiscoveredDevice(String address) {
            this.address = address;
        }
    }

    private final RequestQueue requestQueue;
    private final ScanConfig config;
    private final String subnet;
    private final Set<String> addresses;
    private final Handler handler;
    private GarnoLixCallback<List<DiscoveredDevice>> callback;
    private final List<DiscoveredDevice> devices = new ArrayList<>();
    private int inFlight = 0;

    public HttpDeviceDiscovery(Context context, ScanConfig config, String subnet, Set<String> addresses, GarnoLixCallback<List<DiscoveredDevice>> callback) {
        this.requestQueue = Volley.newRequestQueue(context);
        this.config = config;
        this.subnet = subnet;
        this.addresses = addresses;
        this.callback = callback;
        this.handler = GarnoLixCallback.getHandler();
    }

    public synchronized void start() {
        List<String> targets = new ArrayList<>();
        if (addresses != null) {
            targets.addAll(addresses);
        } else if (subnet != null && subnet.lastIndexOf('.') > 0) {
            String prefix = subnet.substring(0, subnet.lastIndexOf('.'));
            for (int i = 1; i <= 254; i++) {
                targets.add(prefix + "." + i);
            }
        }

        String regex = config.getHttpDeviceDiscoveryRegex();
        final Pattern pattern = regex != null ? Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE) : null;
        int timeoutMs = (int) config.getHttpDeviceDiscoveryTimeoutMillis();

        for (final String address : targets) {
            String url = config.getHttpDeviceDiscoveryPrefix() + address + config.getHttpDeviceDiscoveryPath();
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    settle(address, pattern == null || pattern.matcher(response).find());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An error status is still an answer, but its page is not matched.
                    settle(address, pattern == null && error.networkResponse != null);
                }
            });
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1));
            inFlight++;
            requestQueue.add(request);
        }

        if (inFlight == 0) {
            deliverResults();
        }
    }

    private synchronized void settle(String address, boolean found) {
        if (found) {
            Logger.debug("HTTPDeviceDiscovery", "found", address);
            devices.add(new DiscoveredDevice(address));
        }
        inFlight--;
        if (inFlight == 0) {
            deliverResults();
        }
    }

    private synchronized void deliverResults() {
        if (callback != null) {
            callback.postResponse(handler, devices);
            callback = null;
            requestQueue.stop();
        }
    }
}
