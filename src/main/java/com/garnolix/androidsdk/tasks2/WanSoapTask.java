package com.garnolix.androidsdk.tasks2;

import android.content.Context;
import android.os.SystemClock;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.helpers.ServiceCache;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Finds the WANCommonInterfaceConfig control URL on the given host from the SSDP results, then
 * polls four traffic counters over SOAP in rounds until the configured maximum is reached.
 */
public class WanSoapTask extends ReportingTask {


    private final ResponseRecorder responseRecorder;
    private String controlUrl;
    private final String host;
    private final SsdpQueryTask serviceList;
    private final RequestQueue requestQueue;
    private ArrayList<String> pendingActions;
    private final ScanConfig config;
    private int attemptCount = 0;

    public WanSoapTask(Context context, ResponseRecorder responseRecorder, ScanConfig config,
                       SsdpQueryTask serviceList, String host) {
        super(context, responseRecorder, "WANSOAPTask");
        this.requestQueue = Volley.newRequestQueue(context);
        this.config = config;
        this.responseRecorder = responseRecorder;
        this.serviceList = serviceList;
        this.host = host;
    }

    /**
     * Returns the trimmed controlURL text of the first service element whose serviceType contains
     * WANCommonInterfaceConfig. Returns null if no service matches or the XML fails to parse. Tag
     * names are compared ignoring case.
     */
    private String parseControlUrl(String contents) {
        String controlUrl = null;
        boolean foundWAN = false;
        boolean inService = false;
        Stack<String> tagStack = new Stack<>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(contents));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                final String tag = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        if (tag.equalsIgnoreCase("service")) {
                            inService = true;
                        }
                        // Every start tag is pushed, so during a TEXT event the top of the stack
                        // names the element that encloses the text.
                        tagStack.push(tag);
                    }
                    break;
                    case XmlPullParser.END_TAG: {
                        // When a service closes without a WAN match, the flags and the URL are
                        // reset, so a controlURL from one service is never paired with a later
                        // service's type.
                        if (inService && tag.equalsIgnoreCase("service")) {
                            if (foundWAN && controlUrl != null) {
                                return controlUrl;
                            }
                            foundWAN = inService = false;
                            controlUrl = null;
                        }
                        tagStack.pop();
                    }
                    break;
                    case XmlPullParser.TEXT: {
                        if (tagStack.peek() != null && tagStack.peek().equalsIgnoreCase("serviceType")) {
                            if (inService) {
                                String serviceType = xpp.getText();
                                if (serviceType.contains("WANCommonInterfaceConfig")) {
                                    foundWAN = true;
                                }
                            }
                        } else if (tagStack.peek() != null && tagStack.peek().equalsIgnoreCase("controlURL")) {
                            controlUrl = xpp.getText().trim();
                        }
                    }
                    break;

                }
                eventType = xpp.next();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds an empty action element in namespace urnvalue. Both arguments are inserted unescaped,
     * so they must be plain XML text. For example, "GetTotalBytesSent" gives <u:GetTotalBytesSent
     * xmlns:u="urn:..."></u:GetTotalBytesSent>.
     */
    private String buildSoapEnvelope(String urnvalue, String action) {
        return "<?xml version=\"1.0\"?>" +
                "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                "<s:Body>" +
                "<u:" + action + " xmlns:u=" + "\"" + urnvalue + "\"" + ">" +
                "</u:" + action + ">" +
                "</s:Body>" +
                "</s:Envelope>";
    }

    /**
     * One round is four actions. Because sendNextRequest takes from the end of the list,
     * GetTotalPacketsReceived goes out first and GetTotalBytesSent last. attemptCount counts
     * rounds, not requests.
     */
    private void startRequests() {
        pendingActions = new ArrayList<>();
        pendingActions.add("GetTotalBytesSent");
        pendingActions.add("GetTotalBytesReceived");
        pendingActions.add("GetTotalPacketsSent");
        pendingActions.add("GetTotalPacketsReceived");

        attemptCount += 1;
        sendNextRequest();
    }

    private void sendNextRequest() {
        Logger.info("WANSOAPTask", "performNextSOAPRequest");
        // When a round ends, another is scheduled after the delay while rounds remain. With a
        // maximum of 3, three rounds run, then finish(true).
        if (pendingActions.size() == 0) {
            if (attemptCount < config.getWanSoapMaxQueries()) {
                //Schedule it to run again.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        startRequests();
                    }
                }, config.getWanSoapQueryDelayMillis());
            } else {
                requestQueue.stop();
                finish(true);
            }
            return;
        }
        final String action = pendingActions.remove(pendingActions.size() - 1);
        // Local byte counters are recorded both before the send and again in onResponse, so each
        // router byte reading lies between two device readings.
        if (action.equalsIgnoreCase("GetTotalBytesSent")) {
            getController().reportSocketSent(getController().getBytesSent(), SystemClock.uptimeMillis());
        } else if (action.equalsIgnoreCase("GetTotalBytesReceived")) {
            getController().reportSocketReceived(getController().getBytesReceived(), SystemClock.uptimeMillis());
        }

        final String soapBody = buildSoapEnvelope("urn:schemas-upnp-org:service:WANCommonInterfaceConfig:1", action);
        // Success and error both continue with the next action, so requests run strictly one at a
        // time and a failed action never ends the round.
        final Request r = new StringRequest(Request.Method.POST, controlUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.info("WANSOAPTask", "onResponse");
                responseRecorder.reportUpnpCommandResult(action, response, SystemClock.uptimeMillis());
                if (action.equalsIgnoreCase("GetTotalBytesSent")) {
                    getController().reportSocketSent(getController().getBytesSent(), SystemClock.uptimeMillis());
                } else if (action.equalsIgnoreCase("GetTotalBytesReceived")) {
                    getController().reportSocketReceived(getController().getBytesReceived(), SystemClock.uptimeMillis());
                }
                sendNextRequest();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendNextRequest();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                try {
                    new URL(controlUrl);
                } catch (MalformedURLException e) {
                }

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "text/xml; charset=\"utf-8\"");
                params.put("User-Agent", "UPnP/1.1");
                // The SOAPAction header must be the quoted "serviceType#action", matching the
                // namespace and element in the body.
                params.put("SOAPAction", "\"urn:schemas-upnp-org:service:WANCommonInterfaceConfig:1#" + action + "\"");
                params.put("Cache-Control", "no-cache");
                params.put("Pragma", "no-cache");

                try {
                    // This is the UTF-8 byte count of the same bytes getBody sends, not the
                    // character count.
                    params.put("Content-Length", "" + soapBody.getBytes("UTF-8").length);
                } catch (UnsupportedEncodingException e) {
                }

                return params;
            }

            @Override
            public byte[] getBody() {
                try {
                    return soapBody.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return "".getBytes();
                }
            }
        };
        // 2000 ms timeout, no retries, backoff multiplier 1. An unresponsive control URL costs
        // about 2 s per action, so roughly 8 s per round.
        r.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1));
        requestQueue.add(r);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        requestQueue.stop();
    }

    @Override
    protected void onExecute() {
        // Uses the first SSDP entry on the target host whose description yields a control path.
        // Entries with malformed locations are skipped.
        for (ServiceCache.ServiceEntry entry : serviceList.getResults()) {
            final URL u;
            try {
                u = new URL(entry.location);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                continue;
            }

            if (u == null) {
                continue;
            }

            if (u.getHost().equalsIgnoreCase(host)) {
                if (entry.xml != null && entry.xml.contains("WANCommonInterfaceConfig")) {
                    String path = parseControlUrl(entry.xml);
                    if (path != null) {
                        // A LOCATION without a port means the scheme's default port.
                        controlUrl = "http://" + u.getHost() + ":" + (u.getPort() != -1 ? u.getPort() : u.getDefaultPort()) + path;
                        break;
                    }
                }
            }
        }

        // Finding no control URL still counts as a successful finish.
        if (controlUrl != null) {
            this.startRequests();
        } else {
            requestQueue.stop();
            finish(true);
        }
    }
}
