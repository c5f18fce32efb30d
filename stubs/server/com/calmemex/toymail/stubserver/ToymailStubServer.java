// Stand-in for the app's REST server (the real one can't be had), for tests and local runs.
// It answers the endpoints of api/support/ToymailApi from state kept in memory (StubState) and
// listens on 127.0.0.1 only. Tests start it in-process; main() is the start command.
package com.calmemex.toymail.stubserver;

import com.calmemex.toymail.stubserver.StubState.Account;
import com.calmemex.toymail.stubserver.StubState.Agent;
import com.calmemex.toymail.stubserver.StubState.Friendship;
import com.calmemex.toymail.stubserver.StubState.Kid;
import com.calmemex.toymail.stubserver.StubState.Message;
import com.calmemex.toymail.stubserver.StubState.Reminder;
import com.calmemex.toymail.stubserver.StubState.StoredFile;
import com.calmemex.toymail.stubserver.StubState.Toy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * The app's server, working from memory: accounts and sessions, kids, toys and their agents,
 * friends and requests, messages with their audio, reminders, consent, feedback.
 * Use: {@code s = new ToymailStubServer(); s.start(); ... s.baseUrl() ...; s.stop();}
 */
public class ToymailStubServer {

    /** A mail the server "sent": to whom, what kind (username-reminder, password-reset), its text. */
    public static final class Mail {
        public final String to, kind, text;

        Mail(String to, String kind, String text) { this.to = to; this.kind = kind; this.text = text; }

        @Override
        public String toString() { return kind + " to " + to + ": " + text; }
    }

    /** An answer other than 200: the app reads the status and the x-error-code header. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        Fail(int status, String code) {
            super(status + " " + code, null, false, false);
            this.status = status;
            this.code = code;
        }
    }

    /** One request. The body is parsed on first use, so unknown paths answer 404 whatever they carry. */
    private static final class Req {
        String method, path, host, sessionKey, contentType;
        byte[] body;
        final Map<String, String> query = new HashMap<>();
        private JsonObject json;
        private MultipartForm form;

        boolean multipart() { return MultipartForm.isMultipart(contentType); }

        MultipartForm form() {
            if (form == null) form = multipart() ? MultipartForm.parse(contentType, body) : new MultipartForm();
            return form;
        }

        JsonObject json() {
            if (json == null) {
                JsonElement e = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                json = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            }
            return json;
        }

        /** A text field of the JSON body or a text part of the multipart body. */
        String str(String name) {
            if (multipart()) return form().text(name);
            JsonElement e = json().get(name);
            return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
        }

        MultipartForm.Part part(String name) { return multipart() ? form().part(name) : null; }

        boolean has(String name) { return multipart() ? form().part(name) != null : str(name) != null; }

        boolean bool(String name) { return "true".equalsIgnoreCase(str(name)) || "1".equals(str(name)); }

        JsonArray array(String name) {
            JsonElement e = multipart() ? null : json().get(name);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }

        /** The download link of a stored file, on the host the request came to. */
        String link(String file) { return file == null ? null : "http://" + host + "/files/" + file; }
    }

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    /** Friend.RegisterStatus values. */
    private static final int NOT_FRIEND = 0, ACCEPTED = 1, PENDING = 2, RECEIVED = 3;

    private final StubState st = new StubState();
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive(iso(d)))
            .create();
    private HttpServer http;
    private ExecutorService pool;

    // ------------------------------------------------------------------------------ lifecycle

    /** Starts on 127.0.0.1 and a free port. */
    public void start() throws IOException {
        start(0);
    }

    /** Starts on 127.0.0.1 and the given port (0: a free one). */
    public synchronized void start(int port) throws IOException {
        if (http != null) throw new IllegalStateException("already started");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "toymail-stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    public synchronized int port() {
        if (http == null) throw new IllegalStateException("not started");
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:port", the base URL to give the app. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        pool.shutdownNow();
        http = null;
    }

    /** Start command: {@code ToymailStubServer [port]}; prints the base URL and runs until stopped. */
    public static void main(String[] args) throws Exception {
        ToymailStubServer server = new ToymailStubServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------------------ billing checks

    /** Whether Stripe accepted the payment behind this token. There is no Stripe here: unpaid. */
    protected boolean stripePaymentAccepted(String stripeToken) {
        return false;
    }

    /** Whether Google Play vouches for this purchase. There is no Play here: not valid. */
    protected boolean playReceiptValid(String productId, String purchaseToken) {
        return false;
    }

    // ------------------------------------------------------------------------------ the toy's side, for tests

    /** What the agent at agentUrl reports about its device (until then: "unknown"). */
    public void registerAgent(String agentUrl, String deviceId, String model) {
        synchronized (st) {
            Agent a = st.agent(agentUrl);
            a.deviceId = deviceId;
            a.model = model;
        }
    }

    /** The toy reports its battery level ("low", ...). False for an unknown toy id. */
    public boolean reportBattery(String toyId, String level) {
        synchronized (st) {
            Toy t = st.toys.get(toyId);
            if (t != null) t.battery = level;
            return t != null;
        }
    }

    /** The kid's toy sends a voice message to recipientId; returns the new message's id. */
    public String kidSendsMessage(String kidId, String recipientId, byte[] audio) {
        synchronized (st) {
            Kid kid = st.kids.get(kidId);
            if (kid == null) throw new IllegalArgumentException("unknown kid " + kidId);
            try {
                checkCanMessage(st.accounts.get(kid.parent), kidId, recipientId);
            } catch (Fail f) {
                throw new IllegalArgumentException(f.code);
            }
            String file = st.storeFile("msg", new MultipartForm.Part("file", "toy.3gp", "video/3gp", audio));
            return newMessage(kidId, recipientId, file, "0").id;
        }
    }

    /** The mails the server has "sent", oldest first. */
    public List<Mail> sentMails() {
        synchronized (st) {
            return new ArrayList<>(st.outbox);
        }
    }

    /** The Android push token the user's app registered, or null. */
    public String pushToken(String userId) {
        synchronized (st) {
            Account a = st.accounts.get(userId);
            return a != null ? a.pushTokenAndroid : null;
        }
    }

    /** The feedback received ("userId: text"), oldest first. */
    public List<String> feedback() {
        synchronized (st) {
            return new ArrayList<>(st.feedback);
        }
    }

    // ------------------------------------------------------------------------------ HTTP

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        String errorCode = null;
        String contentType = "application/json; charset=utf-8";
        byte[] out = new byte[0];
        try {
            Req r = read(ex);
            Object result;
            synchronized (st) {
                result = route(r);
            }
            if (result instanceof StoredFile) {
                out = ((StoredFile) result).bytes;
                contentType = ((StoredFile) result).contentType;
            } else {
                out = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            errorCode = f.code;
        } catch (JsonParseException | IllegalArgumentException e) {
            status = 400;
            errorCode = "bad-request";
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            errorCode = "server-error";
        }
        if (errorCode != null) {
            ex.getResponseHeaders().set("x-error-code", errorCode);
            out = gson.toJson(obj("ok", false, "err", errorCode)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        r.path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
        r.sessionKey = ex.getRequestHeaders().getFirst("session-key");
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        r.body = ex.getRequestBody().readAllBytes();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                r.query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return r;
    }

    private Object route(Req r) {
        switch (r.method + " " + r.path) {
            // accounts
            case "POST /v3/signup": return signUp(r);
            case "POST /v3/signin": return signIn(r);
            case "POST /v3/signOut": me(r); st.sessions.remove(r.sessionKey); return ok();
            case "GET /v3/username": return ok("ok", !empty(r.query.get("username")) && st.byUsername(r.query.get("username").trim()) == null);
            case "POST /v3/username/forgot": return mailTo(r, "username-reminder");
            case "POST /v2/password/reset": return mailTo(r, "password-reset");
            case "GET /activate": return activate(r);
            case "POST /v2/user": return r.multipart() ? userUpload(r) : postUser(r);
            case "POST /v2/user/record": return nicknameRecord(r);
            case "GET /v3/user/verified/consent": return getConsent(r);
            case "POST /v3/user/verified/consent": return saveConsent(r);
            case "POST /v2/feedback": st.feedback.add(me(r).id + ": " + need(r.str("message"))); return ok();
            case "POST /v3/user/verify/stripe/payment": return stripePayment(r);
            case "POST /v2/purchase/google/receipt": return playReceipt(r);
            // kids
            case "PUT /v2/kid": return updateKid(r);
            case "POST /v2/kid": return kidUpload(r);
            case "GET /v2/kid/contacts": return kidContacts(r);
            case "POST /v2/kid/contact/block": return block(myKid(r, r.str("id")).blocked, r, true);
            case "POST /v2/kid/contact/unblock": return block(myKid(r, r.str("id")).blocked, r, false);
            case "POST /v2/user/contact/block": return block(me(r).blocked, r, true);
            case "POST /v2/user/contact/unblock": return block(me(r).blocked, r, false);
            case "POST /v2/kid/cloudapp": return toggle(myKid(r, r.str("kid_id")).cloudApps, need(r.str("app_id")), r.bool("enabled"));
            case "POST /v2/kid/reminder": return toggle(myKid(r, r.str("kid_id")).cloudReminderApplets, myReminder(r, r.str("reminder_id")).id, r.bool("enabled"));
            case "POST /v2/notification/pickup": myKid(r, r.str("kid_id")).notifyOnPickup = r.bool("notify"); return ok();
            // toys
            case "POST /v2/toy": return r.multipart() ? putToy(r) : postToy(r);
            case "GET /v2/toy/agent": return agentSettings(r);
            case "POST /v2/toy/blinkup": return blinkup(r);
            case "DELETE /v2/wifi": return deleteWifi(r);
            // friends and contacts
            case "GET /v2/friends/find/name": return findByName(r);
            case "GET /v2/friends/find/email": return searchResponse(r, byEmails(Arrays.asList(String.valueOf(r.query.get("email")).split("[,;\\s]+"))));
            case "GET /v2/friends/find/facebook": return searchResponse(r, facebookAccounts());
            case "POST /v2/friends/find/network": return findInNetwork(r);
            case "POST /v2/friends/add": return friendAction(r, "add");
            case "POST /v2/friends/accept": return friendAction(r, "accept");
            case "POST /v2/friends/reject": return friendAction(r, "reject");
            case "POST /v2/friends/cancel": return friendAction(r, "cancel");
            case "POST /v2/friends/remove": return friendAction(r, "remove");
            case "GET /v2/contacts": return contacts(r);
            // messages
            case "POST /v2/message": return postMessage(r);
            case "GET /v2/messages": return messages(r);
            case "POST /v2/message/read": return messageAction(r, "read");
            case "POST /v2/message/love": return messageAction(r, "love");
            case "POST /v2/message/unlove": return messageAction(r, "unlove");
            case "POST /v2/message/hide": return messageAction(r, "hide");
            // reminders
            case "POST /v2/reminder": return createReminder(r);
            case "DELETE /v2/reminder": return deleteReminder(r);
            case "GET /v2/reminders": return ok("reminders", reminderList(r));
            default: break;
        }
        String parent = r.path.substring(0, r.path.lastIndexOf('/') + 1);
        String id = r.path.substring(parent.length());
        switch (r.method + " " + parent) {
            case "DELETE /v2/kid/": return deleteKid(r, id);
            case "DELETE /v2/toy/": return deleteToy(r, id);
            case "PUT /v2/reminder/": return updateReminder(r, id);
            case "GET /files/": if (st.files.containsKey(id)) return st.files.get(id); break;
            default: break;
        }
        throw new Fail(404, "not-found");
    }

    // ------------------------------------------------------------------------------ accounts

    private Object signUp(Req r) {
        String email = need(r.str("email")), password = r.str("password"), username = trim(r.str("username"));
        need(password);
        check(EMAIL.matcher(email).matches(), 400, "invalid-email");
        check(password.length() >= 8, 400, "invalid-password");
        check(st.byEmail(email) == null, 409, "email-already-exists");
        check(empty(username) || st.byUsername(username) == null, 409, "name-already-exists");
        Account a = new Account(st.newId());
        a.email = email;
        a.password = password;
        a.username = empty(username) ? null : username;
        a.language = r.str("language");
        a.activationCode = st.hex(12);
        st.accounts.put(a.id, a);
        st.outbox.add(new Mail(a.email, "activation", "Open http://" + r.host + "/activate?code=" + a.activationCode
                + " to activate your account"));
        return ok();
    }

    /** The link mailed at email sign-up (opened in a browser, not by the app): activates the account. */
    private Object activate(Req r) {
        Account a = st.byActivationCode(need(r.query.get("code")));
        check(a != null, 404, "invalid-code");
        a.activated = true;
        return ok();
    }

    /**
     * type "TM": username or email with the password; type "FB": the account of a Facebook token, else the
     * account of the Facebook email sent as username (which keeps the renewed token), or a new one.
     * An account not activated yet gets blockedStatus 2 (pending) and no session.
     */
    private Object signIn(Req r) {
        String type = r.str("type");
        Account a;
        if ("FB".equalsIgnoreCase(type)) {
            String token = need(r.str("accessToken"));
            String email = trim(r.str("username"));
            a = st.byFacebookToken(token);
            if (a == null && !empty(email)) a = st.byEmail(email);
            if (a == null) {
                a = new Account(st.newId());
                a.activated = true;                 // Facebook vouches for the email
                a.name = trim(r.str("name"));
                if (!empty(email) && EMAIL.matcher(email).matches()) a.email = email;
                st.accounts.put(a.id, a);
            }
            a.facebookToken = token;
        } else {
            check(type == null || "TM".equalsIgnoreCase(type), 400, "invalid-type");
            String login = need(r.str("username"));
            String password = r.str("password");
            need(password);
            a = st.byUsername(login) != null ? st.byUsername(login) : st.byEmail(login);
            check(a != null, 401, "invalid-email");
            check(password.equals(a.password), 401, "invalid-password");
        }
        if (r.has("language")) a.language = r.str("language");
        if (!a.activated) return ok("userId", a.id, "email", a.email, "username", a.username, "blockedStatus", 2);
        String key = st.hex(20);
        st.sessions.put(key, a.id);
        JsonObject o = ok("sessionKey", key, "userId", a.id, "email", a.email, "username", a.username,
                "blockedStatus", 0, "newUser", !a.signedInBefore);
        a.signedInBefore = true;
        return o;
    }

    /** Username reminder or password reset: ok and a mail "sent" for a known email, ok false otherwise. */
    private Object mailTo(Req r, String kind) {
        Account a = st.byEmail(need(r.str("email")));
        if (a == null) return ok("ok", false);
        String text = !kind.equals("password-reset") ? "Your username is " + a.username : "Reset code " + st.hex(8);
        st.outbox.add(new Mail(a.email, kind, text));
        return ok();
    }

    /** JSON POST v2/user: username, name, push token, time zone. */
    private Object postUser(Req r) {
        Account me = me(r);
        String username = trim(r.str("username"));
        if (username != null) {
            Account other = st.byUsername(need(username));
            check(other == null || other == me, 409, "name-already-exists");
            me.username = username;
        }
        if (r.has("name")) me.name = r.str("name");
        if (r.has("pushTokenAndroid")) me.pushTokenAndroid = r.str("pushTokenAndroid");
        if (r.has("timezone")) me.timezone = r.str("timezone");
        if (r.has("pushToSandbox")) me.pushToSandbox = r.str("pushToSandbox");
        return ok();
    }

    /** Multipart POST v2/user: the user's voice record and/or photo, with _id = the user's id. */
    private Object userUpload(Req r) {
        Account me = me(r);
        check(r.str("_id") == null || me.id.equals(r.str("_id")), 403, "forbidden");
        check(r.part("record") != null || r.part("photo") != null, 400, "missing-params");
        if (r.part("record") != null) me.record = st.storeFile("user-record", r.part("record"));
        if (r.part("photo") != null) me.photo = st.storeFile("user-photo", r.part("photo"));
        return ok();
    }

    /** Multipart POST v2/user/record: the user's name as recorded for one kid (part kid_id). */
    private Object nicknameRecord(Req r) {
        Account me = me(r);
        check(r.part("record") != null, 400, "missing-params");
        Kid kid = st.kids.get(need(r.str("kid_id")));
        check(kid != null, 404, "kid-not-found");
        check(kid.parent.equals(me.id) || st.friends(me.id, kid.parent), 403, "forbidden");
        me.nicknameRecords.put(kid.id, st.storeFile("nickname", r.part("record")));
        return ok();
    }

    private Object getConsent(Req r) {
        Account me = me(r);
        return me.consentMethod != null ? ok() : ok("ok", false, "err", "consent-required");
    }

    /** Consent by "questions", or by "creditcard" once a Stripe payment was verified. */
    private Object saveConsent(Req r) {
        Account me = me(r);
        String method = need(r.str("method"));
        if (!method.equals("questions") && !method.equals("creditcard")) return ok("ok", false, "err", "method-not-known");
        if (method.equals("creditcard") && !me.stripePaymentVerified) return ok("ok", false, "err", "payment-not-verified");
        me.consentMethod = method;
        me.consentDate = new Date();
        return ok();
    }

    private Object stripePayment(Req r) {
        Account me = me(r);
        if (!stripePaymentAccepted(need(r.str("stripeToken")))) return ok("ok", false, "err", "payment-not-accepted");
        me.stripePaymentVerified = true;
        return ok();
    }

    private Object playReceipt(Req r) {
        Account me = me(r);
        String productId = need(r.str("productId"));
        if (!playReceiptValid(productId, need(r.str("token")))) return ok("ok", false, "err", "receipt-not-valid");
        me.cloudSubscribed = true;
        me.subscriptionProduct = productId;
        return ok();
    }

    // ------------------------------------------------------------------------------ kids

    /** PUT v2/kid: the fields the body carries (Gson leaves out nulls). */
    private Object updateKid(Req r) {
        Kid kid = myKid(r, r.str("_id"));
        if (r.has("name")) kid.name = r.str("name");
        if (r.has("timezone")) kid.timezone = r.str("timezone");
        if (r.has("wakeTime")) kid.wakeTime = r.str("wakeTime");
        if (r.has("sleepTime")) kid.sleepTime = r.str("sleepTime");
        if (r.has("volume")) kid.volume = r.str("volume");
        if (r.has("dob")) kid.dob = parseDate(r.str("dob"));
        return ok();
    }

    /** Multipart POST v2/kid: the kid's voice record and/or photo, with _id = the kid's id. */
    private Object kidUpload(Req r) {
        check(r.multipart(), 400, "missing-params");
        Kid kid = myKid(r, r.str("_id"));
        check(r.part("record") != null || r.part("photo") != null, 400, "missing-params");
        if (r.part("record") != null) kid.record = st.storeFile("kid-record", r.part("record"));
        if (r.part("photo") != null) kid.photo = st.storeFile("kid-photo", r.part("photo"));
        return ok();
    }

    private Object deleteKid(Req r, String id) {
        Kid kid = myKid(r, id);
        st.kids.remove(kid.id);
        st.toys.values().removeIf(t -> kid.id.equals(t.kidId));
        return ok();
    }

    /** The kid's trusted circle: the parent's other kids, accepted friends and their kids. */
    private Object kidContacts(Req r) {
        Kid kid = myKid(r, r.query.get("id"));
        List<String> ids = new ArrayList<>();
        for (Kid k : st.kidsOf(kid.parent)) if (!k.id.equals(kid.id)) ids.add(k.id);
        for (String friend : st.acceptedFriendsOf(kid.parent)) {
            ids.add(friend);
            for (Kid k : st.kidsOf(friend)) ids.add(k.id);
        }
        JsonArray contacts = new JsonArray();
        for (String id : ids) contacts.add(obj("_id", id, "blocked", kid.blocked.contains(id)));
        return ok("contacts", contacts);
    }

    private JsonObject block(Set<String> blocked, Req r, boolean block) {
        String contact = need(r.str("contact_id"));
        check(st.accounts.containsKey(contact) || st.kids.containsKey(contact), 404, "contact-not-found");
        return toggle(blocked, contact, block);
    }

    private JsonObject toggle(Set<String> set, String value, boolean on) {
        if (on) set.add(value); else set.remove(value);
        return ok();
    }

    // ------------------------------------------------------------------------------ toys

    /** Multipart POST v2/toy: a new kid (createNewKid) with its toy, answered as a PutToyResponse. */
    private Object putToy(Req r) {
        Account me = me(r);
        String deviceId = need(r.str("device_id"));
        Kid kid;
        if (r.has("createNewKid") && !r.bool("createNewKid")) {
            kid = myKid(r, r.str("kid_id"));
        } else {
            kid = new Kid(st.newId(), me.id);
            kid.name = need(r.str("name"));
            kid.timezone = r.str("timezone");
            kid.sleepTime = r.str("sleepTime");
            kid.wakeTime = r.str("wakeTime");
            kid.dob = parseDate(r.str("dob"));
            if (r.part("photo") != null) kid.photo = st.storeFile("kid-photo", r.part("photo"));
            if (r.part("record") != null) kid.record = st.storeFile("kid-record", r.part("record"));
            st.kids.put(kid.id, kid);
        }
        Toy toy = attachToy(kid, deviceId, r.str("agent_url"), r.str("model"));
        List<String> toyIds = new ArrayList<>();
        for (Toy t : st.toysOf(kid.id)) toyIds.add(t.id);
        return ok("toy", toyJson(toy), "kid", obj("_id", kid.id, "name", kid.name, "photo", r.link(kid.photo),
                "dob", kid.dob, "record", r.link(kid.record), "timestamp", kid.created, "parents", kid.parent,
                "timezone", kid.timezone, "toys", toyIds, "blocked_contacts", kid.blocked));
    }

    /** JSON POST v2/toy: a toy for an existing kid. */
    private Object postToy(Req r) {
        Kid kid = myKid(r, r.str("kid_id"));
        return ok("toy", toyJson(attachToy(kid, need(r.str("device_id")), r.str("agent_url"), r.str("model"))));
    }

    /** The toy with this device id (set up again after BlinkUp) or a new one, given to kid. */
    private Toy attachToy(Kid kid, String deviceId, String agentUrl, String model) {
        Toy toy = null;
        for (Toy t : st.toys.values()) if (deviceId.equals(t.deviceId)) toy = t;
        if (toy == null) {
            toy = new Toy(st.newId());
            toy.deviceId = deviceId;
            st.toys.put(toy.id, toy);
        }
        toy.kidId = kid.id;
        toy.timestamp = new Date();
        if (!empty(model)) toy.model = model;
        if (!empty(agentUrl)) {
            toy.agentUrl = agentUrl;
            Agent agent = st.agent(agentUrl);
            agent.deviceId = deviceId;
            if (!empty(model)) agent.model = model;
        }
        return toy;
    }

    private Object deleteToy(Req r, String id) {
        Toy toy = st.toys.get(id);
        check(toy != null, 404, "toy-not-found");
        myKid(r, toy.kidId);
        st.toys.remove(id);
        return ok();
    }

    /** GET v2/toy/agent?url= or ?kid=: the agent's device id, model and Wi-Fi networks. */
    private Object agentSettings(Req r) {
        me(r);
        String url = r.query.get("url");
        if (!empty(url)) return agentResponse(st.agent(url), null);
        Kid kid = myKid(r, r.query.get("kid"));
        List<Toy> toys = st.toysOf(kid.id);
        check(!toys.isEmpty(), 404, "toy-not-found");
        Toy toy = toys.get(0);
        return agentResponse(toy.agentUrl == null ? new Agent() : st.agent(toy.agentUrl), toy);
    }

    /** POST v2/toy/blinkup: the Wi-Fi networks given to the agent. */
    private Object blinkup(Req r) {
        me(r);
        Agent agent = st.agent(need(r.str("agentURL")));
        for (JsonElement e : r.array("addWifi")) {
            String ssid = field(e, "ssid");
            if (!empty(ssid)) agent.wifis.put(ssid, field(e, "pw") == null ? "" : field(e, "pw"));
        }
        return agentResponse(agent, null);
    }

    private Object deleteWifi(Req r) {
        Kid kid = myKid(r, r.str("kidId"));
        for (Toy t : st.toysOf(kid.id)) {
            if (t.agentUrl == null) continue;
            for (JsonElement e : r.array("deleteWifi")) st.agent(t.agentUrl).wifis.remove(field(e, "ssid"));
        }
        return ok();
    }

    /** An agent the server has heard nothing about reports device id and model "unknown". */
    private JsonObject agentResponse(Agent agent, Toy toy) {
        String deviceId = toy != null ? toy.deviceId : agent.deviceId;
        String model = toy != null && toy.model != null ? toy.model : agent.model;
        return ok("settings", obj("device_id", deviceId != null ? deviceId : "unknown",
                "model", model != null ? model : "unknown", "wifis", agent.wifis.keySet()));
    }

    // ------------------------------------------------------------------------------ friends and contacts

    private Object findByName(Req r) {
        String q = trim(r.query.get("name"));
        List<Account> found = new ArrayList<>();
        for (Account a : st.accounts.values()) {
            if (!empty(q) && (contains(a.username, q) || contains(a.name, q))) found.add(a);
        }
        return searchResponse(r, found);
    }

    private Object findInNetwork(Req r) {
        List<String> emails = new ArrayList<>();
        for (JsonElement e : r.array("emails")) if (e.isJsonPrimitive()) emails.add(e.getAsString());
        Set<Account> found = new LinkedHashSet<>(byEmails(emails));
        if (!empty(r.str("token"))) found.addAll(facebookAccounts());
        return searchResponse(r, found);
    }

    private List<Account> byEmails(Collection<String> emails) {
        List<Account> found = new ArrayList<>();
        for (String e : emails) {
            Account a = empty(e) ? null : st.byEmail(e.trim());
            if (a != null && !found.contains(a)) found.add(a);
        }
        return found;
    }

    /** There is no Facebook to ask for a friend list: these are all accounts that use Facebook. */
    private List<Account> facebookAccounts() {
        List<Account> found = new ArrayList<>();
        for (Account a : st.accounts.values()) if (a.facebookToken != null) found.add(a);
        return found;
    }

    /** SearchFriendsResponse: the accounts found, but the user, with their relation to the user. */
    private JsonObject searchResponse(Req r, Collection<Account> found) {
        Account me = me(r);
        JsonArray users = new JsonArray();
        for (Account a : found) {
            if (a == me) continue;
            users.add(obj("_id", a.id, "name", displayName(a), "email", a.email, "photo", r.link(a.photo),
                    "registered", status(me.id, a.id)));
        }
        return ok("users", users);
    }

    /** Friend.RegisterStatus of other as viewer sees it. */
    private int status(String viewer, String other) {
        Friendship f = st.relation(viewer, other);
        if (f == null) return NOT_FRIEND;
        if (f.accepted) return ACCEPTED;
        return f.from.equals(viewer) ? PENDING : RECEIVED;
    }

    private Object friendAction(Req r, String action) {
        Account me = me(r);
        Account other = st.accounts.get(need(r.str("id")));
        check(other != null, 404, "user-not-found");
        check(other != me, 400, "invalid-friend");
        String key = StubState.pairKey(me.id, other.id);
        int status = status(me.id, other.id);
        switch (action) {
            case "add":
                if (status == NOT_FRIEND) st.friendships.put(key, new Friendship(me.id, other.id));
                if (status == RECEIVED) st.friendships.get(key).accepted = true; // both asked
                return ok();
            case "accept":
                check(status == RECEIVED || status == ACCEPTED, 404, "request-not-found");
                st.friendships.get(key).accepted = true;
                return ok();
            case "reject": check(status == RECEIVED, 404, "request-not-found"); break;
            case "cancel": check(status == PENDING, 404, "request-not-found"); break;
            default: check(status == ACCEPTED, 404, "not-a-friend"); break;
        }
        st.friendships.remove(key);
        return ok();
    }

    /** GET v2/contacts: the user, friends and requests, own and friends' kids, and their toys. */
    private Object contacts(Req r) {
        Account me = me(r);
        String fbToken = trim(r.query.get("fbToken"));
        if (!empty(fbToken) && me.facebookToken == null && st.byFacebookToken(fbToken) == null) {
            me.facebookToken = fbToken; // the user connected Facebook in the app
        }
        JsonArray friends = new JsonArray();
        List<String> friendIds = new ArrayList<>(), requests = new ArrayList<>(), blockedBy = new ArrayList<>();
        for (Friendship f : st.friendships.values()) {
            if (!f.from.equals(me.id) && !f.to.equals(me.id)) continue;
            Account other = st.accounts.get(f.from.equals(me.id) ? f.to : f.from);
            int status = status(me.id, other.id);
            if (status == ACCEPTED) friendIds.add(other.id);
            if (status == RECEIVED) requests.add(other.id);
            friends.add(obj("_id", other.id, "name", displayName(other), "email", other.email,
                    "photo", r.link(other.photo), "registered", status, "blocked", me.blocked.contains(other.id) ? 1 : 0));
        }
        List<Kid> kidList = st.kidsOf(me.id);
        for (String friend : friendIds) kidList.addAll(st.kidsOf(friend));
        JsonArray kids = new JsonArray(), toys = new JsonArray();
        for (Kid k : kidList) {
            kids.add(obj("_id", k.id, "name", k.name, "photo", r.link(k.photo), "record", r.link(k.record),
                    "dob", k.dob, "timezone", k.timezone, "wakeTime", k.wakeTime, "sleepTime", k.sleepTime,
                    "volume", k.volume, "parent", k.parent, "blocked", me.blocked.contains(k.id) ? 1 : 0,
                    "notifyOnPickup", k.notifyOnPickup, "cloudApps", k.cloudApps,
                    "cloudReminderApplets", k.cloudReminderApplets));
            for (Toy t : st.toysOf(k.id)) toys.add(toyJson(t));
        }
        for (Account a : st.accounts.values()) if (a.blocked.contains(me.id)) blockedBy.add(a.id);
        int unread = 0;
        for (Message m : st.messages.values()) if (m.unread && m.recipient.equals(me.id)) unread++;
        JsonObject user = obj("id", me.id, "_id", me.id, "name", me.name, "email", me.email, "username", me.username,
                "photo", r.link(me.photo), "record", r.link(me.record), "cloudSubscribed", me.cloudSubscribed,
                "count", unread, "friends", friendIds, "requests", requests, "blocked_contacts", me.blocked,
                "blocked_by_contacts", blockedBy);
        return ok("user", user, "friends", friends, "kids", kids, "toys", toys);
    }

    // ------------------------------------------------------------------------------ messages

    private Object postMessage(Req r) {
        Account me = me(r);
        MultipartForm.Part file = r.part("file");
        check(file != null, 400, "missing-params");
        String contact = need(r.str("contact_id"));
        checkCanMessage(me, me.id, contact);
        Message m = newMessage(me.id, contact, st.storeFile("msg", file), r.str("filter"));
        return ok("message", messageJson(r, m, me.id));
    }

    private Message newMessage(String sender, String recipient, String file, String filter) {
        Message m = new Message(st.newId(), sender, recipient, file, filter);
        m.stamp = st.tick();
        st.messages.put(m.id, m);
        return m;
    }

    /**
     * owner, sending as senderId (owner or one of owner's kids), may message contact when it is one
     * of owner's kids or owner, an accepted friend or a friend's kid, and neither side blocked the other.
     */
    private void checkCanMessage(Account owner, String senderId, String contact) {
        Kid kid = st.kids.get(contact);
        Account user = st.accounts.get(contact);
        check(kid != null || user != null, 404, "contact-not-found");
        check(!contact.equals(senderId), 400, "invalid-contact");
        Account other = st.accounts.get(kid != null ? kid.parent : user.id);
        check(other == owner || st.friends(owner.id, other.id), 403, "not-a-contact");
        Kid senderKid = st.kids.get(senderId);
        boolean blocked = (other != owner && (other.blocked.contains(senderId) || other.blocked.contains(owner.id)))
                || (kid != null && (kid.blocked.contains(senderId) || kid.blocked.contains(owner.id)))
                || owner.blocked.contains(contact) || (senderKid != null && senderKid.blocked.contains(contact));
        check(!blocked, 403, "contact-blocked");
    }

    /** GET v2/messages?since=: messages changed after since that the user or their kids sent or received. */
    private Object messages(Req r) {
        Account me = me(r);
        String since = r.query.get("since");
        long after = empty(since) ? 0 : parseDate(since).getTime();
        JsonArray list = new JsonArray(), unread = new JsonArray();
        for (Message m : st.messages.values()) {
            if (!involves(me, m.sender) && !involves(me, m.recipient)) continue;
            if (m.stamp > after) list.add(messageJson(r, m, me.id));
            if (m.unread) unread.add(m.id);
        }
        return ok("now", String.valueOf(st.tick()), "messages", list, "unread", unread);
    }

    private Object messageAction(Req r, String action) {
        Account me = me(r);
        Message m = st.messages.get(need(r.str("message_id")));
        check(m != null && (involves(me, m.sender) || involves(me, m.recipient)), 404, "message-not-found");
        switch (action) {
            case "read":
                check(involves(me, m.recipient), 403, "forbidden");
                m.unread = false;
                m.listened.add(new Object[] {me.id, new Date()});
                break;
            case "love": m.loved = true; break;
            case "unlove": m.loved = false; break;
            default: m.hiddenBy.add(me.id); break;
        }
        m.stamp = st.tick();
        return ok();
    }

    /** Whether id is the user or one of the user's kids. */
    private boolean involves(Account me, String id) {
        Kid k = st.kids.get(id);
        return me.id.equals(id) || (k != null && k.parent.equals(me.id));
    }

    private JsonObject messageJson(Req r, Message m, String viewer) {
        JsonArray listened = new JsonArray();
        for (Object[] l : m.listened) listened.add(obj("who", l[0], "when", l[1]));
        return obj("_id", m.id, "sender", m.sender, "recipient", m.recipient, "link", r.link(m.file),
                "created", m.created, "unread", m.unread, "loved", m.loved, "hidden", m.hiddenBy.contains(viewer),
                "filter", m.filter, "listened", listened);
    }

    // ------------------------------------------------------------------------------ reminders

    private Object createReminder(Req r) {
        Account me = me(r);
        check(r.part("file") != null, 400, "missing-params");
        parseDate(r.str("datetime")); // a bad date answers 400 before anything is stored
        Reminder rem = new Reminder(st.newId(), me.id);
        st.reminders.put(rem.id, rem);
        return updateReminder(r, rem.id);
    }

    /** PUT /v2/reminder/{id}, as multipart (perhaps with a new sound) or as JSON; also fills a new one. */
    private Object updateReminder(Req r, String id) {
        Reminder rem = myReminder(r, id);
        if (r.has("name")) rem.name = r.str("name");
        if (r.has("type")) rem.type = r.str("type");
        if (r.has("applet")) rem.applet = r.str("applet");
        if (r.has("repeat")) rem.repeat = r.str("repeat");
        if (r.has("datetime")) rem.datetime = parseDate(r.str("datetime"));
        MultipartForm.Part file = r.part("file");
        if (file != null) {
            if (rem.file != null) st.files.remove(rem.file);
            rem.file = st.storeFile("reminder", file);
            rem.size = file.data.length;
        }
        rem.updated = new Date();
        return reminderJson(r, rem);
    }

    private Object deleteReminder(Req r) {
        Reminder rem = myReminder(r, r.str("id"));
        st.reminders.remove(rem.id);
        st.files.remove(rem.file);
        for (Kid k : st.kidsOf(rem.owner)) k.cloudReminderApplets.remove(rem.id);
        return ok();
    }

    private JsonArray reminderList(Req r) {
        Account me = me(r);
        JsonArray list = new JsonArray();
        for (Reminder rem : st.reminders.values()) if (rem.owner.equals(me.id)) list.add(reminderJson(r, rem));
        return list;
    }

    private JsonObject reminderJson(Req r, Reminder rem) {
        return obj("_id", rem.id, "owner", rem.owner, "name", rem.name, "created", rem.created,
                "updated", rem.updated, "type", rem.type, "applet", rem.applet, "link", r.link(rem.file),
                "filename", rem.file, "size", rem.size, "datetime", rem.datetime, "repeat", rem.repeat);
    }

    // ------------------------------------------------------------------------------ helpers

    /** The account of this request's session key, or 401. */
    private Account me(Req r) {
        check(!empty(r.sessionKey), 401, "missing-session");
        String id = st.sessions.get(r.sessionKey);
        check(id != null, 401, "invalid-session");
        return st.accounts.get(id);
    }

    private Kid myKid(Req r, String id) {
        Account me = me(r);
        Kid kid = st.kids.get(need(id));
        check(kid != null, 404, "kid-not-found");
        check(kid.parent.equals(me.id), 403, "forbidden");
        return kid;
    }

    private Reminder myReminder(Req r, String id) {
        Account me = me(r);
        Reminder rem = st.reminders.get(need(id));
        check(rem != null && rem.owner.equals(me.id), 404, "reminder-not-found");
        return rem;
    }

    private JsonObject toyJson(Toy t) {
        return obj("_id", t.id, "device_id", t.deviceId, "agent_url", t.agentUrl, "model", t.model,
                "kid_id", t.kidId, "timestamp", t.timestamp, "battery", t.battery, "lastPickedUp", t.lastPickedUp);
    }

    /** A JSON object of name/value pairs; null values are left out when written. */
    private JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
        }
        return o;
    }

    /** {"ok": true, ...pairs}; a pair "ok" given here replaces the true. */
    private JsonObject ok(Object... pairs) {
        JsonObject o = obj("ok", true);
        for (Map.Entry<String, JsonElement> e : obj(pairs).entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    private static void check(boolean condition, int status, String code) {
        if (!condition) throw new Fail(status, code);
    }

    /** A required text: trimmed, or 400 missing-params. */
    private static String need(String s) {
        check(!empty(s), 400, "missing-params");
        return s.trim();
    }

    private static String field(JsonElement e, String name) {
        JsonElement v = e.isJsonObject() ? e.getAsJsonObject().get(name) : null;
        return v != null && v.isJsonPrimitive() ? v.getAsString() : null;
    }

    private static String displayName(Account a) {
        return a.name != null ? a.name : a.username != null ? a.username : a.email;
    }

    private static boolean contains(String s, String part) {
        return s != null && s.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    /** ISO 8601 in UTC with milliseconds, as the app's Gson reads it. */
    static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    /**
     * The date forms the app sends: milliseconds (the "now" it got back, as "since"), ISO 8601,
     * Gson's default US form ("Dec 16, 2017 5:23:00 AM", in this JVM's time zone; newer JDKs put a
     * comma after the year) and Date.toString() ("Wed Dec 16 05:23:00 UTC 2026"). Else 400.
     */
    static Date parseDate(String s) {
        if (empty(s)) return null;
        String t = s.trim().replace('\u202f', ' ').replace('\u00a0', ' ');
        if (t.matches("-?\\d{1,18}")) return new Date(Long.parseLong(t));
        try {
            return Date.from(OffsetDateTime.parse(t).toInstant());
        } catch (DateTimeParseException notIso) {
            for (String pattern : new String[] {"MMM d, yyyy h:mm:ss a", "MMM d, yyyy, h:mm:ss a", "EEE MMM dd HH:mm:ss zzz yyyy"}) {
                SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
                f.setLenient(false);
                ParsePosition pos = new ParsePosition(0);
                Date d = f.parse(t, pos);
                if (d != null && pos.getIndex() == t.length()) return d;
            }
        }
        throw new Fail(400, "invalid-date");
    }
}
