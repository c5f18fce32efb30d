package com.garnolix.androidsdk.helpers;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches one URL with a GET and hands back the status code, the headers and the body. Any HTTP
 * answer counts, error statuses such as 401 included; the callback gets null only when no answer
 * came (no connection, timeout).
 */
public class HttpFetcher {

    private static final int TIMEOUT_MILLIS = 5000;

    public class HttpFetchResult {
        public final int statusCode;
        public final Map<String, String> headers;
        public final String body;

        HttpFetchResult(NetworkResponse response) {
            this.statusCode = response.statusCode;
            this.headers = response.headers != null ? response.headers : new HashMap<String, String>();
            String text;
            try {
                text = new String(response.data, HttpHeaderParser.parseCharset(this.headers));
            } catch (UnsupportedEncodingException e) {
                text = new String(response.data);
            }
            this.body = text;
        }
    }

    private final RequestQueue requestQueue;

    public HttpFetcher(Context context) {
        this.requestQueue = Volley.newRequestQueue(context);
    }

    public void fetch(String url, final GarnoLixCallback<HttpFetchResult> callback) {
        Request<HttpFetchResult> request = new Request<HttpFetchResult>(Request.Method.GET, url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error status still carries the router's answer.
                        if (error.networkResponse != null) {
                            callback.onResponse(new HttpFetchResult(error.networkResponse));
                        } else {
                            callback.onResponse(null);
                        }
                    }
                }) {
            @Override
            protected Response<HttpFetchResult> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new HttpFetchResult(response), HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(HttpFetchResult response) {
                callback.onResponse(response);
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MILLIS, 0, 1));
        requestQueue.add(request);
    }
}
