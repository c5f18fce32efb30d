/*
 * Each public method appends a fixed path to baseUrl and builds a Volley request whose getHeaders
 * copies the default headers and adds the key. It then puts the request on the single queue
 * created in the constructor. The GET calls for the server list and config parse a wrapper object
 * and hand the inner value to the callback, or null when the request or parsing fails. The POST
 * and PUT calls send a JSON body holding the clientId and report the response's "success" field,
 * or false on any failure. trackClientException sends form fields and drops the outcome.
 */
package com.garnolix.androidsdk.discovery.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.Server;
import com.garnolix.androidsdk.helpers.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper over Volley for the GarnoLix backend. Every request sends the API key in the
 * X-RT-API-KEY header, and results arrive asynchronously through callbacks.
 */
public class HttpApi {

    /**
     * Joined to each path by plain concatenation, so "/config" is appended as is with no slash
     * handling.
     */
    private final String baseUrl;
    private final String apiKey;
    /**
     * Built once in the constructor and shared by every request this instance makes.
     */
    private RequestQueue requestQueue;

    public HttpApi(Context context, String baseUrl, String apiKey) {
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
        // Volley.newRequestQueue creates and starts the queue, so requests added later begin
        // running without a further start call.
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Expects a body of the form {"serverList": [...]} and passes on the result of
     * Server.parseList. A network error, a non-JSON body or a missing serverList key all reach the
     * callback as null, which callers must read as failure; the callback must not be null, since
     * it is invoked directly.
     */
    public void getServerList(final GarnoLixCallback<List<Server>> callback) {
        String url = baseUrl + "/server-list";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Writes the url and raw body through Logger.error on every successful
                        // response, before parsing.
                        Logger.error("HttpApi", "getServerListResponse", url, response);
                        try {
                            JSONObject responseJSON = new JSONObject(response);
                            // getJSONArray throws when serverList is absent or not an array, which
                            // routes the callback to null below.
                            JSONArray serverListJSON = responseJSON.getJSONArray("serverList");
                            List<Server> serverList = Server.parseList(serverListJSON);
                            callback.onResponse(serverList);
                        } catch (JSONException e) {
                            Logger.error("GarnoLix:HttpApi", "Error parsing response JSON: " + response);
                            callback.onResponse(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error("GarnoLix:HttpApi", "Error getting server list: " + error);
                        callback.onResponse(null);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Copied into a new HashMap because Volley's base getHeaders returns an immutable
                // empty map, and putting the key into it directly would throw
                // UnsupportedOperationException.
                Map<String, String> headers = new HashMap<>(super.getHeaders());
                headers.put("X-RT-API-KEY", apiKey);
                return headers;
            }
        };

        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }

    /**
     * Posts {"clientId": "<uuid string>"} as JSON. The callback receives the response's "success"
     * boolean, or false when that field is missing or not a boolean or the request fails; a null
     * callback on the success and error paths just discards the result.
     */
    public void createClient(UUID clientId, final GarnoLixCallback<Boolean> callback) {
        String url = baseUrl + "/create-client";
        try {
            JSONObject obj = new JSONObject();
            obj.put("clientId", clientId.toString());
            JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, obj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (callback != null) {
                                    Boolean success = response.getBoolean("success");
                                    callback.onResponse(success);
                                }
                            } catch (JSONException e) {
                                // Reached when "success" is absent or not a boolean, so the caller
                                // still gets false instead of no answer.
                                callback.onResponse(false);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (callback != null) {
                                callback.onResponse(false);
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>(super.getHeaders());
                    headers.put("X-RT-API-KEY", apiKey);
                    return headers;
                }
            };

            // Add the request to the RequestQueue.
            requestQueue.add(stringRequest);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onResponse(false);
            }
        }
    }

    /**
     * Same flow and outcome reporting as createClient, with the body {"clientId": ...,
     * "eventName": userEvent}.
     */
    public void sendUserEvent(UUID clientId, String userEvent, final GarnoLixCallback<Boolean> callback) {
        String url = baseUrl + "/user-event";
        try {
            JSONObject obj = new JSONObject();
            obj.put("clientId", clientId.toString());
            obj.put("eventName", userEvent);
            JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, obj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (callback != null) {
                                    Boolean success = response.getBoolean("success");
                                    callback.onResponse(success);
                                }
                            } catch (JSONException e) {
                                callback.onResponse(false);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (callback != null) {
                                callback.onResponse(false);
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>(super.getHeaders());
                    headers.put("X-RT-API-KEY", apiKey);
                    return headers;
                }
            };

            // Add the request to the RequestQueue.
            requestQueue.add(stringRequest);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onResponse(false);
            }
        }
    }

    /**
     * Sends the properties nested under "obj" with PUT: for client c and {"plan": "pro"}, the body
     * is {"clientId": "c", "obj": {"plan": "pro"}}. Outcomes reach the callback as in
     * createClient.
     */
    public void setUserProperty(UUID clientId, Map<String, String> properties, final GarnoLixCallback<Boolean> callback) {

        try {
            String url = baseUrl + "/user-property";
            JSONObject propsObj = new JSONObject(properties);
            JSONObject obj = new JSONObject();
            obj.put("clientId", clientId.toString());
            obj.put("obj", propsObj);

            JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.PUT, url, obj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The success field is read before the null check, so a missing
                                // field still lands in the catch and yields false.
                                Boolean success = response.getBoolean("success");
                                if (callback != null) {
                                    callback.onResponse(success);
                                }
                            } catch (JSONException e) {
                                if (callback != null) {
                                    callback.onResponse(false);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (callback != null) {
                                callback.onResponse(false);
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>(super.getHeaders());
                    String authentication = apiKey;
                    headers.put("X-RT-API-KEY", authentication);
                    return headers;
                }
            };
            requestQueue.add(stringRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onResponse(false);
        }
    }


    /**
     * PUTs the Wi-Fi password constraints nested under "obj": with characters {"!", "#"} and
     * length 12, the body is {"clientId": ..., "obj": {"wifiPasswordSpecialCharacters": ["!",
     * "#"], "wifiPasswordLength": 12}}. The array order follows the Set's iteration order, so a
     * HashSet may send the characters in any order.
     */
    public void requestWifiPasswordDetails(UUID clientId, Set<String> wifiPasswordSpecialCharacters, int wifiPasswordLength, final GarnoLixCallback<Boolean> callback) {
        try {
            String url = baseUrl + "/wifi-password-details";
            JSONArray specialCharactersArray = new JSONArray();
            // wifiPasswordSpecialCharacters must not be null: the loop would throw
            // NullPointerException, which the JSONException catch does not handle.
            for (String specialCharacter :
                    wifiPasswordSpecialCharacters) {
                specialCharactersArray.put(specialCharacter);
            }
            JSONObject objDetail = new JSONObject();
            objDetail.put("wifiPasswordSpecialCharacters", specialCharactersArray);
            objDetail.put("wifiPasswordLength", wifiPasswordLength);
            JSONObject obj = new JSONObject();
            obj.put("clientId", clientId.toString());
            obj.put("obj", objDetail);

            JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.PUT, url, obj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Boolean success = response.getBoolean("success");
                                if (callback != null) {
                                    callback.onResponse(success);
                                }
                            } catch (JSONException e) {
                                if (callback != null) {
                                    callback.onResponse(false);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (callback != null) {
                                callback.onResponse(false);
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>(super.getHeaders());
                    headers.put("X-RT-API-KEY", apiKey);
                    return headers;
                }
            };
            requestQueue.add(stringRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onResponse(false);
            }
        }
    }

    /**
     * Both listeners are empty, so success and failure are ignored and no caller learns the
     * outcome.
     */
    public void trackClientException(final UUID clientId, final boolean wasCaught, final String exceptionString) {

        String url = baseUrl + "/track-client-exception";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>(super.getHeaders());
                headers.put("X-RT-API-KEY", apiKey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("clientId", clientId.toString());
                params.put("exceptionString", exceptionString);
                params.put("wasCaught", "" + wasCaught);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Expects {"config": {...}} and passes only the inner object to the callback, or null on a
     * network error, a non-JSON body or a missing config key; the callback must not be null.
     */
    public void getClientConfig(final GarnoLixCallback<JSONObject> callback) {
        String url = baseUrl + "/config";
        StringRequest clientConfigRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Logs the url and raw body through Logger.error before parsing, as
                        // getServerList does.
                        Logger.error("HttpApi", "getClientConfig", url, response);
                        try {
                            JSONObject responseJSON = new JSONObject(response);
                            // getJSONObject throws when config is absent or not an object, which
                            // sends null to the callback below.
                            JSONObject config = responseJSON.getJSONObject("config");
                            callback.onResponse(config);
                        } catch (JSONException e) {
                            Logger.error("GarnoLix:HttpApi", "Error parsing response JSON: " + response);
                            callback.onResponse(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error("GarnoLix:HttpApi", "Error getting config: " + error);
                        callback.onResponse(null);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>(super.getHeaders());
                params.put("X-RT-API-KEY", apiKey);
                return params;
            }

        };
        requestQueue.add(clientConfigRequest);
    }

}
