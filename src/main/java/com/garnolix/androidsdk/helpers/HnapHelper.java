package com.garnolix.androidsdk.helpers;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks a host's HNAP service (SOAP over HTTP at http://host/HNAP1/) for each configured method,
 * for example GetDeviceSettings. For each method the auth combos ("user:password", sent as HTTP
 * Basic auth) are tried in order until one gets a 200; with no combos each method is asked once
 * without auth. Every answer or failure becomes one result. Requests go one at a time, each
 * limited to httpTimeoutMillis; the results gathered so far are delivered when all are done or
 * when timeoutMillis has passed, whichever comes first.
 */
public class HnapHelper {

    public class HnapResult {
        public final String method;
        public final String auth;
        public final int statusCode;
        public final String response;
        public final String error;

        HnapResult(String method, String auth, int statusCode, String response, String error) {
            this.method = method;
            this.auth = auth;
            this.statusCode = statusCode;
            this.response = response;
            this.error = error;
        }

        /**
         * Null fields are left out.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("method", method);
                json.put("auth", auth);
                json.put("statusCode", statusCode);
                json.put("response", response);
                json.put("error", error);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    private static final String HNAP_NAMESPACE = "http://purenetworks.com/HNAP1/";

    private final RequestQueue requestQueue;
    private final String host;
    private final List<String> authCombos;
    private final Queue<String> pendingMethods;
    private final int timeoutMillis;
    private final int httpTimeoutMillis;
    private final Handler handler;
    private GarnoLixCallback<List<HnapResult>> callback;
    private final List<HnapResult> results = new ArrayList<>();

    private String currentMethod;
    private int comboIndex;

    public HnapHelper(Context context, String host, List<String> authCombos, List<String> methods, int timeoutMillis, int httpTimeoutMillis, GarnoLixCallback<List<HnapResult>> callback) {
        this.requestQueue = Volley.newRequestQueue(context);
        this.host = host;
        this.authCombos = authCombos;
        this.pendingMethods = new LinkedList<>(methods);
        this.timeoutMillis = timeoutMillis;
        this.httpTimeoutMillis = httpTimeoutMillis;
        this.callback = callback;
        this.handler = GarnoLixCallback.getHandler();
    }

    public void start() {
        final Timer timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeoutTimer.cancel();
                deliverResults();
            }
        }, timeoutMillis);
        nextMethod();
    }

    private synchronized void nextMethod() {
        currentMethod = pendingMethods.poll();
        comboIndex = 0;
        if (currentMethod == null) {
            deliverResults();
        } else {
            sendRequest();
        }
    }

    private synchronized void sendRequest() {
        if (callback == null) {
            return;
        }
        final String method = currentMethod;
        final String auth = authCombos.isEmpty() ? null : authCombos.get(comboIndex);
        final String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                "<soap:Body><" + method + " xmlns=\"" + HNAP_NAMESPACE + "\" /></soap:Body>" +
                "</soap:Envelope>";

        StringRequest request = new StringRequest(Request.Method.POST, "http://" + host + "/HNAP1/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        onResult(new HnapResult(method, auth, 200, response, null));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse r = error.networkResponse;
                        if (r != null) {
                            onResult(new HnapResult(method, auth, r.statusCode, new String(r.data), null));
                        } else {
                            onResult(new HnapResult(method, auth, 0, null, error.toString()));
                        }
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "text/xml; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    return body.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return body.getBytes();
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>(super.getHeaders());
                headers.put("SOAPAction", "\"" + HNAP_NAMESPACE + method + "\"");
                if (auth != null) {
                    headers.put("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
                }
                return headers;
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(httpTimeoutMillis, 0, 1));
        requestQueue.add(request);
    }

    private synchronized void onResult(HnapResult result) {
        if (callback == null) {
            return;
        }
        Logger.debug("HNAPHelper", result.method, "" + result.statusCode);
        results.add(result);
        comboIndex++;
        if (result.statusCode != 200 && comboIndex < authCombos.size()) {
            sendRequest();
        } else {
            nextMethod();
        }
    }

    /**
     * Delivers at most once; later answers are dropped.
     */
    private synchronized void deliverResults() {
        if (callback != null) {
            callback.postResponse(handler, new ArrayList<>(results));
            callback = null;
            requestQueue.stop();
        }
    }
}
