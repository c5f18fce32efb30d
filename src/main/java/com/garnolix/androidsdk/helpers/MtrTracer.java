package com.garnolix.androidsdk.helpers;

import android.os.Handler;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An mtr-style trace: the route to host is traced ROUNDS times, one second apart, and per-hop
 * statistics (probes sent and answered, last, best, worst and average time) build up over the
 * rounds. After every round the callback gets the statistics so far; the last one has complete
 * set. A null host gives one empty, complete result.
 */
public class MtrTracer {

    private static final int ROUNDS = 10;
    private static final int ROUND_DELAY_MILLIS = 1000;
    private static final int ROUND_TIMEOUT_MILLIS = 10000;

    public class TraceResult {
        public final String host;
        public final int round;
        public final boolean complete;
        private final JSONArray hopsJson;

        TraceResult(String host, int round, boolean complete, JSONArray hopsJson) {
            this.host = host;
            this.round = round;
            this.complete = complete;
            this.hopsJson = hopsJson;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("host", host);
                json.put("round", round);
                json.put("complete", complete);
                json.put("hops", hopsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    private class HopStats {
        String address;
        int sent;
        int received;
        long last;
        long best = Long.MAX_VALUE;
        long worst;
        long total;

        JSONObject toJson(int hopNumber) throws JSONException {
            JSONObject json = new JSONObject();
            json.put("hop", hopNumber);
            json.put("host", address != null ? address : "*");
            json.put("sent", sent);
            json.put("received", received);
            if (received > 0) {
                json.put("last", last);
                json.put("best", best);
                json.put("worst", worst);
                json.put("avg", total / received);
            }
            return json;
        }
    }

    private final String host;
    private final int maxHops;
    private final GarnoLixCallback<TraceResult> callback;
    private final Handler handler;
    private final HopStats[] stats;
    private int round = 0;

    public MtrTracer(String host, int maxHops, GarnoLixCallback<TraceResult> callback) {
        this.host = host;
        this.maxHops = maxHops;
        this.callback = callback;
        this.handler = GarnoLixCallback.getHandler();
        this.stats = new HopStats[maxHops];
    }

    public void start() {
        if (host == null) {
            callback.postResponse(handler, new TraceResult(null, 0, true, new JSONArray()));
            return;
        }
        traceRound();
    }

    private void traceRound() {
        round++;
        new Traceroute(host, maxHops, ROUND_TIMEOUT_MILLIS, new GarnoLixCallback<String>() {
            @Override
            public void onResponse(String output) {
                addRound(output);
                boolean complete = round >= ROUNDS;
                callback.postResponse(handler, new TraceResult(host, round, complete, hopsJson()));
                if (!complete) {
                    final Timer roundTimer = new Timer();
                    roundTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            roundTimer.cancel();
                            traceRound();
                        }
                    }, ROUND_DELAY_MILLIS);
                }
            }
        }).start();
    }

    /**
     * Reads Traceroute's lines, "3: 10.0.0.1\t12ms" for an answer and "3: *" for none. Hops past
     * the target are not listed and are not counted.
     */
    private synchronized void addRound(String output) {
        for (String line : output.split("\n")) {
            int colon = line.indexOf(": ");
            if (colon < 0) continue;
            int hopNumber;
            try {
                hopNumber = Integer.parseInt(line.substring(0, colon).trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (hopNumber < 1 || hopNumber > maxHops) continue;
            HopStats hop = stats[hopNumber - 1];
            if (hop == null) {
                hop = new HopStats();
                stats[hopNumber - 1] = hop;
            }
            hop.sent++;
            String rest = line.substring(colon + 2);
            int tab = rest.indexOf('\t');
            if (tab > 0 && rest.endsWith("ms")) {
                try {
                    long ms = Long.parseLong(rest.substring(tab + 1, rest.length() - 2));
                    hop.address = rest.substring(0, tab);
                    hop.received++;
                    hop.last = ms;
                    hop.best = Math.min(hop.best, ms);
                    hop.worst = Math.max(hop.worst, ms);
                    hop.total += ms;
                } catch (NumberFormatException e) {
                    // Counted as sent but not answered.
                }
            }
        }
    }

    private synchronized JSONArray hopsJson() {
        JSONArray hops = new JSONArray();
        try {
            for (int i = 0; i < stats.length; i++) {
                if (stats[i] != null) {
                    hops.put(stats[i].toJson(i + 1));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hops;
    }
}
