/*
 * Turns a JSON object keyed by service name into ServiceEntry records, and pools each service's
 * SSDP and NSD search targets into two shared sets along the way. The finder methods then pick
 * entries out of the services map, either by running each entry's regex filter against a
 * discovered device string or by the httpDiscoverable flag. load must run before any finder can
 * return results. It only adds, so a second call merges: entries whose names repeat are replaced,
 * while the target sets keep the union.
 */
package com.garnolix.androidsdk.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceConfig {

    /**
     * Holds one service's settings; each field keeps its default (empty lists and header map, null
     * strings, false, port "80") when its key is absent from the JSON.
     */
    public class ServiceEntry {
        public ArrayList<String> ssdpSearchTargets = new ArrayList<>();
        public ArrayList<String> nsdSearchTargets = new ArrayList<>();
        public String ssdpSearchFilter;
        public String nsdSearchFilter;
        public String path;
        public boolean httpDiscoverable;
        public String prefix;
        public String port = "80";
        public Map<String, String> headers = new HashMap<>();
        public String body;
        public boolean retryAfter60Seconds;

        /**
         * Reads keys in a fixed order and stops at the first JSONException, so a bad value such as
         * a non-array "ssdpSearchTargets" leaves that field and all later ones at their defaults,
         * while the partly filled entry is still stored by load.
         */
        ServiceEntry(JSONObject json) {
            try {
                if (json.has("ssdpSearchTargets")) {
                    JSONArray jsonArray = json.getJSONArray("ssdpSearchTargets");
                    for (int i=0; i<jsonArray.length(); i++) {
                        ssdpSearchTargets.add(jsonArray.getString(i));
                    }
                }
                if (json.has("ssdpSearchFilter")) {
                    ssdpSearchFilter = json.getString("ssdpSearchFilter");
                }
                if (json.has("nsdSearchTargets")) {
                    JSONArray jsonArray = json.getJSONArray("nsdSearchTargets");
                    for (int i=0; i<jsonArray.length(); i++) {
                        nsdSearchTargets.add(jsonArray.getString(i));
                    }
                }
                if (json.has("nsdSearchFilter")) {
                    nsdSearchFilter = json.getString("nsdSearchFilter");
                }
                if (json.has("path")) {
                    path = json.getString("path");
                }
                if (json.has("httpDiscoverable")) {
                    httpDiscoverable = json.getBoolean("httpDiscoverable");
                }
                if (json.has("prefix")) {
                    prefix = json.getString("prefix");
                }
                if (json.has("port")) {
                    port = json.getString("port");
                }
                if (json.has("headers")) {
                    JSONObject headersJson = json.getJSONObject("headers");
                    Iterator<String> keysIterator = headersJson.keys();
                    while (keysIterator.hasNext()) {
                        String headerName = keysIterator.next();
                        headers.put(headerName, headersJson.getString(headerName));
                    }
                }
                if (json.has("body")) {
                    body = json.getString("body");
                }
                if (json.has("retryAfter60Seconds")) {
                    retryAfter60Seconds = json.getBoolean("retryAfter60Seconds");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Union of the SSDP targets of all loaded services; a target listed by several services is
     * held once.
     */
    Set<String> ssdpSearchTargets = new HashSet<>();

    Set<String> nsdSearchTargets = new HashSet<>();

    /**
     * Keyed by the JSON service name; a later load with the same name replaces the earlier entry.
     */
    Map<String, ServiceEntry> services = new HashMap<>();


    /**
     * Compiles each entry's ssdpSearchFilter on every call and uses find(), so the regex may match
     * anywhere in headers and case is ignored: filter "mediaserver" matches "SERVER: Linux
     * MediaServer/1.0". Null headers or entries without a filter give no match, and an invalid
     * filter makes Pattern.compile throw PatternSyntaxException out of this method.
     */
    public Map<String, ServiceEntry> findBySsdpFilter(String headers) {
        Map<String, ServiceEntry> matchedServices = new HashMap<>();
        if (headers != null) {
            for (String serviceName :
                    services.keySet()) {
                ServiceEntry entry = services.get(serviceName);
                if (entry.ssdpSearchFilter != null) {
                    Pattern filterRegEx = Pattern.compile(entry.ssdpSearchFilter, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                    if (filterRegEx.matcher(headers).find()) {
                        matchedServices.put(serviceName, entry);
                    }
                }
            }
        }
        return matchedServices;
    }

    /**
     * Returns the field itself, so changes made by the caller alter the set that later loads add
     * to.
     */
    public Set<String> getSsdpSearchTargets() {
        return ssdpSearchTargets;
    }

    /**
     * Each key is handled in its own try, so one malformed service is logged and skipped while the
     * rest still load.
     */
    public void load(JSONObject json) {
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            try {
                String serviceName = iterator.next();
                JSONObject jsonEntry = json.getJSONObject(serviceName);
                // Targets go into the shared set here and again into the entry's own list in the
                // ServiceEntry constructor. If an array element fails, targets added before it
                // stay in the set even though the service is skipped.
                if (jsonEntry.has("ssdpSearchTargets")) {
                    JSONArray jsonTargets = jsonEntry.getJSONArray("ssdpSearchTargets");
                    for (int i=0; i<jsonTargets.length(); i++) {
                        ssdpSearchTargets.add(jsonTargets.getString(i));
                    }
                }
                if (jsonEntry.has("nsdSearchTargets")) {
                    JSONArray jsonTargets = jsonEntry.getJSONArray("nsdSearchTargets");
                    for (int i=0; i<jsonTargets.length(); i++) {
                        nsdSearchTargets.add(jsonTargets.getString(i));
                    }
                }
                ServiceEntry entry = new ServiceEntry(jsonEntry);
                services.put(serviceName, entry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same matching as findBySsdpFilter, but against nsdSearchFilter and a service string; null
     * input gives an empty map.
     */
    public Map<String, ServiceEntry> findByNsdFilter(String serviceString) {
        Map<String, ServiceEntry> matchedServices = new HashMap<>();
        if (serviceString != null) {
            for (String serviceName :
                    services.keySet()) {
                ServiceEntry entry = services.get(serviceName);
                if (entry.nsdSearchFilter != null) {
                    Pattern filterRegEx = Pattern.compile(entry.nsdSearchFilter, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                    if (filterRegEx.matcher(serviceString).find()) {
                        matchedServices.put(serviceName, entry);
                    }
                }
            }
        }
        return matchedServices;

    }

    public Set<String> getNsdSearchTargets() {
        return nsdSearchTargets;
    }

    /**
     * Selects by the httpDiscoverable flag alone, with no input string, and builds a fresh map on
     * each call.
     */
    public Map<String, ServiceEntry> getHttpDiscoverableServices() {
        Map<String, ServiceEntry> matchedServices = new HashMap<>();
        for (String serviceName :
                services.keySet()) {
            ServiceEntry entry = services.get(serviceName);
            if (entry.httpDiscoverable) {
                matchedServices.put(serviceName, entry);
            }
        }
        return matchedServices;

    }
}
