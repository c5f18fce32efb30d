/*
 * Holds the tunable settings for a set of network scan tasks: on/off switches, timeouts, counts,
 * target lists and discovery definitions, each starting from a field default. applyConfig reads a
 * JSONObject and overwrites scalar settings only for keys it can read. List and set settings are
 * appended to, so repeated calls accumulate entries rather than replace them. Generic switches are
 * read first and Android-prefixed switches second, and one ping limit is derived at the end from
 * other values. Callers read the result through getters, and the collection getters hand back the
 * live collections themselves.
 */
package com.garnolix.androidsdk.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the constructor and applyConfig write fields; applyQuickScanConfig reaches them through
 * applyConfig. Nothing resets a collection, so an instance given several configs keeps every list
 * entry it has ever received.
 */
public class ScanConfig {

    // Tasks
    private boolean speedTestEnabled = true;
    /**
     * Task switches all start true except the UDP session timeout check and the MTR task.
     * applyConfig sets each from its generic key and then from its prefixed key, so a switch
     * changes only when one of those keys is present.
     */
    private boolean pingBlasterEnabled = true;
    private boolean identifyEnabled = true;

    private boolean dnsEnabled = true;
    private boolean dnsQueryEnabled = true;

    private boolean connectivityCheckEnabled = true;
    private boolean tracerouteEnabled = true;
    private boolean wifiInformationEnabled = true;

    private boolean ssdpEnabled = true;
    private boolean nsdEnabled = true;
    private boolean httpDeviceDiscoveryEnabled = true;
    private boolean arpDiscoveryEnabled = true;
    private boolean arpHostnameQueryEnabled = true;
    private boolean routerHTTPEnabled = true;
    private boolean statusObjectFetchEnabled = true;
    private boolean wanSoapTaskEnabled = true;

    private boolean localDevicePingBlasterEnabled = true;

    private boolean tcpPortCheckEnabled = true;
    private boolean udpPortCheckEnabled = true;
    private boolean udpSessionTimeoutCheckEnabled = false;
    private boolean mtrTaskEnabled = false;

    private boolean networkMapTracerouteEnabled = true;

    private boolean broadcastDiscoveryEnabled = true;

    private boolean hnapInformationTaskEnabled = true;

    /**
     * Nested object taken from the most recent applyConfig call's "quickScanConfig" key. Every
     * call replaces it, so it becomes null when that call's config lacks the key or holds a
     * non-object there.
     */
    private JSONObject quickScanConfig;

    /**
     * Returns the live set, not a copy; it starts empty and only grows, from
     * localDevicePingBlasterTaskSearchStringList.
     */
    public Set<String> getLocalDeviceSearchStrings() {
        return localDeviceSearchStrings;
    }

    public int getSsdpQueryTaskMaxScanTimeMillis() {
        return ssdpQueryTaskMaxScanTimeMillis;
    }

    public int getSsdpQueryTaskMaxFetchTimeMillis() {
        return ssdpQueryTaskMaxFetchTimeMillis;
    }

    /**
     * The three DNS settings are plain strings with built-in defaults; each is replaced only when
     * its own key is present, so a config may override one without the others.
     */
    private String dnsServer = "8.8.8.8";

    private String dnsURLToResolve = "1234.resolver-check.example";

    private String dnsExpectedResult = "1.2.3.4";

    /**
     * Null until a config supplies "hostname"; a later call without that key keeps the earlier
     * value.
     */
    private String hostname;

    /**
     * Each map holds exactly the keys "location" and "url". Entries are appended on every call, so
     * applying the same list twice stores every check twice.
     */
    private ArrayList<Map<String, String>> connectivityChecks = new ArrayList<>();

    /**
     * Seeded by the constructor with seven search targets, and configured targets are added on
     * top. Because this is a set, a target that is already present is stored once.
     */
    private Set<String> ssdpSearchTargets = new HashSet<>();
    private Set<String> localDeviceSearchStrings = new HashSet<>();

    /**
     * Receives the single nsdTaskServiceType value and every nsdTaskServiceTypeList entry, merged
     * without duplicates.
     */
    private Set<String> nsdServiceTypes = new HashSet<>();
    private Set<String> nsdServiceNameFilters = new HashSet<>();
    private Set<String> arpPrefixFilters = new HashSet<>();

    /**
     * Defaults are 100 ms per ARP ping and 10 * 1000 = 10000 ms for the whole ARP run.
     */
    private int arpPingTimeoutMillis = 100;
    private int arpMaxRuntimeMillis = 10 * 1000;

    private int nsdDiscoveryTaskTimeoutMillis = 10 * 1000;
    /**
     * The discovery timeout (10000 ms) is kept separate from the whole-task timeout (20000 ms);
     * each is replaced only by its own key.
     */
    private int nsdTaskTimeoutMillis = 20 * 1000;
    private boolean nsdTaskRunTwice = true;
    /**
     * Defaults are 90 * 1000 = 90000 ms for scanning and, below, 15 * 1000 = 15000 ms for
     * fetching.
     */
    private int ssdpQueryTaskMaxScanTimeMillis = 90 * 1000;

    private int ssdpQueryTaskMaxFetchTimeMillis = 15 * 1000;
    /**
     * A list, so the same hostname can appear twice. applyConfig adds the built-in fallback
     * hostname when a call carries neither hostname key and the list is still empty, and that
     * entry stays if a later call appends a list.
     */
    private List<String> pingBlasterTaskHostnames = new ArrayList<>();

    /**
     * Defaults are 3 * 60 * 1000 = 180000 ms overall, 200 to 500 pings, a 3 s timeout, a 50 ms
     * delay and a progress group of 15. Values are copied from config as given.
     */
    private int pingBlasterTaskMaxMillis = 3 * 60 * 1000;
    private int pingBlasterTaskMinPings = 200;
    private int pingBlasterTaskMaxPings = 500;
    private int pingBlasterTaskTimeoutSeconds = 3;
    private int pingBlasterTaskDelayMillis = 50;
    private int pingBlasterProgressGroup = 15;

    /**
     * This default is what the getter returns before any applyConfig call. Once a config is
     * applied, the field is set from one of the next two: 60000 ms when HTTP device discovery is
     * enabled with a regex, otherwise 120000 ms.
     */
    private int localDevicePingBlasterTaskMaxMillis = 60 * 1000;
    private int localDevicePingBlasterTaskMaxWithHTTPDeviceDiscoveryMillis = 60 * 1000;
    private int localDevicePingBlasterTaskMaxWithoutHTTPDeviceDiscoveryMillis = 120 * 1000;
    private int localDevicePingBlasterTaskMinPings = 50;
    private int localDevicePingBlasterTaskMaxPings = 150;
    private int localDevicePingBlasterTaskTimeoutSeconds = 3;
    private int localDevicePingBlasterTaskDelayMillis = 50;
    /**
     * Defaults are 50 to 150 pings, a 3 s timeout, a 50 ms delay and 6 targets per batch, with the
     * gateway included.
     */
    private int localDevicePingBlasterTaskTargetsPerBatch = 6;
    private boolean localDevicePingBlasterPingGateway = true;

    /**
     * Defaults are 60 * 1000 = 60000 ms overall and a 30 * 1000 = 30000 ms scan delay.
     */
    private int wifiInformationTaskTimeoutMillis = 60 * 1000;
    private int wifiInformationTaskScanDelayMillis = 30 * 1000;

    /**
     * Defaults are 30 hops, a 10000 ms timeout, a 2000 ms retry delay and a count of 5.
     */
    private int tracerouteTaskMaxHops = 30;
    private int tracerouteTaskTimeoutMillis = 10000;
    private int tracerouteRetryDelayMillis = 2000;
    private int tracerouteCount = 5;

    /**
     * URL parts for HTTP device discovery. The regex starts null and in applyConfig falls back to
     * its current value, so it stays null until a config sets it; whether it is null decides the
     * local ping blaster limit. The timeout is a double because it is read with optDouble.
     */
    private String httpDeviceDiscoveryPrefix = "http://";
    private String httpDeviceDiscoveryPath = "/";
    private String httpDeviceDiscoveryRegex = null;
    private double httpDeviceDiscoveryTimeoutMillis = 1000;

    public Set<String> getArpPrefixFilters() {
        return arpPrefixFilters;
    }

    public int getArpPingTimeoutMillis() {
        return arpPingTimeoutMillis;
    }

    public int getArpMaxRuntimeMillis() {
        return arpMaxRuntimeMillis;
    }

    public String getDnsServer() {
        return dnsServer;
    }

    public String getDnsURLToResolve() {
        return dnsURLToResolve;
    }

    public String getDnsExpectedResult() {
        return dnsExpectedResult;
    }

    public Set<Integer> getTcpPortsToCheck() {
        return tcpPortsToCheck;
    }

    public Set<Integer> getUdpPortsToCheck() {
        return udpPortsToCheck;
    }

    /**
     * Empty until the tcpPortsToCheck and udpPortsToCheck arrays arrive; a repeated port number is
     * stored once.
     */
    private Set<Integer> tcpPortsToCheck = new HashSet<>();
    private Set<Integer> udpPortsToCheck = new HashSet<>();

    /**
     * Both port checks default to 4 * 60 * 1000 = 240000 ms.
     */
    private int tcpPortCheckTaskMaxTimeMillis = 4 * 60 * 1000;
    private int udpPortCheckTaskMaxTimeMillis = 4 * 60 * 1000;

    private int speedTestMaxTimeMillis = 45 * 1000;

    /**
     * Defaults are 6 queries with 15 * 1000 = 15000 ms between them.
     */
    private int wanSoapMaxQueries = 6;
    private int wanSoapQueryDelayMillis = 15 * 1000;

    /**
     * One ServiceConfig shared by two keys: applyConfig loads statusObjectTargets into it first
     * and then clientStatusObjectTargets.
     */
    private ServiceConfig statusObjectTargets = new ServiceConfig();
    private boolean statusObjectFetchTaskRetryEnabled = true;

    private boolean pingAllDevicesOnLAN = false;

    /**
     * NetworkMapTraceroute does not override equals or hashCode, so this set compares by identity
     * and two identical JSON entries become two elements.
     */
    private Set<NetworkMapTraceroute> networkMapTraceroutes = new HashSet<>();
    /**
     * Both lists only grow; applyConfig builds their entries from the matching JSON arrays.
     */
    private List<BroadcastDefinition> broadcastDiscoveryDefinitions = new ArrayList<>();
    private List<TcpDeviceIdentification> tcpDeviceIdentificationDefinitions = new ArrayList<>();
    private int tcpDeviceIdentificationTimeoutMillis = 1000;

    /**
     * Filled from the hnapAuthCombos and hnapMethods arrays. The timeouts default to 25 * 1000 =
     * 25000 ms and 4 * 1000 = 4000 ms.
     */
    private List<String> hnapAuthCombos = new ArrayList<>();
    private List<String> hnapMethods = new ArrayList<>();
    private int hnapTimeoutMillis = 25 * 1000;
    private int hnapHttpTimeoutMillis = 4 * 1000;

    /**
     * Non-static inner class, so each instance holds a reference to the ScanConfig that created
     * it. Its constructor is package-private, and applyConfig builds one per networkMapTraceroutes
     * entry. The fields are public and any holder can change them.
     */
    public class NetworkMapTraceroute {
        public String ip;
        public String name;
        public int ttl;

        NetworkMapTraceroute(String ip, String name, int ttl) {
            this.ip = ip;
            this.name = name;
            this.ttl = ttl;
        }
    }

    /**
     * The constructor always overwrites the field initializers, so the defaults that count are the
     * ones applyConfig passes in, where destinationPort falls back to 1234 rather than 0. The
     * message and the response match are kept as Base64 text exactly as read.
     */
    public class BroadcastDefinition {
        public int sourcePort = 0;
        public boolean reusePort = false;
        public int destinationPort = 0;
        public String base64Message = "";
        public String base64ResponseMatch = "";
        public int sendIntervalMillis = 1000;
        public int timeoutMillis = 5000;

        BroadcastDefinition(int sourcePort, boolean reusePort, int destinationPort, String base64Message, String base64ResponseMatch, int sendIntervalMillis, int timeoutMillis) {
            this.sourcePort = sourcePort;
            this.reusePort = reusePort;
            this.destinationPort = destinationPort;
            this.base64Message = base64Message;
            this.base64ResponseMatch = base64ResponseMatch;
            this.sendIntervalMillis = sendIntervalMillis;
            this.timeoutMillis = timeoutMillis;
        }
    }

    /**
     * Port and identifier pair; applyConfig stores one only when the port is above zero and the
     * identifier is non-empty.
     */
    public class TcpDeviceIdentification {
        public int port = 0;
        public String identifier;

        TcpDeviceIdentification(int port, String identifier) {
            this.port = port;
            this.identifier = identifier;
        }
    }

    public ServiceConfig getStatusObjectTargets() {
        return statusObjectTargets;
    }

    public boolean isStatusObjectFetchTaskRetryEnabled() {
        return statusObjectFetchTaskRetryEnabled;
    }

    public int getTcpPortCheckTaskMaxTimeMillis() {
        return tcpPortCheckTaskMaxTimeMillis;
    }

    public int getUdpPortCheckTaskMaxTimeMillis() {
        return udpPortCheckTaskMaxTimeMillis;
    }

    public int getSpeedTestMaxTimeMillis() {
        return speedTestMaxTimeMillis;
    }

    public int getWanSoapMaxQueries() {
        return wanSoapMaxQueries;
    }

    public int getWanSoapQueryDelayMillis() {
        return wanSoapQueryDelayMillis;
    }

    public Set<NetworkMapTraceroute> getNetworkMapTraceroutes() {
        return networkMapTraceroutes;
    }

    public List<BroadcastDefinition> getBroadcastDiscoveryDefinitions() {
        return broadcastDiscoveryDefinitions;
    }

    public List<TcpDeviceIdentification> getTcpDeviceIdentificationDefinitions() {
        return tcpDeviceIdentificationDefinitions;
    }

    public int getTcpDeviceIdentificationTimeoutMillis() {
        return tcpDeviceIdentificationTimeoutMillis;
    }

    /**
     * Seeds the SSDP search targets with six device or service types plus "ssdp:all"; every other
     * setting starts from its field default.
     */
    public ScanConfig() {
        ssdpSearchTargets.add("urn:schemas-upnp-org:device:InternetGatewayDevice:1");
        ssdpSearchTargets.add("urn:schemas-upnp-org:device:InternetGatewayDevice:2");
        ssdpSearchTargets.add("urn:dslforum-org:device:InternetGatewayDevice:1");
        ssdpSearchTargets.add("urn:schemas-wifialliance-org:device:WFADevice:1");
        ssdpSearchTargets.add("urn:schemas-upnp-org:device:WLANAccessPointDevice:1");
        ssdpSearchTargets.add("urn:schemas-upnp-org:service:WANCommonInterfaceConfig:1");
        ssdpSearchTargets.add("ssdp:all");
    }

    public boolean isSpeedTestEnabled() { return speedTestEnabled; }

    public boolean isPingBlasterEnabled() { return pingBlasterEnabled; }

    public boolean isIdentifyEnabled() { return identifyEnabled; }

    public boolean isDnsEnabled() {
        return dnsEnabled;
    }

    public boolean isDnsQueryEnabled() {
        return dnsQueryEnabled;
    }

    public boolean isConnectivityCheckEnabled() {
        return connectivityCheckEnabled;
    }

    public boolean isTracerouteEnabled() {
        return tracerouteEnabled;
    }

    public boolean isWifiInformationEnabled() {
        return wifiInformationEnabled;
    }

    public boolean isSsdpEnabled() {
        return ssdpEnabled;
    }

    public boolean isNsdEnabled() {
        return nsdEnabled;
    }

    public boolean isHttpDeviceDiscoveryEnabled() {
        return httpDeviceDiscoveryEnabled;
    }

    public boolean isArpDiscoveryEnabled() {
        return arpDiscoveryEnabled;
    }

    public boolean isArpHostnameQueryEnabled() {
        return arpHostnameQueryEnabled;
    }

    public boolean isRouterHTTPEnabled() {
        return routerHTTPEnabled;
    }

    public boolean isLocalDevicePingBlasterEnabled() {
        return localDevicePingBlasterEnabled;
    }

    public boolean isStatusObjectFetchEnabled() {
        return statusObjectFetchEnabled;
    }

    public boolean isTcpPortCheckEnabled() {
        return tcpPortCheckEnabled;
    }

    public boolean isUdpPortCheckEnabled() {
        return udpPortCheckEnabled;
    }

    public boolean isUdpSessionTimeoutCheckEnabled() {
        return udpSessionTimeoutCheckEnabled;
    }

    public boolean isMtrTaskEnabled() {
        return mtrTaskEnabled;
    }

    public boolean isNetworkMapTracerouteEnabled() {
        return networkMapTracerouteEnabled;
    }

    public boolean isWanSoapTaskEnabled() {
        return wanSoapTaskEnabled;
    }

    public boolean isBroadcastDiscoveryEnabled() {
        return broadcastDiscoveryEnabled;
    }

    public String getHostname() {
        return hostname;
    }

    public Set<String> getSsdpSearchTargets() {
        return ssdpSearchTargets;
    }

    public ArrayList<Map<String, String>> getConnectivityChecks() {
        return connectivityChecks;
    }

    public Set<String> getNsdServiceTypes() {
        return nsdServiceTypes;
    }

    public Set<String> getNsdServiceNameFilters() {
        return nsdServiceNameFilters;
    }

    public int getNsdDiscoveryTaskTimeoutMillis() {
        return nsdDiscoveryTaskTimeoutMillis;
    }

    public int getNsdTaskTimeoutMillis() {
        return nsdTaskTimeoutMillis;
    }

    public boolean isNsdTaskRunTwice() {
        return nsdTaskRunTwice;
    }

    public List<String> getPingBlasterTaskHostnames() {
        return pingBlasterTaskHostnames;
    }

    public int getPingBlasterTaskMaxMillis() {
        return pingBlasterTaskMaxMillis;
    }

    public int getPingBlasterTaskMinPings() {
        return pingBlasterTaskMinPings;
    }

    public int getPingBlasterTaskMaxPings() {
        return pingBlasterTaskMaxPings;
    }

    public int getPingBlasterTaskTimeoutSeconds() {
        return pingBlasterTaskTimeoutSeconds;
    }

    public int getPingBlasterTaskDelayMillis() {
        return pingBlasterTaskDelayMillis;
    }

    public int getPingBlasterProgressGroup() {
        return pingBlasterProgressGroup;
    }

    public int getLocalDevicePingBlasterTaskMaxMillis() {
        return localDevicePingBlasterTaskMaxMillis;
    }

    public int getLocalDevicePingBlasterTaskTargetsPerBatch() {
        return localDevicePingBlasterTaskTargetsPerBatch;
    }

    public int getLocalDevicePingBlasterTaskMinPings() {
        return localDevicePingBlasterTaskMinPings;
    }

    public int getLocalDevicePingBlasterTaskMaxPings() {
        return localDevicePingBlasterTaskMaxPings;
    }

    public int getLocalDevicePingBlasterTaskTimeoutSeconds() {
        return localDevicePingBlasterTaskTimeoutSeconds;
    }

    public int getLocalDevicePingBlasterTaskDelayMillis() {
        return localDevicePingBlasterTaskDelayMillis;
    }

    public boolean isLocalDevicePingBlasterPingGateway() { return localDevicePingBlasterPingGateway; }

    public boolean isPingAllDevicesOnLAN() { return pingAllDevicesOnLAN; }

    public int getWifiInformationTaskTimeoutMillis() {
        return wifiInformationTaskTimeoutMillis;
    }

    public int getWifiInformationTaskScanDelayMillis() {
        return wifiInformationTaskScanDelayMillis;
    }

    /**
     * Layers the stored nested object over the current settings, and does nothing when none was
     * stored. applyConfig then replaces quickScanConfig with that object's own "quickScanConfig"
     * entry, so a second call does nothing unless the nested object nests another. Lists and sets
     * still accumulate, so quick-scan entries are added to the existing ones.
     */
    public void applyQuickScanConfig() {
        if (quickScanConfig != null) {
            applyConfig(quickScanConfig);
        }
    }

    /**
     * A null config is ignored. Each array section is guarded by has() and its own try/catch, so a
     * bad element ends only that section: entries read before it are kept, the rest are dropped,
     * and later sections still run. Scalars use optX with the current field as fallback, so absent
     * keys leave values unchanged.
     */
    public void applyConfig(JSONObject config) {
        if (config != null) {

            // Read before anything else, so when applyQuickScanConfig passes the nested object
            // back in, this moves at once to the next nesting level, or to null.
            quickScanConfig = config.optJSONObject("quickScanConfig");

            if (config.has("localDevicePingBlasterTaskSearchStringList")) {
                try {
                    JSONArray array = config.getJSONArray("localDevicePingBlasterTaskSearchStringList");
                    for (int i = 0; i < array.length(); i++) {
                        localDeviceSearchStrings.add(array.getString(i));
                    }
                } catch (JSONException e) {
                    // The error is printed and otherwise ignored; strings added before the failing
                    // element remain in the set.
                    e.printStackTrace();
                }
            }

            if (config.has("ssdpQueryTaskSearchTargetList")) {
                try {
                    JSONArray array = config.getJSONArray("ssdpQueryTaskSearchTargetList");
                    for (int i = 0; i < array.length(); i++) {
                        ssdpSearchTargets.add(array.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (config.has("connectivityChecks")) {
                try {
                    JSONArray array = config.getJSONArray("connectivityChecks");
                    for (int i = 0; i < array.length(); i++) {
                        Map<String, String> check = new HashMap<>();
                        // Worked case: if element 1 of three lacks "url", getString throws after
                        // "location" was put into the local map but before add. Only element 0 is
                        // kept, and element 2 is never read.
                        JSONObject jsonCheck = array.getJSONObject(i);
                        check.put("location", jsonCheck.getString("location"));
                        check.put("url", jsonCheck.getString("url"));
                        connectivityChecks.add(check);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // optString with a null fallback yields null when the key is absent, so the single
            // service type is added only when it is present.
            String serviceType = config.optString("nsdTaskServiceType", null);
            if (serviceType != null) {
                nsdServiceTypes.add(serviceType);
            }

            if (config.has("nsdTaskServiceTypeList")) {
                try {
                    JSONArray array = config.getJSONArray("nsdTaskServiceTypeList");
                    for (int i = 0; i < array.length(); i++) {
                        nsdServiceTypes.add(array.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (config.has("nsdAcceptedServiceNameFilterList")) {
                try {
                    JSONArray array = config.getJSONArray("nsdAcceptedServiceNameFilterList");
                    for (int i = 0; i < array.length(); i++) {
                        nsdServiceNameFilters.add(array.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (config.has("arpPrefixFilterList")) {
                try {
                    JSONArray array = config.getJSONArray("arpPrefixFilterList");
                    for (int i = 0; i < array.length(); i++) {
                        arpPrefixFilters.add(array.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Ints fall back to the current field, so the defaults above or an earlier config's
            // values survive a missing key.
            arpPingTimeoutMillis = config.optInt("arpPingTimeoutMillis", arpPingTimeoutMillis);
            arpMaxRuntimeMillis = config.optInt("arpMaxRuntimeMillis", arpMaxRuntimeMillis);

            dnsServer = config.optString("dnsServer", dnsServer);
            dnsURLToResolve = config.optString("dnsURLToResolve", dnsURLToResolve);
            dnsExpectedResult = config.optString("dnsExpectedResult", dnsExpectedResult);

            ssdpQueryTaskMaxScanTimeMillis = config.optInt("ssdpQueryTaskMaxScanTimeMillis", ssdpQueryTaskMaxScanTimeMillis);
            ssdpQueryTaskMaxFetchTimeMillis = config.optInt("ssdpQueryTaskMaxFetchTimeMillis", ssdpQueryTaskMaxFetchTimeMillis);

            httpDeviceDiscoveryPrefix = config.optString("httpDeviceDiscoveryPrefix", httpDeviceDiscoveryPrefix);
            httpDeviceDiscoveryPath = config.optString("httpDeviceDiscoveryPath", httpDeviceDiscoveryPath);
            // A regex from an earlier call survives a later call without the key. A non-null value
            // here is what selects the shorter local ping blaster limit at the end of this method.
            httpDeviceDiscoveryRegex = config.optString("httpDeviceDiscoveryRegex", httpDeviceDiscoveryRegex);
            httpDeviceDiscoveryTimeoutMillis = config.optDouble("httpDeviceDiscoveryTimeoutMillis", httpDeviceDiscoveryTimeoutMillis);

            if (config.has("tcpPortsToCheck")) {
                try {
                    JSONArray array = config.getJSONArray("tcpPortsToCheck");
                    for (int i = 0; i < array.length(); i++) {
                        // An element that cannot be read as an int throws and ends the loop; ports
                        // read before it stay in the set.
                        tcpPortsToCheck.add(array.getInt(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (config.has("udpPortsToCheck")) {
                try {
                    JSONArray array = config.getJSONArray("udpPortsToCheck");
                    for (int i = 0; i < array.length(); i++) {
                        udpPortsToCheck.add(array.getInt(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (config.has("statusObjectTargets")) {
                try {
                    JSONObject object = config.getJSONObject("statusObjectTargets");
                    statusObjectTargets.load(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (config.has("clientStatusObjectTargets")) {
                try {
                    JSONObject object = config.getJSONObject("clientStatusObjectTargets");
                    statusObjectTargets.load(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Each entry needs "ip", "name" and "ttl". The first entry missing one ends the loop
            // with nothing logged, and the routes already added are kept.
            if (config.has("networkMapTraceroutes")) {
                try {
                    JSONArray array = config.getJSONArray("networkMapTraceroutes");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        networkMapTraceroutes.add(new NetworkMapTraceroute(object.getString("ip"), object.getString("name"), object.getInt("ttl")));
                    }
                } catch (JSONException e) {
                }
            }

            if (config.has("broadcastDiscoveryDefinitions")) {
                try {
                    JSONArray array = config.getJSONArray("broadcastDiscoveryDefinitions");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // Missing keys fall back to 0, false, 1234, an empty string, 1000 ms and
                        // 5000 ms. optString without a fallback returns an empty string for a
                        // missing response match.
                        broadcastDiscoveryDefinitions.add(new BroadcastDefinition(
                                object.optInt("sourcePort", 0),
                                object.optBoolean("reusePort", false),
                                object.optInt("destinationPort", 1234),
                                object.optString("base64Message", ""),
                                object.optString("base64ResponseMatch"),
                                object.optInt("sendIntervalMillis", 1000),
                                object.optInt("timeoutMillis", 5000)
                        ));

                    }
                } catch (JSONException e) {
                }
            }

            if (config.has("tcpDeviceIdentificationDefinitions")) {
                try {
                    JSONArray array = config.getJSONArray("tcpDeviceIdentificationDefinitions");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        TcpDeviceIdentification def = new TcpDeviceIdentification(
                                object.optInt("port", 0),
                                object.optString("identifier", "")
                        );

                        // Skips unusable entries: {"port":0,"identifier":"x"} is dropped, and so
                        // is {"port":80}, because its identifier falls back to an empty string.
                        // The instance checked here is discarded; a second one built from the same
                        // keys is the one stored.
                        if (def.port > 0 && !def.identifier.isEmpty()) {
                            tcpDeviceIdentificationDefinitions.add(new TcpDeviceIdentification(
                                    object.optInt("port"),
                                    object.optString("identifier")
                            ));
                        }

                    }
                } catch (JSONException e) {
                }
            }

            statusObjectFetchTaskRetryEnabled = config.optBoolean("statusObjectFetchTaskRetryEnabled", statusObjectFetchTaskRetryEnabled);

            speedTestMaxTimeMillis = config.optInt("speedTestMaxTimeMillis", speedTestMaxTimeMillis);
            wanSoapMaxQueries = config.optInt("wanSoapMaxQueries", wanSoapMaxQueries);
            wanSoapQueryDelayMillis = config.optInt("wanSoapQueryDelayMillis", wanSoapQueryDelayMillis);

            speedTestEnabled = config.optBoolean("speedTestEnabled", speedTestEnabled);
            pingBlasterEnabled = config.optBoolean("pingBlasterEnabled", pingBlasterEnabled);
            identifyEnabled = config.optBoolean("identifyEnabled", identifyEnabled);
            dnsEnabled = config.optBoolean("dnsEnabled", dnsEnabled);
            dnsQueryEnabled = config.optBoolean("dnsQueryEnabled", dnsQueryEnabled);
            connectivityCheckEnabled = config.optBoolean("connectivityCheckEnabled", connectivityCheckEnabled);
            tracerouteEnabled = config.optBoolean("tracerouteEnabled", tracerouteEnabled);
            wifiInformationEnabled = config.optBoolean("wifiInformationEnabled", wifiInformationEnabled);
            ssdpEnabled = config.optBoolean("ssdpEnabled", ssdpEnabled);
            nsdEnabled = config.optBoolean("nsdEnabled", nsdEnabled);
            httpDeviceDiscoveryEnabled = config.optBoolean("httpDeviceDiscoveryEnabled", httpDeviceDiscoveryEnabled);
            arpDiscoveryEnabled = config.optBoolean("arpDiscoveryEnabled", arpDiscoveryEnabled);
            // The key read here is "arpHostnameQueryEnabled3", and its prefixed counterpart below
            // also ends in 3.
            arpHostnameQueryEnabled = config.optBoolean("arpHostnameQueryEnabled3", arpHostnameQueryEnabled);
            statusObjectFetchEnabled = config.optBoolean("statusObjectFetchEnabled", statusObjectFetchEnabled);
            routerHTTPEnabled = config.optBoolean("routerHTTPEnabled", routerHTTPEnabled);
            localDevicePingBlasterEnabled = config.optBoolean("localDevicePingBlasterEnabled", localDevicePingBlasterEnabled);
            tcpPortCheckEnabled = config.optBoolean("tcpPortCheckEnabled", tcpPortCheckEnabled);
            udpPortCheckEnabled = config.optBoolean("udpPortCheckEnabled", udpPortCheckEnabled);
            udpSessionTimeoutCheckEnabled = config.optBoolean("udpSessionTimeoutCheckEnabled", udpSessionTimeoutCheckEnabled);
            mtrTaskEnabled = config.optBoolean("mtrTaskEnabled", mtrTaskEnabled);
            networkMapTracerouteEnabled = config.optBoolean("networkMapTracerouteEnabled", networkMapTracerouteEnabled);
            wanSoapTaskEnabled = config.optBoolean("wanSoapTaskEnabled", wanSoapTaskEnabled);
            broadcastDiscoveryEnabled = config.optBoolean("broadcastDiscoveryEnabled", broadcastDiscoveryEnabled);

            // Android-specific keys take precedence over the generic ones
            speedTestEnabled = config.optBoolean("androidSpeedTestEnabled", speedTestEnabled);
            // Worked case: pingBlasterEnabled true with androidPingBlasterEnabled false ends
            // false. With only the generic key present, this read falls back to the value just
            // set, so the generic key decides.
            pingBlasterEnabled = config.optBoolean("androidPingBlasterEnabled", pingBlasterEnabled);
            identifyEnabled = config.optBoolean("androidIdentifyEnabled", identifyEnabled);
            dnsEnabled = config.optBoolean("androidDNSEnabled", dnsEnabled);
            dnsQueryEnabled = config.optBoolean("androidDNSQueryEnabled", dnsQueryEnabled);
            connectivityCheckEnabled = config.optBoolean("androidConnectivityCheckEnabled", connectivityCheckEnabled);
            tracerouteEnabled = config.optBoolean("androidTracerouteEnabled", tracerouteEnabled);
            wifiInformationEnabled = config.optBoolean("androidWifiInformationEnabled", wifiInformationEnabled);
            ssdpEnabled = config.optBoolean("androidSSDPEnabled", ssdpEnabled);
            nsdEnabled = config.optBoolean("androidNsdEnabled", nsdEnabled);
            httpDeviceDiscoveryEnabled = config.optBoolean("androidHTTPDeviceDiscoveryEnabled", httpDeviceDiscoveryEnabled);
            arpDiscoveryEnabled = config.optBoolean("androidARPDiscoveryEnabled", arpDiscoveryEnabled);
            arpHostnameQueryEnabled = config.optBoolean("androidARPHostnameQueryEnabled3", arpHostnameQueryEnabled);
            statusObjectFetchEnabled = config.optBoolean("androidStatusObjectFetchEnabled", statusObjectFetchEnabled);
            routerHTTPEnabled = config.optBoolean("androidRouterHTTPEnabled", routerHTTPEnabled);
            localDevicePingBlasterEnabled = config.optBoolean("androidLocalDevicePingBlasterEnabled", localDevicePingBlasterEnabled);
            tcpPortCheckEnabled = config.optBoolean("androidTCPPortCheckEnabled", tcpPortCheckEnabled);
            udpPortCheckEnabled = config.optBoolean("androidUDPPortCheckEnabled", udpPortCheckEnabled);
            udpSessionTimeoutCheckEnabled = config.optBoolean("androidUDPSessionTimeoutCheckEnabled", udpSessionTimeoutCheckEnabled);
            mtrTaskEnabled = config.optBoolean("androidMTRTaskEnabled", mtrTaskEnabled);
            networkMapTracerouteEnabled = config.optBoolean("androidNetworkMapTracerouteEnabled", networkMapTracerouteEnabled);
            wanSoapTaskEnabled = config.optBoolean("androidWanSoapTaskEnabled", wanSoapTaskEnabled);
            broadcastDiscoveryEnabled = config.optBoolean("androidBroadcastDiscoveryEnabled", broadcastDiscoveryEnabled);

            hostname = config.optString("hostname", hostname);

            nsdDiscoveryTaskTimeoutMillis = config.optInt("nsdDiscoveryTaskTimeoutMillis", nsdDiscoveryTaskTimeoutMillis);
            nsdTaskTimeoutMillis = config.optInt("nsdTaskTimeoutMillis", nsdTaskTimeoutMillis);
            nsdTaskRunTwice = config.optBoolean("nsdTaskRunTwice", nsdTaskRunTwice);

            pingBlasterTaskMaxMillis = config.optInt("pingBlasterTaskMaxMillis", pingBlasterTaskMaxMillis);
            pingBlasterTaskMinPings = config.optInt("pingBlasterTaskMinPings", pingBlasterTaskMinPings);
            pingBlasterTaskMaxPings = config.optInt("pingBlasterTaskMaxPings", pingBlasterTaskMaxPings);
            pingBlasterTaskTimeoutSeconds = config.optInt("pingBlasterTaskTimeoutSeconds", pingBlasterTaskTimeoutSeconds);
            pingBlasterTaskDelayMillis = config.optInt("pingBlasterTaskDelayMillis", pingBlasterTaskDelayMillis);
            pingBlasterProgressGroup = config.optInt("pingBlasterProgressGroup", pingBlasterProgressGroup);

            // Hostnames come first from the list key, then from the single key, then from the
            // built-in fallback, which is used only when the list is still empty. For example, a
            // first call with neither key stores the fallback, and a second call with a list of
            // two hostnames leaves three entries, fallback first.
            if (config.has("pingBlasterTaskHostnameList")) {
                try {
                    JSONArray array = config.getJSONArray("pingBlasterTaskHostnameList");
                    for (int i = 0; i < array.length(); i++) {
                        String hostname = array.getString(i);
                        pingBlasterTaskHostnames.add(hostname);
                    }
                } catch (JSONException e) {
                }
            }
            else if (config.has("pingBlasterTaskHostname")) {
                pingBlasterTaskHostnames.add(config.optString("pingBlasterTaskHostname", "google.com"));
            }
            else if (pingBlasterTaskHostnames.size() == 0) {
                pingBlasterTaskHostnames.add("google.com");
            }

            // Read here but replaced at the end of this method by one of the two limits that
            // follow, so after any applyConfig call the effective value comes from those.
            localDevicePingBlasterTaskMaxMillis = config.optInt("localDevicePingBlasterTaskMaxMillis", localDevicePingBlasterTaskMaxMillis);
            localDevicePingBlasterTaskMaxWithHTTPDeviceDiscoveryMillis = config.optInt("localDevicePingBlasterTaskMaxWithHTTPDeviceDiscoveryMillis", localDevicePingBlasterTaskMaxWithHTTPDeviceDiscoveryMillis);
            localDevicePingBlasterTaskMaxWithoutHTTPDeviceDiscoveryMillis = config.optInt("localDevicePingBlasterTaskMaxWithoutHTTPDeviceDiscoveryMillis", localDevicePingBlasterTaskMaxWithoutHTTPDeviceDiscoveryMillis);
            localDevicePingBlasterTaskMinPings = config.optInt("localDevicePingBlasterTaskMinPings", localDevicePingBlasterTaskMinPings);
            localDevicePingBlasterTaskMaxPings = config.optInt("localDevicePingBlasterTaskMaxPings", localDevicePingBlasterTaskMaxPings);
            localDevicePingBlasterTaskTimeoutSeconds = config.optInt("localDevicePingBlasterTaskTimeoutSeconds", localDevicePingBlasterTaskTimeoutSeconds);
            localDevicePingBlasterTaskDelayMillis = config.optInt("localDevicePingBlasterTaskDelayMillis", localDevicePingBlasterTaskDelayMillis);
            localDevicePingBlasterPingGateway = config.optBoolean("localDevicePingBlasterPingGateway", localDevicePingBlasterPingGateway);
            localDevicePingBlasterTaskTargetsPerBatch = config.optInt("localDevicePingBlasterTaskTargetsPerBatch", localDevicePingBlasterTaskTargetsPerBatch);
            pingAllDevicesOnLAN = config.optBoolean("pingAllDevicesOnLAN", pingAllDevicesOnLAN);

            wifiInformationTaskTimeoutMillis = config.optInt("wifiInformationTaskTimeoutMillis", wifiInformationTaskTimeoutMillis);
            wifiInformationTaskScanDelayMillis = config.optInt("wifiInformationTaskScanDelayMillis", wifiInformationTaskScanDelayMillis);

            tracerouteTaskMaxHops = config.optInt("tracerouteTaskMaxHops", tracerouteTaskMaxHops);
            // The timeout comes from the key "tracerouteTaskTimeoutMillisV2".
            tracerouteTaskTimeoutMillis = config.optInt("tracerouteTaskTimeoutMillisV2", tracerouteTaskTimeoutMillis);
            tracerouteRetryDelayMillis = config.optInt("tracerouteRetryDelayMillis", tracerouteRetryDelayMillis);
            tracerouteCount = config.optInt("tracerouteCount", tracerouteCount);

            tcpPortCheckTaskMaxTimeMillis = config.optInt("tcpPortCheckTaskMaxTimeMillis", tcpPortCheckTaskMaxTimeMillis);
            udpPortCheckTaskMaxTimeMillis = config.optInt("udpPortCheckTaskMaxTimeMillis", udpPortCheckTaskMaxTimeMillis);

            // These are the same keys read earlier in this method, so the reads give the same
            // values.
            wanSoapMaxQueries = config.optInt("wanSoapMaxQueries", wanSoapMaxQueries);
            wanSoapQueryDelayMillis = config.optInt("wanSoapQueryDelayMillis", wanSoapQueryDelayMillis);

            tcpDeviceIdentificationTimeoutMillis = config.optInt("tcpDeviceIdentificationTimeoutMillis", tcpDeviceIdentificationTimeoutMillis);

            // The local ping blaster limit depends on whether HTTP device discovery will run
            if (httpDeviceDiscoveryEnabled && httpDeviceDiscoveryRegex != null) {
                // With the defaults (discovery enabled, regex null) the else branch gives 120000
                // ms. Any regex string with discovery enabled gives 60000 ms, and turning
                // discovery off selects the Without value.
                localDevicePingBlasterTaskMaxMillis = localDevicePingBlasterTaskMaxWithHTTPDeviceDiscoveryMillis;
            }
            else {
                localDevicePingBlasterTaskMaxMillis = localDevicePingBlasterTaskMaxWithoutHTTPDeviceDiscoveryMillis;
            }

            // Same generic-then-prefixed order as the other task switches, so the prefixed key
            // wins when both are present.
            hnapInformationTaskEnabled = config.optBoolean("hnapInformationTaskEnabled", hnapInformationTaskEnabled);
            hnapInformationTaskEnabled = config.optBoolean("androidHNAPInformationTaskEnabled", hnapInformationTaskEnabled);

            // Appended on every call, with nothing logged on error; a failing element ends the
            // loop and keeps the earlier ones.
            if (config.has("hnapAuthCombos")) {
                try {
                    JSONArray array = config.getJSONArray("hnapAuthCombos");
                    for (int i = 0; i < array.length(); i++) {
                        String combo = array.getString(i);
                        hnapAuthCombos.add(combo);
                    }
                } catch (JSONException e) {
                }
            }

            if (config.has("hnapMethods")) {
                try {
                    JSONArray array = config.getJSONArray("hnapMethods");
                    for (int i = 0; i < array.length(); i++) {
                        String combo = array.getString(i);
                        hnapMethods.add(combo);
                    }
                } catch (JSONException e) {
                }
            }

            hnapTimeoutMillis = config.optInt("hnapTimeoutMillis", hnapTimeoutMillis);
            hnapHttpTimeoutMillis = config.optInt("hnapHttpTimeoutMillis", hnapHttpTimeoutMillis);
        }
    }

    public boolean isHnapInformationTaskEnabled() {
        return hnapInformationTaskEnabled;
    }

    /**
     * Returns the live list, so a caller that modifies it changes this config.
     */
    public List<String> getHnapAuthCombos() {
        return hnapAuthCombos;
    }

    public List<String> getHnapMethods() {
        return hnapMethods;
    }

    public int getHnapTimeoutMillis() {
        return hnapTimeoutMillis;
    }

    public int getHnapHttpTimeoutMillis() {
        return hnapHttpTimeoutMillis;
    }

    public int getTracerouteTaskMaxHops() {
        return tracerouteTaskMaxHops;
    }

    public int getTracerouteTaskTimeoutMillis() {
        return tracerouteTaskTimeoutMillis;
    }

    public int getTracerouteRetryDelayMillis() {
        return tracerouteRetryDelayMillis;
    }

    public int getTracerouteCount() {
        return tracerouteCount;
    }

    public String getHttpDeviceDiscoveryPrefix() {
        return httpDeviceDiscoveryPrefix;
    }

    public String getHttpDeviceDiscoveryPath() {
        return httpDeviceDiscoveryPath;
    }

    public String getHttpDeviceDiscoveryRegex() {
        return httpDeviceDiscoveryRegex;
    }

    public double getHttpDeviceDiscoveryTimeoutMillis() {
        return httpDeviceDiscoveryTimeoutMillis;
    }
}
