package com.garnolix.androidsdk.tasks2;

import android.content.Context;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.analytics.ServiceConfig.ServiceEntry;
import com.garnolix.androidsdk.helpers.HttpDeviceDiscovery;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.helpers.NsdWrapper;
import com.garnolix.androidsdk.helpers.ServiceCache;
import com.garnolix.androidsdk.storage.ClientPreferences;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StatusObjectFetchTask extends ReportingTask {

    private final Context context;
    private final ResponseRecorder taskListener;
    private final ScanConfig dataStore;
    private final Map<String, String> customParams;
    private final ClientPreferences sourceList;
    private final SsdpQueryTask endpoints;
    private final NsdTask nsdServices;
    private final HttpDeviceDiscoveryTask hostList;
    private final RequestQueue requestQueue;

    private final ArrayList<String> pendingUrls = new ArrayList<String>();
    private final ArrayList<String> pendingRetryUrls = new ArrayList<String>();

    private final Map<String,Set<String>> urlToKeys = new HashMap<String,Set<String>>();
    private final Map<String,Map<String,String>> urlHeaders = new HashMap<String,Map<String,String>>();
    private final Map<String,String> urlBodies = new HashMap<String, String>();

    public StatusObjectFetchTask(Context context, ResponseRecorder taskListener, ScanConfig dataStore, ClientPreferences sourceList, SsdpQueryTask endpoints, NsdTask nsdServices, HttpDeviceDiscoveryTask hostList, Map<String, String> customParams) {
        super(context, taskListener, "StatusObjectFetchTask");
        this.context = context;
        this.taskListener = taskListener;
        this.dataStore = dataStore;
        this.customParams = customParams;
        this.sourceList = sourceList;
        this.endpoints = endpoints;
        this.nsdServices = nsdServices;
        this.hostList = hostList;
        this.requestQueue = Volley.newRequestQueue(this.context);
    }

    Map<String, Map<String, ServiceEntry>> hostResults = new HashMap<String, Map<String, ServiceEntry>>();

    @Override
    protected void onExecute() {
    	Logger.info("StatusObjectFetchTask", "onConnected");

        // Attach any custom parameters
        if (customParams != null) {
            for (String key : customParams.keySet()) {
                getController().reportStatusObject("custom", key, customParams.get(key));
            }
        }

        // Collect the status object targets matching the SSDP results
        if (endpoints != null) {
            for (ServiceCache.ServiceEntry ssdpResult : endpoints.getResults()) {
                Map<String, ServiceEntry> services = dataStore.getStatusObjectTargets().findBySsdpFilter(ssdpResult.query);
                if (services.size() > 0) {
                    // Try to parse the URL to get the IP
                    try {
                        URL url = new URL(ssdpResult.location);
                        Map<String, ServiceEntry> hostInfo = hostResults.get(url.getHost());
                        if (hostInfo == null) {
                            hostInfo = new HashMap<String, ServiceEntry>();
                            hostResults.put(url.getHost(), hostInfo);
                        }
                        hostInfo.putAll(services);
                    } catch (MalformedURLException e) {
                        // Absorb
                        e.printStackTrace();
                    }
                }
            }
        }

        // Collect the status object targets matching the NSD services
        if (nsdServices != null) {
            nsdServices.getDiscoveredServices();
            for (NsdWrapper.ServiceInfo serviceInfo : nsdServices.getDiscoveredServices()) {
                Map<String, ServiceEntry> services = dataStore.getStatusObjectTargets().findByNsdFilter(serviceInfo.serviceName);
                if (services.size() > 0) {
                    Map<String, ServiceEntry> hostInfo = hostResults.get(serviceInfo.ip);
                    if (hostInfo == null) {
                        hostInfo = new HashMap<String, ServiceEntry>();
                        hostResults.put(serviceInfo.ip, hostInfo);
                    }
                    hostInfo.putAll(services);
                }
            }
        }

        // Collect the HTTP discoverable targets for every discovered device
        if (hostList != null) {
            List<HttpDeviceDiscovery.DiscoveredDevice> devices = hostList.getDevices();
            Map<String, ServiceEntry> services = dataStore.getStatusObjectTargets().getHttpDiscoverableServices();
            if (services.size() > 0) {
                for (HttpDeviceDiscovery.DiscoveredDevice dev : devices) {
                    Map<String, ServiceEntry> hostInfo = hostResults.get(dev.address);
                    if (hostInfo == null) {
                        hostInfo = new HashMap<String, ServiceEntry>();
                        hostResults.put(dev.address, hostInfo);
                    }
                    hostInfo.putAll(services);
                }
            }
        }

        Set<String> urls = new HashSet<String>();
        Set<String> retryUrls = new HashSet<String>();

        for (String ip : hostResults.keySet()) {
            Map<String, ServiceEntry> services = hostResults.get(ip);
            for (String id : services.keySet()) {
                ServiceEntry service = services.get(id);
                String url = String.format("%s%s:%s%s",
                        service.prefix != null ? service.prefix : "http://",
                        ip,
                        (service.port == null || service.port.equalsIgnoreCase("")) ? "80" : service.port,
                        (service.path != null ? service.path : ""));
                urls.add(url);
                if (dataStore.isStatusObjectFetchTaskRetryEnabled() && service.retryAfter60Seconds) {
                    retryUrls.add(url);
                }

                Set<String> keys = urlToKeys.get(url);
                if (keys == null) {
                    keys = new HashSet<String>();
                    urlToKeys.put(url, keys);
                }

                // Add the headers
                Map<String, String> newHeaders = new HashMap<String, String>();
                newHeaders.putAll(service.headers);
                urlHeaders.put(url, newHeaders);

                if (service.body != null) {
                    urlBodies.put(url, service.body);
                }

                keys.add(id);
            }
        }

        pendingUrls.addAll(urls);
        pendingRetryUrls.addAll(retryUrls);

        fetchNext();
    }

    void fetchNext() {

        // If the list is empty, then check to see if we need to do retries
        if (pendingUrls.size() == 0) {
            if (pendingRetryUrls.size() > 0) {
                pendingUrls.addAll(pendingRetryUrls);
                pendingRetryUrls.clear();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchNext();
                    }
                }, 60000L);

            } else {
                requestQueue.stop();
                finish(true);
            }

        } else {

            final String url = pendingUrls.get(0);
            pendingUrls.remove(0);

            // Add the headers
            Map<String, String> allHeaders = new HashMap<String, String>();

            allHeaders.putAll(urlHeaders.get(url));

            // Add the body; a request with a body is sent as POST, otherwise as GET
            final String body = urlBodies.get(url);
            int bodyLengthOptionType = 0;
            if (body != null) {
                allHeaders.put("Content-Length", new Integer(body.length()).toString());
                bodyLengthOptionType = 1;
            }

            StringRequest stringRequest = new StringRequest(bodyLengthOptionType, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                	Logger.info("StatusObjectFetchTask", "Hit for: " + url);
                	synchronized(StatusObjectFetchTask.this) {
	                    // Record the response for every key of this URL
	                    Logger.verbose("StatusObjectFetchTask", "response", response);
	                    for (String id : urlToKeys.get(url)) {
	                        getController().reportStatusObject(id, url, response);
	                    }
	                    fetchNext();
                	}
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                	Logger.info("StatusObjectFetchTask", "Error for: " + url);
                	// Just don't record anything
                	synchronized(StatusObjectFetchTask.this) {
	                    fetchNext();
                	}
                }
                
                
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
                    headers.putAll(allHeaders);
                    return headers;
                }

                @Override
                public byte[] getBody() {
                    byte[] out = null;
                    try {
                        if (body != null) {
                            out = body.getBytes("utf-8");
                        }
                    } catch (UnsupportedEncodingException uee) {
                        // Absorb for now
                    }
                    return out;
                }
            };
            // Use a 10 second timeout without retries for this request
            stringRequest.setRetryPolicy((new DefaultRetryPolicy(10000, 0, 1f)));
            requestQueue.add(stringRequest);
        }

    }
}
