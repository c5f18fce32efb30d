package com.garnolix.androidsdk.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Keep;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.youview.tinydnssd.DiscoverResolver;
import com.youview.tinydnssd.MDNSDiscover;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs discovery for each service type for a fixed time and posts the collected services through
 * the callback's handler.
 */
public class NsdWrapper {
    @Keep
    public NsdWrapper(Context context, Set<String> serviceTypes, GarnoLixCallback<Set<ServiceInfo>> callback) {
        // discoverers stays null below JELLY_BEAN, and scan adds to it unconditionally, so scan
        // needs API level 16 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.discoverers = new HashSet<>();
        } else {
            discoverers = null;
        }

        this.serviceTypes = serviceTypes;
        this.callback = callback;
        this.handler = GarnoLixCallback.getHandler();
        this.context = context;
    }

    private Context context;
    private final Handler handler;
    private final Set<DiscoverResolver> discoverers;

    private final Set<ServiceInfo> discovered = new HashSet<ServiceInfo>();

    private final Set<String> serviceTypes;
    private final GarnoLixCallback<Set<ServiceInfo>> callback;
    private boolean scanning = false;

    public class ServiceInfo {
        public final String ip, hostname, serviceName, serviceType;
        public final Map<String, String> txt;
        public final String displayName;

        public ServiceInfo(String ip, String hostname, String serviceName, String serviceType, Map<String, String> txt) {
            this.ip = ip;
            this.serviceName = serviceName;
            this.hostname = hostname;
            this.serviceType = serviceType;
            this.txt = txt;

            // The display name is the TXT "fn" value when it is present and non-empty, otherwise
            // the service name. txt must not be null.
            if (txt.containsKey("fn") && txt.get("fn").length() > 0) {
                this.displayName = txt.get("fn");
            } else {
                this.displayName = serviceName;
            }
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("ip", ip);
                json.put("hostname", hostname);
                json.put("serviceName", serviceName);
                json.put("serviceType", serviceType);

                JSONObject txtObj = new JSONObject();
                for (String key : txt.keySet()) {
                    txtObj.put(key, txt.get(key));
                }

                json.put("txt", txtObj);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }

        /**
         * Equality is by ip plus serviceType. Because HashSet.add keeps the existing element, the
         * first record for a host and type wins, and later changed names or TXT values are
         * dropped.
         */
        @Override
        public boolean equals(Object to) {
            if (to == null || !(to instanceof ServiceInfo)) {
                return false;
            } else {
                final ServiceInfo toServiceInfo = (ServiceInfo) to;
                return (toServiceInfo.ip + toServiceInfo.serviceType).equals(ip + serviceType);
            }
        }

        @Override
        public int hashCode() {
            return ip.hashCode();
        }
    }

    /**
     * Each discoverer is stopped after timeoutMs. With repeat true, a second pass of the same
     * length follows, about 2 x timeoutMs in total. discovered is never cleared, so the callback
     * also receives services found in earlier passes and earlier scans.
     */
    @SuppressLint("NewApi")
    public void scan(final int timeoutMs, final boolean repeat) {
        for (final String serviceType : serviceTypes) {
            DiscoverResolver discoverer = new DiscoverResolver(context, serviceType, new DiscoverResolver.Listener() {
                @Override
                public void onServicesChanged(Map<String, MDNSDiscover.Result> map) {
                    for (final MDNSDiscover.Result record : map.values()) {
                        discovered.add(new ServiceInfo(
                                record.a.ipaddr, record.a.fqdn, record.srv.fqdn, serviceType, record.txt.dict));
                    }
                }
            });
            discoverers.add(discoverer);
            discoverer.start();
        }
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                for (final DiscoverResolver discoverer : discoverers) {
                    discoverer.stop();
                }
                discoverers.clear();

                if (repeat) {
                    scan(timeoutMs, false);
                } else {
                    callback.postResponse(handler, discovered);
                }
            }
        }, timeoutMs);
    }
}
