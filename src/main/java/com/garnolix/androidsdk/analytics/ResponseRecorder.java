package com.garnolix.androidsdk.analytics;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.helpers.HnapHelper;
import com.garnolix.androidsdk.helpers.HttpFetcher;
import com.garnolix.androidsdk.helpers.MtrTracer;
import com.garnolix.androidsdk.helpers.NsdWrapper;
import com.garnolix.androidsdk.helpers.ServerConnectivityCheck;
import com.garnolix.androidsdk.helpers.ServiceCache;
import com.garnolix.androidsdk.helpers.SpeedTester;
import com.garnolix.androidsdk.helpers.WifiNetworkInfo;
import com.garnolix.androidsdk.storage.ClientPreferences;
import com.garnolix.androidsdk.tasks2.DnsQueryTask;
import com.garnolix.androidsdk.tasks2.TcpPortCheckTask;
import com.garnolix.androidsdk.tasks2.UdpPortCheckTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each report method sends a named RPC message with positional params. Apart from
 * reportAnalysisTerminated and reportTaskState, they dereference session and so require connect to
 * have created one.
 */
public class ResponseRecorder extends TaskScheduler {
    public ResponseRecorder(Context context, ClientPreferences prefs, String host, String apiKey, UUID sessionId) {
        super(context, prefs, host, apiKey, sessionId);
    }

    public void reportMdnsQueryFinished() {
        session.rpc.send("mdns-query-finished", new ArrayList<Object>());
    }

    public void reportUdpSessionTimeoutCheckResult(int port, int timeout, boolean canCommunicate, int maxTimeout) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("port", port);
            obj.put("timeout", timeout);
            obj.put("canCommunicate", canCommunicate);
            obj.put("maxTimeout", maxTimeout);

            List<Object> params = new ArrayList<Object>();
            params.add(obj);
            session.rpc.send("udp-session-timeout-check-result", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This shares "socket-connection-stat" with reportSocketReceived. The key bytesSent tells the
     * two apart. If a put fails, the partly filled object is still sent.
     */
    public void reportSocketSent(int bytes, long time) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("bytesSent", bytes);
            obj.put("timestamp", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<Object> params = new ArrayList<Object>();
        params.add(obj);
        session.rpc.send("socket-connection-stat", params);
    }

    public void openTcpPortForTest(int port, GarnoLixCallback<List<Object>> cb) {
        List<Object> params = new ArrayList<Object>();
        params.add(port);
        session.rpc.call("open-tcp-port-for-test", params, cb);
    }

    public void createClient(GarnoLixCallback<Boolean> cb) {
        httpApi.createClient(clientId, cb);
    }

    public void reportDnsQueryResult(DnsQueryTask.DnsQueryResult result) {
        List<Object> params = new ArrayList<Object>();
        params.add(result.toJson());
        session.rpc.send("dns-query-result", params);
    }

    public void reportTcpPortCheckResult(TcpPortCheckTask.TcpPortResult result) {
        List<Object> params = new ArrayList<Object>();
        params.add(result.toJson());
        session.rpc.send("tcp-port-check-result", params);
    }

    public void reportUdpPortCheckResult(UdpPortCheckTask.UdpPortResult result) {
        List<Object> params = new ArrayList<Object>();
        params.add(result.toJson());
        session.rpc.send("udp-port-check-result", params);
    }

    public void reportMdnsQueryResult(NsdWrapper.ServiceInfo result) {
        List<Object> params = new ArrayList<Object>();
        params.add(result.toJson());
        session.rpc.send("mdns-query-result", params);
    }

    public void reportRouterHttpResult(HttpFetcher.HttpFetchResult result) {
        List<Object> params = new ArrayList<Object>();
        // Params are positional as status code, headers object, then body. The server reads them
        // by index.
        JSONObject obj = new JSONObject(result.headers);
        params.add(result.statusCode);
        params.add(obj);
        params.add(result.body);
        session.rpc.send("router-http-result", params);
    }

    public void reportMtrResult(MtrTracer.TraceResult result) {
        List<Object> params = new ArrayList<>();
        params.add(result.toJson());
        session.rpc.send("mtr-result", params);
    }

    public void reportSpeedTestResult(SpeedTester.SpeedResult result) {
        List<Object> params = new ArrayList<>();
        params.add(result.toJson());
        session.rpc.send("speed-test-result", params);
    }

    /**
     * The first param is the connected access point. The second is an array of every visible
     * access point.
     */
    public void reportWifiInformation(WifiNetworkInfo result) {
        List<Object> params = new ArrayList<>();
        params.add(result.getConnectedAccessPoint().toJson());
        JSONArray ssids = new JSONArray();
        for (WifiNetworkInfo.AccessPoint ap : result.getAccessPoints()) {
            ssids.put(ap.toJson());
        }
        params.add(ssids);
        session.rpc.send("wifi-information-result", params);
    }

    public void reportAnalysisTerminated(String reason) {
        List<Object> params = new ArrayList<>();
        params.add(reason);
        // This is the only report that checks session for null, so it can run before connect or
        // when connect found no server.
        if (session != null) {
            session.rpc.send("analysis-terminated", params);
        }
    }

    public void reportPingBlasterPing(String blasterId, int latency) {
        List<Object> params = new ArrayList<>();
        params.add(blasterId);
        params.add(latency);
        session.rpc.send("ping-blaster-ping", params);
    }

    public void identify(String host, int port, final GarnoLixCallback<Boolean> callback) {
        try {
            JSONObject params_obj = new JSONObject();
            params_obj.put("ip", host);
            params_obj.put("port", port);
            List<Object> params = new ArrayList<>();
            params.add(params_obj);
            // The reply becomes a Boolean. An empty reply or a non-Boolean first element gives
            // false. If building params throws JSONException, callback is never called.
            session.rpc.call("identify", params, new GarnoLixCallback<List<Object>>() {
                @Override
                public void onResponse(List<Object> result) {
                    if (result.size() == 0) {
                        callback.onResponse(false);
                    } else if (result.get(0) instanceof Boolean) {
                        callback.onResponse((Boolean) result.get(0));
                    } else {
                        callback.onResponse(false);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendUserEvent(String name, GarnoLixCallback<Boolean> cb) {
        httpApi.sendUserEvent(clientId, name, cb);
    }

    public void reportTaskState(String key, String value) {
        List<Object> params = new ArrayList<>();
        params.add(key);
        params.add(value);
        // Any send failure is swallowed here, including a missing session. The task-state update
        // is then silently lost.
        try {
            session.rpc.send("task-state-update", params);
        } catch (Exception e) {
            e.toString();
        }
    }

    public void reportLocalDevicePingBlasterPing(String host, String blasterId, int latency) {
        List<Object> params = new ArrayList<>();
        params.add(host);
        params.add(blasterId);
        params.add(latency);
        session.rpc.send("local-device-ping-blaster-ping", params);
    }

    /**
     * If a put fails, the partly filled object is still sent.
     */
    public void reportUpnpCommandResult(String command, String output, long time) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("command", command);
            obj.put("response", output);
            obj.put("timestamp", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<Object> params = new ArrayList<>();
        params.add(obj);
        session.rpc.send("upnp-command-result", params);
    }

    public void reportStatusObject(String key, String section, String value) {
        List<Object> params = new ArrayList<>();
        params.add(key);
        params.add(section);
        params.add(value);
        session.rpc.send("status-object", params);
    }

    /**
     * Params are host, blasterId, then latencies. Unboxing a null element throws
     * NullPointerException.
     */
    public void reportLocalDevicePingBlasterResult(String host, String blasterId, List<Integer> data) {
        List<Object> params = new ArrayList<Object>();
        JSONArray json = new JSONArray();
        for (Integer i : data) {
            json.put(i.intValue());
        }
        params.add(host);
        params.add(blasterId);
        params.add(json);
        session.rpc.send("local-device-ping-blaster-result", params);
    }


    /**
     * Latencies are unboxed one by one, so a null element throws NullPointerException before
     * anything is sent.
     */
    public void reportPingBlasterResult(String blasterId, List<Integer> data) {
        List<Object> params = new ArrayList<Object>();
        JSONArray json = new JSONArray();
        for (Integer i : data) {
            json.put(i.intValue());
        }
        params.add(blasterId);
        params.add(json);
        session.rpc.send("ping-blaster-result", params);
    }

    public void reportConnectivityCheckResult(List<ServerConnectivityCheck.ServerCheckResult> results) {
        JSONArray array = new JSONArray();
        for (ServerConnectivityCheck.ServerCheckResult result : results) {
            array.put(result.toJson());
        }

        List<Object> params = new ArrayList<Object>();
        params.add(array);

        session.rpc.send("connectivity-check-result", params);
    }

    /**
     * Each entry goes out as its own "ssdp-query-result" message before a single
     * "ssdp-query-finished" carrying sid and 3. With an empty list, only the finished message is
     * sent.
     */
    public void reportSsdpQueryResults(List<ServiceCache.ServiceEntry> entries, String sid) {
        for (ServiceCache.ServiceEntry entry : entries) {
            List<Object> params = new ArrayList<>();
            params.add(entry.toJson());
            session.rpc.send("ssdp-query-result", params);
        }
        List<Object> params = new ArrayList<>();
        params.add(sid);
        params.add(3);
        session.rpc.send("ssdp-query-finished", params);
    }

    /**
     * If any put throws, nothing is sent for the whole cache.
     */
    public void reportArpCache(Map<String, String> entries) {
        try {
            JSONObject obj = new JSONObject();
            for (String key : entries.keySet()) {
                obj.put(key, entries.get(key));
            }
            List<Object> params = new ArrayList<>();
            params.add(obj);
            session.rpc.send("arp-cache", params);
        } catch (JSONException e) {
            //ignored
        }
    }

    public void setUserProperty(Map<String, String> properties, GarnoLixCallback<Boolean> cb) {
        httpApi.setUserProperty(clientId, properties, cb);
    }

    public void requestWifiPasswordDetails(Set<String> data, int total) {
        // A null callback is passed, so the outcome of this request never reaches the caller.
        httpApi.requestWifiPasswordDetails(clientId, data, total, null);
    }

    public void reportUdpSessionTimeoutCheckComplete() {
        ArrayList<Object> params = new ArrayList<Object>();
        session.rpc.send("udp-session-timeout-check-complete", params);
    }

    /**
     * This is the receive side of "socket-connection-stat", keyed bytesReceived instead of
     * bytesSent.
     */
    public void reportSocketReceived(int bytes, long time) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("bytesReceived", bytes);
            obj.put("timestamp", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<Object> params = new ArrayList<Object>();
        params.add(obj);
        session.rpc.send("socket-connection-stat", params);
    }

    public void openUdpPortForTest(int port, GarnoLixCallback<List<Object>> cb) {
        List<Object> params = new ArrayList<Object>();
        params.add(port);
        session.rpc.call("open-udp-port-for-test", params, cb);
    }

    public void getClientConfig(GarnoLixCallback<JSONObject> cb) {
        httpApi.getClientConfig(cb);
    }

    public void reportDnsResult(String status) {
        List<Object> params = new ArrayList<Object>();
        params.add(status);
        session.rpc.send("dns-result", params);
    }

    public void reportTcpDeviceIdentification(String host, String type) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("host", host);
            obj.put("identifier", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<Object> params = new ArrayList<Object>();
        params.add(obj);
        session.rpc.send("tcp-device-identification", params);

    }

    public void reportBroadcastResult(String requestId, String host, String data) {
        List<Object> params = new ArrayList<>();
        params.add(requestId);
        params.add(host);
        params.add(data);
        session.rpc.send("broadcast-result", params);
    }

    public void reportNetworkMapTraceroute(String networkMapKey, String ip, List<String> data) {
        List<Object> params = new ArrayList<>();
        // Wire order is ip first, then networkMapKey, the reverse of the parameter order.
        params.add(ip);
        params.add(networkMapKey);
        JSONArray jsonData = new JSONArray();
        for (String item : data) {
            jsonData.put(item);
        }
        params.add(jsonData);
        session.rpc.send("network-map-traceroute-result", params);
    }

    public void reportHnapResults(String host, List<HnapHelper.HnapResult> results) {
        JSONArray arr = new JSONArray();
        for (HnapHelper.HnapResult result : results) {
            arr.put(result.toJson());
        }

        List<Object> params = new ArrayList<>();
        params.add(host);
        params.add(arr);

        session.rpc.send("hnap-results", params);
    }

    /**
     * Every ip maps to an array of its hostnames. A JSONException on any put drops the whole
     * message.
     */
    public void reportIpToHostnameResult(Map<String, List<String>> hostnames) {
        try {
            JSONObject payload = new JSONObject();
            for (String ip : hostnames.keySet()) {
                JSONArray hostArr = new JSONArray();
                for (String host : hostnames.get(ip)) {
                    hostArr.put(host);
                }
                payload.put(ip, hostArr);
            }

            List<Object> params = new ArrayList<>();
            params.add(payload);

            session.rpc.send("ip-to-hostname-result", params);

        } catch (JSONException e) {
            //ignored
        }
    }

    public void reportFinishAnalysis() {
        session.rpc.send("finish-analysis", new ArrayList<Object>());
    }

    public void getUdpHostAndPortForSessionTest(GarnoLixCallback<List<Object>> cb) {
        ArrayList<Object> params = new ArrayList<Object>();
        session.rpc.call("get-udp-host-and-port-for-session-test", params, cb);
    }

    public void reportTraceroute(String data) {
        List<Object> params = new ArrayList<>();
        params.add(data);
        session.rpc.send("traceroute-result", params);
    }
}
