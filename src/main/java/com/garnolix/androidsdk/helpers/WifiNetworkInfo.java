/*
 * Collects a snapshot of the Wi-Fi link: the connected access point's addresses, DNS servers,
 * speed and signal, plus one record per scan result. getNetworkInfo pulls DhcpInfo, WifiInfo and
 * scan results from WifiManager and feeds them to the constructor. The constructor fills an
 * AccessPoint for the current link, then builds a list from the scan. The connected access point
 * also appears in that list when a scan entry carries its BSSID. toJson serializes any
 * AccessPoint, and intToIp turns packed integer addresses into dotted text.
 */
package com.garnolix.androidsdk.helpers;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class WifiNetworkInfo {

    private AccessPoint connectedAp = null;
    /**
     * Holds one entry per scan result, in iteration order; it stays empty when results is null.
     */
    private List<AccessPoint> accessPoints = new ArrayList<>();

    public String gatewayAddress = null;
    public String ipAddress =  null;

    public WifiNetworkInfo(DhcpInfo dhcpInfo, WifiInfo wifiInfo, Collection<ScanResult> results) {
        connectedAp = new AccessPoint();
        connectedAp.ssid = wifiInfo.getSSID();
        connectedAp.bssid = wifiInfo.getBSSID();
        connectedAp.signalStrength = wifiInfo.getRssi();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // WifiInfo.getFrequency needs API 21, so on older devices frequency stays null.
            connectedAp.frequency = wifiInfo.getFrequency() + " MHz";
        }
        // The public shortcut field and the connected AccessPoint end up holding the same string.
        ipAddress = connectedAp.ipAddress = intToIp(dhcpInfo.ipAddress);
        gatewayAddress = connectedAp.gatewayIpAddress = intToIp(dhcpInfo.gateway);
        connectedAp.linkSpeed = wifiInfo.getLinkSpeed();
        connectedAp.netMask = intToIp(dhcpInfo.netmask);
        connectedAp.leaseDuration = dhcpInfo.leaseDuration;
        // A zero address means DHCP supplied no server, so it is skipped rather than stored as
        // 0.0.0.0.
        if (dhcpInfo.dns1 != 0) connectedAp.dnsServers.add(intToIp(dhcpInfo.dns1));
        if (dhcpInfo.dns2 != 0) connectedAp.dnsServers.add(intToIp(dhcpInfo.dns2));

        // Also collect DNS servers from the system properties.
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection. Any
            // failure, such as the class or method being absent, is swallowed and leaves only the
            // DHCP entries.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method m = systemProperties.getMethod("get", String.class);
            String[] properties = new String[]{"net.dns1", "net.dns2", "net.dns3", "net.dns4"};
            for (String propertyName : properties)
            {
                String ip = (String) m.invoke(null, propertyName);
                if (ip != null && ip.length() > 0) {
                    connectedAp.dnsServers.add(ip);
                }

            }
        }catch(Exception e){
        }

        if (results != null) {
            for (ScanResult item : results) {
                AccessPoint accessPoint;
                // The scan entry for the current BSSID fills in the connected record itself, so
                // the same object is returned by getConnectedAccessPoint and sits in the list. Its
                // ssid, bssid and signalStrength are overwritten by the scan values.
                if (item.BSSID.equals(wifiInfo.getBSSID())) {
                    accessPoint = connectedAp;
                } else {
                    accessPoint = new AccessPoint();
                }
                accessPoint.populateFromScan(item);
                accessPoints.add(accessPoint);
            }
        }
    }

    /**
     * Flat record of one access point, where -1, null or false mark values that were not read. The
     * *Known flags tell a real false apart from one that was never read.
     */
    public class AccessPoint {
        public String ipAddress = null;
        public String netMask = null;
        public String gatewayIpAddress = null;
        public int leaseDuration = -1;
        public Set<String> dnsServers = new HashSet<>();
        public int signalStrength = -1;
        public int linkSpeed = -1;
        public String frequency = null;
        public String channelWidth  = null;
        public String capabilities  = null;
        public String security  = null;
        public boolean wpsKnown = false;
        public boolean wpsAvailable = false;
        public int wifiChannel = -1;
        public int lollipopFrequency = -1;
        public int marshmallowFrequency = -1;
        public int centerFreq0 = -1;
        public int centerFreq1 = -1;
        public boolean is80211mcResponderKnown = false;
        public boolean is80211mcResponder = false;
        public boolean isPasspointNetworkKnown = false;
        public boolean isPasspointNetwork = false;
        public String ssid = null;
        public String bssid = null;

        /**
         * Sets only scan-derived fields; fields not touched here keep their previous values, which
         * is how the connected record keeps its DHCP data.
         */
        private void populateFromScan(ScanResult item) {
            ssid = item.SSID;
            bssid = item.BSSID;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                frequency = item.frequency + " MHz";
                lollipopFrequency = item.frequency;
            }
            capabilities = item.capabilities.toUpperCase();
            // WEP is tested first, and WPA2 before WPA because "WPA" also matches inside "WPA2".
            // Thus "[WPA2-PSK-CCMP][ESS]" yields WPA2 and "[WPA-PSK-TKIP]" yields WPA.
            if (capabilities.contains("WEP")) {
                security = "WEP";
            } else if (capabilities.contains("WPA2")) {
                security = "WPA2";
            } else if (capabilities.contains("WPA")) {
                security = "WPA";
            } else {
                security = "Other/Open";
            }
            wpsKnown = true;
            wpsAvailable = capabilities.contains("WPS");
            marshmallowFrequency = item.frequency;

            // These ScanResult members need API 23; below that, the flags stay false and the
            // values stay -1 or null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                is80211mcResponderKnown = true;
                isPasspointNetworkKnown = true;
                is80211mcResponder = item.is80211mcResponder();
                isPasspointNetwork = item.isPasspointNetwork();
                centerFreq0 = item.centerFreq0;
                centerFreq1 = item.centerFreq1;
                // A width value other than the five listed leaves channelWidth as it was, null for
                // a fresh record.
                switch (item.channelWidth) {
                    case ScanResult.CHANNEL_WIDTH_20MHZ:
                        channelWidth = "20 MHz";
                        break;
                    case ScanResult.CHANNEL_WIDTH_40MHZ:
                        channelWidth = "40 MHz";
                        break;
                    case ScanResult.CHANNEL_WIDTH_80MHZ:
                        channelWidth = "80 MHz";
                        break;
                    case ScanResult.CHANNEL_WIDTH_160MHZ:
                        channelWidth = "160 MHz";
                        break;
                    case ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ:
                        channelWidth = "80 MHz + 80 MHz";
                        break;
                }
            }

            signalStrength = item.level;
        }

        /**
         * Builds a new object on every call; a JSONException is only printed, and the object is
         * returned with whatever keys were put before it.
         */
        public JSONObject toJson() {
            JSONObject object = new JSONObject();
            JSONArray dnsServerList = new JSONArray();
            for (String dns : dnsServers) {
                dnsServerList.put(dns);
            }
            try {
                object.put("ipAddress", ipAddress);
                object.put("netMask", netMask);
                object.put("gatewayIpAddress", gatewayIpAddress);
                object.put("leaseDuration", leaseDuration);
                object.put("dnsServerList", dnsServerList);
                object.put("signalStrength", signalStrength);
                object.put("linkSpeed", linkSpeed);
                object.put("frequency", frequency);
                object.put("channelWidth", channelWidth);
                object.put("capabilities", capabilities);
                object.put("security", security);
                object.put("wpsKnown", wpsKnown);
                object.put("wpsAvailable", wpsAvailable);
                object.put("wifiChannel", wifiChannel);
                object.put("lollipopFrequency", lollipopFrequency);
                object.put("marshmallowFrequency", marshmallowFrequency);
                object.put("centerFreq0", centerFreq0);
                object.put("centerFreq1", centerFreq1);
                object.put("ssid", ssid);
                object.put("bssid", bssid);
                object.put("is80211mcResponderKnown", is80211mcResponderKnown);
                object.put("is80211mcResponder", is80211mcResponder);
                object.put("isPasspointNetworkKnown", isPasspointNetworkKnown);
                object.put("isPasspointNetwork", isPasspointNetwork);
                object.put("fixed", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }
    }

    public static WifiNetworkInfo getNetworkInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = new ArrayList<>();
        try {
            // If reading the scan list throws, the empty list stands and only the connected record
            // is built.
            scanResults = wifiManager.getScanResults();
        } catch (Exception ignore) {

        }
        return new WifiNetworkInfo(wifiManager.getDhcpInfo(), wifiManager.getConnectionInfo(), scanResults);
    }

    public static String intToIp(int addr) {
        return ((addr & 0xFF) + "." + (
                (addr >>>= 8) & 0xFF) + "." + (
                (addr >>>= 8) & 0xFF) + "." + (
                addr >>> 8 & 0xFF));
    }

    /**
     * Returns the internal list itself, so changes made by the caller affect this object.
     */
    public List<AccessPoint> getAccessPoints() {
        return accessPoints;
    }

    public AccessPoint getConnectedAccessPoint() {
        return connectedAp;
    }
}
