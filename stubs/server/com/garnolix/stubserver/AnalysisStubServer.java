// Stand-in for the network-analysis SDK's backend (com.garnolix.androidsdk; the real one can't be
// had), for tests and local runs. It keeps its state in memory and listens on 127.0.0.1 only:
// - the REST API of discovery/http/HttpApi under {apiUrl()}: server-list, create-client,
//   user-event, user-property, wifi-password-details, track-client-exception, config;
// - the analysis server that /server-list names: the line-based JSON session of session.Session
//   with its "rpc" channel (init, identify, open-tcp-port-for-test, open-udp-port-for-test,
//   get-udp-host-and-port-for-session-test, and every result the tasks send) and its "proxy"
//   channel (relay());
// - the TCP and UDP ports that the port checks ask it to open: they echo what they get.
// The /config it serves switches off every task that can only reach outside addresses (speed
// test, ping blaster to google.com, SSDP and NSD multicast, broadcast, the ARP sweep and hostname
// query, HTTP device discovery, the DNS query to 8.8.8.8, WAN SOAP) and the local ping blaster,
// and leaves out "hostname", so the DNS lookup and the traceroute send nothing. What stays on
// reaches only this server and the phone's gateway.
package com.garnolix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The analysis backend, working from memory: registered installs with their user properties,
 * events and password details, reported exceptions, analysis sessions with everything they sent.
 * Use: {@code s = new AnalysisStubServer(); s.start(); ... s.apiUrl() ...; s.stop();}
 */
public class AnalysisStubServer {

    /** An install (known from create-client or its first request), with what the SDK told about its user. */
    public static final class Client {
        public final String clientId, apiKey;
        /** Whether it registered itself (create-client). */
        public boolean registered;
        public final Map<String, String> properties = new LinkedHashMap<>();
        public final List<String> events = new ArrayList<>();
        public JsonObject wifiPasswordDetails;

        Client(String clientId, String apiKey) { this.clientId = clientId; this.apiKey = apiKey; }
    }

    /** An exception the SDK reported (track-client-exception). */
    public static final class Report {
        public final String clientId, exception;
        public final boolean wasCaught;

        Report(String clientId, String exception, boolean wasCaught) {
            this.clientId = clientId; this.exception = exception; this.wasCaught = wasCaught;
        }
    }

    /** One message a session sent on its rpc channel: a result ("send") or a call. */
    public static final class Message {
        public final String name;
        public final JsonArray params;

        Message(String name, JsonArray params) { this.name = name; this.params = params; }

        @Override
        public String toString() { return name + " " + params; }
    }

    /** A TCP connection the server had the phone open (proxy channel): what came back, and whether it ended. */
    public static final class Relay {
        public final String host;
        public final int port;
        public final ByteArrayOutputStream received = new ByteArrayOutputStream();
        public volatile boolean closed;

        Relay(String host, int port) { this.host = host; this.port = port; }
    }

    /** One analysis session of a client: its init data, the gateway it asked to identify, its messages. */
    public static final class Session {
        public final String clientId;
        public JsonObject init;
        public String identified;
        public final List<Message> messages = new ArrayList<>();
        public final Map<UUID, Relay> relays = new LinkedHashMap<>();
        public volatile boolean closed;
        private Writer out;

        Session(String clientId) { this.clientId = clientId; }

        /** The parameters of every message with this name, oldest first. */
        public synchronized List<JsonArray> sent(String name) {
            List<JsonArray> found = new ArrayList<>();
            for (Message m : messages) if (m.name.equals(name)) found.add(m.params);
            return found;
        }
    }

    private final Map<String, Client> clients = new LinkedHashMap<>();
    private final List<Report> exceptions = new ArrayList<>();
    private final List<Session> sessions = new ArrayList<>();
    /** Test ports that a session has asked to open. */
    private final Set<Integer> openTcp = new HashSet<>(), openUdp = new HashSet<>();
    private JsonObject config;

    private HttpServer http;
    private ServerSocket sessionSocket, tcpTestSocket;
    private DatagramSocket udpTestSocket;
    private ExecutorService pool;

    // ------------------------------------------------------------------------------ lifecycle

    /** Starts the REST API, the session server and the test ports on 127.0.0.1, on free ports. */
    public synchronized void start() throws IOException {
        if (http != null) throw new IllegalStateException("already started");
        InetAddress loopback = InetAddress.getLoopbackAddress();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "analysis-stub-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.setExecutor(pool);
        http.createContext("/api", this::exchange);
        http.start();
        sessionSocket = new ServerSocket(0, 50, loopback);
        tcpTestSocket = new ServerSocket(0, 50, loopback);
        udpTestSocket = new DatagramSocket(new InetSocketAddress(loopback, 0));
        config = defaultConfig();
        pool.execute(() -> accept(sessionSocket, this::session));
        pool.execute(() -> accept(tcpTestSocket, this::tcpEcho));
        pool.execute(this::udpEcho);
    }

    /** "http://127.0.0.1:port/api", the SDK's base URL (the setting garnolix.api.url). */
    public synchronized String apiUrl() {
        if (http == null) throw new IllegalStateException("not started");
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        close(sessionSocket);
        close(tcpTestSocket);
        udpTestSocket.close();
        synchronized (sessions) {
            for (Session s : sessions) close(s);
        }
        pool.shutdownNow();
        http = null;
    }

    /** Start command: {@code AnalysisStubServer}; prints the API URL and runs until stopped. */
    public static void main(String[] args) throws Exception {
        AnalysisStubServer server = new AnalysisStubServer();
        server.start();
        System.out.println(server.apiUrl());
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        new CountDownLatch(1).await();
    }

    /**
     * The scan configuration that /config serves. Every task that can only reach outside addresses
     * is off; the others are kept short. "hostname" stays out: without it nothing is looked up or
     * traced.
     */
    private JsonObject defaultConfig() {
        JsonObject c = new JsonObject();
        for (String off : new String[] {"speedTestEnabled", "pingBlasterEnabled", "ssdpEnabled", "nsdEnabled",
                "arpDiscoveryEnabled", "arpHostnameQueryEnabled3", "httpDeviceDiscoveryEnabled", "broadcastDiscoveryEnabled",
                "dnsQueryEnabled", "wanSoapTaskEnabled", "localDevicePingBlasterEnabled", "mtrTaskEnabled",
                "udpSessionTimeoutCheckEnabled"}) {
            c.addProperty(off, false);
        }
        c.addProperty("wifiInformationTaskTimeoutMillis", 300);
        c.addProperty("wifiInformationTaskScanDelayMillis", 100);
        c.addProperty("tcpPortCheckTaskMaxTimeMillis", 5000);
        c.addProperty("udpPortCheckTaskMaxTimeMillis", 5000);
        c.addProperty("hnapTimeoutMillis", 3000);
        c.addProperty("hnapHttpTimeoutMillis", 1000);
        c.add("tcpPortsToCheck", array(tcpTestSocket.getLocalPort()));
        c.add("udpPortsToCheck", array(udpTestSocket.getLocalPort()));
        JsonObject check = new JsonObject();
        check.addProperty("location", "analysis-server");
        check.addProperty("url", apiUrl() + "/connectivity-check");
        c.add("connectivityChecks", array(check));
        return c;
    }

    // ------------------------------------------------------------------------------ for tests

    /** The live configuration that /config serves; a test may change it. */
    public synchronized JsonObject config() {
        return config;
    }

    /** The install with this id, or null. */
    public Client client(String clientId) {
        synchronized (clients) {
            return clients.get(clientId);
        }
    }

    public List<Client> clients() {
        synchronized (clients) {
            return new ArrayList<>(clients.values());
        }
    }

    /** The reported exceptions, oldest first. */
    public List<Report> exceptions() {
        synchronized (exceptions) {
            return new ArrayList<>(exceptions);
        }
    }

    /** The analysis sessions, oldest first. */
    public List<Session> sessions() {
        synchronized (sessions) {
            return new ArrayList<>(sessions);
        }
    }

    /**
     * Has the phone of this session open a TCP connection to host:port and relay it (the proxy
     * channel), as the analysis server does to reach devices on the phone's network. Returns the
     * connection's id; what comes back is kept in session.relays.
     */
    public UUID relay(Session session, String host, int port) {
        UUID id = UUID.randomUUID();
        synchronized (session) {
            session.relays.put(id, new Relay(host, port));
        }
        JsonObject m = new JsonObject();
        m.addProperty("channel", "proxy");
        m.addProperty("type", "connect");
        m.addProperty("id", id.toString());
        m.addProperty("host", host);
        m.addProperty("port", port);
        write(session, m);
        return id;
    }

    // ------------------------------------------------------------------------------ REST API

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject answer;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            String key = ex.getRequestHeaders().getFirst("X-RT-API-KEY");
            byte[] body = ex.getRequestBody().readAllBytes();
            String route = ex.getRequestMethod() + " " + path.substring("/api".length());
            if (route.equals("GET ") || route.equals("GET /connectivity-check")) {
                // What the internet check and the connectivity check read: no key needed.
                answer = obj("token", "garnolix", "success", true);
            } else if (key == null || key.isEmpty()) {
                status = 401;
                answer = obj("success", false, "error", "missing-api-key");
            } else {
                answer = route(route, key, body, ex.getRequestHeaders().getFirst("Content-Type"));
                if (answer == null) {
                    status = 404;
                    answer = obj("success", false, "error", "not-found");
                } else if (answer.has("error")) {
                    status = 400;
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = obj("success", false, "error", "bad-request");
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject route(String route, String apiKey, byte[] body, String contentType) {
        switch (route) {
            case "GET /server-list": {
                JsonObject server = obj("ip", "127.0.0.1", "port", sessionSocket.getLocalPort(), "isSecure", false);
                JsonObject o = new JsonObject();
                o.add("serverList", array(server));
                return o;
            }
            case "GET /config": {
                JsonObject o = new JsonObject();
                synchronized (this) {
                    JsonObject c = config.deepCopy();
                    // The WAN SOAP task reads SSDP's results, so it stays off whenever SSDP is off.
                    boolean ssdp = c.has("androidSSDPEnabled") ? c.get("androidSSDPEnabled").getAsBoolean()
                            : !c.has("ssdpEnabled") || c.get("ssdpEnabled").getAsBoolean();
                    if (!ssdp) {
                        c.addProperty("wanSoapTaskEnabled", false);
                        c.addProperty("androidWanSoapTaskEnabled", false);
                    }
                    o.add("config", c);
                }
                return o;
            }
            case "POST /create-client": {
                synchronized (clients) {
                    Client c = known(json(body), apiKey);
                    if (c == null) return obj("success", false, "error", "client-of-another-key");
                    c.registered = true;
                }
                return obj("success", true);
            }
            case "POST /user-event": {
                JsonObject in = json(body);
                synchronized (clients) {
                    Client c = known(in, apiKey);
                    if (c == null) return obj("success", false, "error", "client-of-another-key");
                    c.events.add(in.get("eventName").getAsString());
                }
                return obj("success", true);
            }
            case "PUT /user-property": {
                JsonObject in = json(body);
                synchronized (clients) {
                    Client c = known(in, apiKey);
                    if (c == null) return obj("success", false, "error", "client-of-another-key");
                    for (Map.Entry<String, JsonElement> e : in.getAsJsonObject("obj").entrySet()) {
                        c.properties.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
                    }
                }
                return obj("success", true);
            }
            case "PUT /wifi-password-details": {
                JsonObject in = json(body);
                synchronized (clients) {
                    Client c = known(in, apiKey);
                    if (c == null) return obj("success", false, "error", "client-of-another-key");
                    c.wifiPasswordDetails = in.getAsJsonObject("obj");
                }
                return obj("success", true);
            }
            case "POST /track-client-exception": {
                Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
                synchronized (exceptions) {
                    exceptions.add(new Report(form.get("clientId"), form.get("exceptionString"), "true".equals(form.get("wasCaught"))));
                }
                return obj("success", true);
            }
            default:
                return null;
        }
    }

    /**
     * The install that sent this request. The SDK sends its user's properties and events while
     * its create-client may still be on the way, so an install is also known from its first
     * request; only an install of another API key is refused.
     */
    private Client known(JsonObject in, String apiKey) {
        String id = in.get("clientId").getAsString();
        UUID.fromString(id);
        Client c = clients.get(id);
        if (c == null) clients.put(id, c = new Client(id, apiKey));
        return c.apiKey.equals(apiKey) ? c : null;
    }

    // ------------------------------------------------------------------------------ sessions

    private void session(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        JsonObject hello = JsonParser.parseString(in.readLine()).getAsJsonObject();
        if (!"hello".equals(str(hello, "type"))) {
            socket.close();
            return;
        }
        Session s = new Session(str(hello, "clientId"));
        s.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        synchronized (sessions) {
            sessions.add(s);
        }
        write(s, rpc("send", null, "connection-success", new JsonArray()));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty()) onMessage(s, JsonParser.parseString(line).getAsJsonObject());
            }
        } finally {
            synchronized (s) {
                s.closed = true;
            }
            socket.close();
        }
    }

    private void onMessage(Session s, JsonObject m) {
        if ("proxy".equals(str(m, "channel"))) {
            synchronized (s) {
                Relay r = s.relays.get(UUID.fromString(str(m, "id")));
                if (r == null) return;
                if ("data".equals(str(m, "type"))) r.received.writeBytes(Base64.getDecoder().decode(str(m, "data")));
                if ("close".equals(str(m, "type"))) r.closed = true;
            }
            return;
        }
        if (!"rpc".equals(str(m, "channel"))) return;
        String name = str(m, "name");
        JsonArray params = m.has("params") ? m.getAsJsonArray("params") : new JsonArray();
        synchronized (s) {
            s.messages.add(new Message(name, params));
        }
        if ("call".equals(str(m, "type"))) {
            write(s, rpc("reply", m.get("id").getAsInt(), null, call(s, name, params)));
        }
    }

    /** Answers a call; replies are error first: [null, result...] or ["error"]. */
    private JsonArray call(Session s, String name, JsonArray params) {
        switch (name) {
            case "init": {
                JsonObject init = params.get(0).getAsJsonObject();
                synchronized (s) {
                    s.init = init;
                }
                Client c = client(s.clientId);
                return c != null && c.apiKey.equals(str(init, "apiKey")) ? array(JsonNull.INSTANCE) : array("unknown-client");
            }
            case "identify": {
                // The gateway to identify; the server reaches it later through relay().
                JsonObject target = params.get(0).getAsJsonObject();
                String ip = str(target, "ip");
                boolean valid = ip != null && ip.matches("\\d{1,3}(\\.\\d{1,3}){3}") && target.get("port").getAsInt() > 0;
                if (valid) {
                    synchronized (s) {
                        s.identified = ip + ":" + target.get("port").getAsInt();
                    }
                }
                return array(valid);
            }
            case "open-tcp-port-for-test":
                return openPort(openTcp, tcpTestSocket.getLocalPort(), params.get(0).getAsInt());
            case "open-udp-port-for-test":
                return openPort(openUdp, udpTestSocket.getLocalPort(), params.get(0).getAsInt());
            case "get-udp-host-and-port-for-session-test":
                synchronized (openUdp) {
                    openUdp.add(udpTestSocket.getLocalPort());
                }
                return array(JsonNull.INSTANCE, "127.0.0.1", udpTestSocket.getLocalPort());
            default:
                return array("unknown-call " + name);
        }
    }

    /** Only the test port this server listens on can be opened. */
    private static JsonArray openPort(Set<Integer> open, int testPort, int port) {
        if (port != testPort) return array("cannot-open-port " + port);
        synchronized (open) {
            open.add(port);
        }
        return array(JsonNull.INSTANCE, "127.0.0.1");
    }

    private void write(Session s, JsonObject m) {
        try {
            synchronized (s) {
                if (s.closed) return;
                s.out.write(m + "\n");
                s.out.flush();
            }
        } catch (IOException e) {
            synchronized (s) {
                s.closed = true;
            }
        }
    }

    private static JsonObject rpc(String type, Integer id, String name, JsonArray list) {
        JsonObject m = new JsonObject();
        m.addProperty("channel", "rpc");
        m.addProperty("type", type);
        if (id != null) m.addProperty("id", id);
        if (name != null) m.addProperty("name", name);
        m.add("reply".equals(type) ? "result" : "params", list);
        return m;
    }

    private void close(Session s) {
        synchronized (s) {
            s.closed = true;
            try {
                if (s.out != null) s.out.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ------------------------------------------------------------------------------ test ports

    private interface Connection {
        void handle(Socket s) throws IOException;
    }

    private void accept(ServerSocket server, Connection handler) {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                pool.execute(() -> {
                    try {
                        handler.handle(s);
                    } catch (IOException | RuntimeException e) {
                        close(s);
                    }
                });
            } catch (IOException | java.util.concurrent.RejectedExecutionException e) {
                return;
            }
        }
    }

    /** Echoes once the port was opened for a test; otherwise the connection is closed at once. */
    private void tcpEcho(Socket s) throws IOException {
        boolean open;
        synchronized (openTcp) {
            open = openTcp.contains(s.getLocalPort());
        }
        try (Socket socket = s) {
            if (!open) return;
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        }
    }

    private void udpEcho() {
        byte[] buf = new byte[4096];
        while (!udpTestSocket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udpTestSocket.receive(p);
                boolean open;
                synchronized (openUdp) {
                    open = openUdp.contains(udpTestSocket.getLocalPort());
                }
                if (open) udpTestSocket.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    // ------------------------------------------------------------------------------ JSON and forms

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], element(pairs[i + 1]));
        return o;
    }

    private static JsonArray array(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) a.add(element(v));
        return a;
    }

    private static JsonElement element(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new com.google.gson.JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new com.google.gson.JsonPrimitive((Number) v);
        return v == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(v.toString());
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
