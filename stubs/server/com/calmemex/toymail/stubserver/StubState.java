// Stand-in for the app's REST server (the real one can't be had), for tests and local runs:
// the server's whole state, plain maps kept in memory. Callers hold the StubState lock.
package com.calmemex.toymail.stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class StubState {

    static final class Account {
        final String id;
        String email, username, password, name, facebookToken, language;
        String photo, record;                       // stored file names
        String pushTokenAndroid, timezone, pushToSandbox;
        boolean signedInBefore, cloudSubscribed, stripePaymentVerified;
        boolean activated;                           // false until the link mailed at email sign-up is opened
        String activationCode;
        String subscriptionProduct, consentMethod;
        Date consentDate;
        final Set<String> blocked = new LinkedHashSet<>();                  // user or kid ids
        final Map<String, String> nicknameRecords = new LinkedHashMap<>();  // kid id -> file name

        Account(String id) { this.id = id; }
    }

    static final class Kid {
        final String id, parent;
        String name, photo, record, timezone, wakeTime, sleepTime, volume; // photo, record: file names
        Date dob;
        boolean notifyOnPickup;
        final Set<String> blocked = new LinkedHashSet<>();                 // contact ids the kid blocked
        final Set<String> cloudApps = new LinkedHashSet<>();
        final Set<String> cloudReminderApplets = new LinkedHashSet<>();    // reminder ids
        final Date created = new Date();

        Kid(String id, String parent) { this.id = id; this.parent = parent; }
    }

    static final class Toy {
        final String id;
        String kidId, deviceId, agentUrl, model, battery;
        Date timestamp = new Date(), lastPickedUp;

        Toy(String id) { this.id = id; }
    }

    /** What a toy's agent knows: the device behind it and the Wi-Fi networks given to it. */
    static final class Agent {
        String deviceId, model;
        final Map<String, String> wifis = new LinkedHashMap<>(); // ssid -> password
    }

    /** A friend request (accepted false) or a friendship (accepted true) between two accounts. */
    static final class Friendship {
        final String from, to;
        boolean accepted;

        Friendship(String from, String to) { this.from = from; this.to = to; }
    }

    static final class Message {
        final String id, sender, recipient, file, filter;  // sender, recipient: a user or kid id
        final Date created = new Date();
        long stamp;                                         // logical time of the last change
        boolean unread = true, loved;
        final Set<String> hiddenBy = new LinkedHashSet<>();
        final List<Object[]> listened = new ArrayList<>();  // {who, when}

        Message(String id, String sender, String recipient, String file, String filter) {
            this.id = id; this.sender = sender; this.recipient = recipient; this.file = file; this.filter = filter;
        }
    }

    static final class Reminder {
        final String id, owner;
        String name, type, applet, repeat, file;            // file: stored file name
        Date datetime, updated = new Date();
        final Date created = new Date();
        int size;

        Reminder(String id, String owner) { this.id = id; this.owner = owner; }
    }

    static final class StoredFile {
        final String contentType;
        final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) { this.contentType = contentType; this.bytes = bytes; }
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();              // session key -> account id
    final Map<String, Kid> kids = new LinkedHashMap<>();
    final Map<String, Toy> toys = new LinkedHashMap<>();
    final Map<String, Agent> agents = new LinkedHashMap<>();           // agent url -> agent
    final Map<String, Friendship> friendships = new LinkedHashMap<>(); // pairKey -> relation
    final Map<String, Message> messages = new LinkedHashMap<>();
    final Map<String, Reminder> reminders = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();
    final List<ToymailStubServer.Mail> outbox = new ArrayList<>();
    final List<String> feedback = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private long clock;

    /** A strictly increasing logical time in milliseconds, close to the wall clock. */
    long tick() {
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        return clock;
    }

    /** A 24-hex-digit id: seconds since the epoch, then random digits. */
    String newId() {
        return String.format("%08x", System.currentTimeMillis() / 1000) + hex(8);
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String pairKey(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    Friendship relation(String a, String b) {
        return friendships.get(pairKey(a, b));
    }

    boolean friends(String a, String b) {
        Friendship f = relation(a, b);
        return f != null && f.accepted;
    }

    Account byEmail(String email) {
        for (Account a : accounts.values()) if (a.email != null && a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    Account byUsername(String username) {
        for (Account a : accounts.values()) if (a.username != null && a.username.equalsIgnoreCase(username)) return a;
        return null;
    }

    Account byActivationCode(String code) {
        for (Account a : accounts.values()) if (code.equals(a.activationCode)) return a;
        return null;
    }

    Account byFacebookToken(String token) {
        for (Account a : accounts.values()) if (token.equals(a.facebookToken)) return a;
        return null;
    }

    List<Kid> kidsOf(String accountId) {
        List<Kid> list = new ArrayList<>();
        for (Kid k : kids.values()) if (k.parent.equals(accountId)) list.add(k);
        return list;
    }

    List<Toy> toysOf(String kidId) {
        List<Toy> list = new ArrayList<>();
        for (Toy t : toys.values()) if (kidId.equals(t.kidId)) list.add(t);
        return list;
    }

    List<String> acceptedFriendsOf(String accountId) {
        List<String> list = new ArrayList<>();
        for (Friendship f : friendships.values()) {
            if (f.accepted && f.from.equals(accountId)) list.add(f.to);
            if (f.accepted && f.to.equals(accountId)) list.add(f.from);
        }
        return list;
    }

    /** The agent at url; one the server has heard nothing about yet starts empty. */
    Agent agent(String url) {
        return agents.computeIfAbsent(url, u -> new Agent());
    }

    /** Keeps an uploaded part under a new unique name (served at /files/name) and returns the name. */
    String storeFile(String prefix, MultipartForm.Part part) {
        String ext = "";
        if (part.filename != null && part.filename.lastIndexOf('.') >= 0) {
            ext = part.filename.substring(part.filename.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "");
        }
        String name = prefix + "-" + hex(10) + ext;
        files.put(name, new StoredFile(part.contentType == null ? "application/octet-stream" : part.contentType, part.data));
        return name;
    }
}
