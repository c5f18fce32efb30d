/*
 * Finds network services over SSDP and returns what each one advertised. start() launches a scan
 * thread that joins the multicast group, sends one M-SEARCH per search target and collects every
 * reply that carries a LOCATION header. After scanDurationMillis a timer interrupts that thread
 * and calls processResponses, which drops replies with a repeated USN and starts one Volley GET
 * per distinct location. Results go to the callback once, either when every fetch has answered
 * (checkAllFetched) or when the fetch timer fires, whichever comes first. The collections are
 * shared across threads and are only touched while holding the instance lock.
 */
package com.garnolix.androidsdk.helpers;

import android.content.Context;
import android.os.Handler;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCache {
  private final RequestQueue requestQueue;
  /**
   * May be null, in which case no queries are sent and the scan only listens for unsolicited
   * replies.
   */
  private final Collection<String> searchTargets;
  private final int fetchTimeoutMillis;
  private final int scanDurationMillis;
  private final Handler handler;
  /**
   * Cleared after the first delivery, which turns any later deliverResults call into a no-op.
   */
  private GarnoLixCallback<List<ServiceEntry>> resultCallback;
  private MulticastSocket socket;

  private HashSet<String> responses;
  private HashMap<String, String> xmlByLocation;
  private HashSet<String> locations;
  private HashSet<String> usns;
  private HashMap<String, String> errorByLocation;
  private Timer timeoutTimer;

  private final Thread scanThread = new Thread(new Runnable() {
    @Override
    public void run() {
      Logger.info("SSDPQuery", "run");
      try {
        InetAddress group = InetAddress.getByName("239.255.255.250");

        // Bound to port 1900 with a one-second receive timeout, so the loop regains control at
        // least every second to check for interruption and count idle periods.
        socket = new MulticastSocket(1900);
        socket.setSoTimeout(1000);

        socket.joinGroup(group);

        LinkedList<String> queries = new LinkedList<>();
        if (searchTargets != null) {
          for (String searchTarget : searchTargets)
            queries.add(buildSearchRequest(2, searchTarget));
        }

        for (String query : queries) {
          DatagramPacket dgram = new DatagramPacket(query.getBytes(), query.length(), group, 1900);
          socket.send(dgram);
        }

        int timeouts = 0;

        // Exits once the scan timer interrupts this thread. A receive that is already blocked
        // returns within the one-second timeout, or throws once processResponses closes the
        // socket.
        while (!Thread.interrupted()) {
          try {
            byte[] buf = new byte[1000];
            DatagramPacket recv = new DatagramPacket(buf, buf.length);
            socket.receive(recv);

            String text = new String(buf, 0, recv.getLength(), "UTF-8");
            // Upper-casing makes the header match case-insensitive. Replies without a location are
            // ignored.
            if (text.toUpperCase().contains("LOCATION:")) {
              synchronized (ServiceCache.this) {
              responses.add(text);

              // Also keep a copy with the sender's address in place of the advertised one
              if (!text.contains(recv.getAddress().getHostAddress())) {
                String changed = text.replaceAll(
                  "://[1-9][0-9]{0,2}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}",
                  "://" + recv.getAddress().getHostAddress()
                );
                responses.add(changed);
              }
              }
            }
          } catch (SocketTimeoutException e) {
            timeouts++;
            // The counter is reset only here, not when a reply arrives, so the queries are resent
            // after every 15 receive timeouts.
            if (timeouts == 15) {
              Logger.verbose("SSDPQuery", "Retransmitting " + queries.size());
              for (String query : queries) {
                DatagramPacket dgram = new DatagramPacket(query.getBytes(), query.length(), group, 1900);
                socket.send(dgram);
              }
              timeouts = 0;
            }
          } catch (Exception | Error e) {
            Logger.warning("SSDPQuery", e.toString());
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  });

  private static String extractHeader(String query, String headerName) {
    Logger.verbose("SSDPQuery", "extractLocationFromQuery", query);
    String[] lines = query.split("\r\n");
    for (String line : lines) {
      int index = line.indexOf(':');
      if (index == -1) continue;
      String name = line.substring(0, index);
      String value = line.substring(index + 1);
      if (name.equalsIgnoreCase(headerName)) {
        return value.trim();
      }
    }
    return null;
  }

  /**
   * At most one of xml and lastError is set. Both are null when the location's fetch had not
   * finished before delivery.
   */
  public class ServiceEntry {
    public final String location;
    public final String query;
    public final String xml;
    public final String lastError;
    /**
     * The reply's SERVER header, or null when it has none.
     */
    public final String server;

    public ServiceEntry(String query, String xml, String lastError, String location) {
      this.query = query;
      this.server = extractHeader(query, "SERVER");
      this.xml = xml;
      this.lastError = lastError;
      this.location = location;
    }

    /**
     * Location and server are not written to the JSON.
     */
    public JSONObject toJson() {
      JSONObject out = new JSONObject();
      try {
        out.put("xml", xml);
        out.put("query", query);
        out.put("lastError", lastError);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return out;
    }
  }

  /**
   * Constructor
   *  @param context Android context object.
   * @param searchTargets a collection of SSDP search targets.
   * @param scanDurationMillis The total time in milliseconds to use processing SSDP queries. If
   *                          this time expires before scanning finishes, then the scanning is
   *                          stopped prematurely.
   * @param fetchTimeoutMillis The maximum additional time to wait to fetch XML descriptions for
   *                          received SSDP responses. This will be added after scanDurationMillis
   *                          have elapsed.
   * @param resultCallback When processing has finished, this callback will be invoked with the
   *                       found services.
   */
  public ServiceCache(Context context,
                      Collection<String> searchTargets,
                      int scanDurationMillis,
                      int fetchTimeoutMillis,
                      GarnoLixCallback<List<ServiceEntry>> resultCallback) {
    this.scanDurationMillis = scanDurationMillis;
    this.fetchTimeoutMillis = fetchTimeoutMillis;
    this.requestQueue = Volley.newRequestQueue(context);
    this.searchTargets = searchTargets;
    this.resultCallback = resultCallback;
    this.handler = GarnoLixCallback.getHandler();
    this.responses = new HashSet<>();
    this.locations = new HashSet<>();
    this.usns = new HashSet<>();
    this.xmlByLocation = new HashMap<>();
    this.errorByLocation = new HashMap<>();
  }

  /**
   * Method 0 is a GET. Both listeners record their outcome under the url and test for completion
   * while holding the instance lock.
   */
  private void fetchXml(final String url) {
    Logger.verbose("SSDPQuery", "getSSDPXML");
    Logger.verbose("SSDPQuery", url);
    StringRequest request = new StringRequest(0, url,
      new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
          Logger.verbose("SSDPQuery", "response", s);
          synchronized (ServiceCache.this) {
            xmlByLocation.put(url, s);
            checkAllFetched();
          }

        }
      }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        synchronized (ServiceCache.this) {
          errorByLocation.put(url, error.toString());
          checkAllFetched();
        }
      }
    });
    this.requestQueue.add(request);
  }

  private static String buildSearchRequest(int wait_seconds, String searchTarget) {
    return "M-SEARCH * HTTP/1.1\r\n" +
      "HOST: 239.255.255.250:1900\r\n" +
      "MAN: \"ssdp:discover\"\r\n" +
      "MX: " + wait_seconds + "\r\n" +
      "ST: " + searchTarget + "\r\n" +
      "\r\n";
  }

  /**
   * Runs on the scan timer's thread.
   */
  private synchronized void processResponses() {
    if (this.socket != null && !this.socket.isClosed()) this.socket.close();
    // With no replies, an empty list is delivered at once and no fetch timer is created.
    if (responses.size() == 0) {
      deliverResults();
    } else {
      timeoutTimer = new Timer();
      timeoutTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          timeoutTimer.cancel();
          Logger.info("SSDP", "XML Fetches Done");
          deliverResults();
        }
      }, fetchTimeoutMillis);

      HashSet<String> goodResponses = new HashSet<>();

      for (String response : responses) {
        String usn = extractHeader(response, "USN"); // unique service name
        String location = extractHeader(response, "LOCATION"); // url

        // Dedupes by USN. Replies lacking a USN share the key null, so only the first of them is
        // kept. Because locations is a set, two USNs pointing at one URL cause only one fetch.
        if (location != null && !usns.contains(usn)) {
          usns.add(usn);
          locations.add(location);
          goodResponses.add(response);
        } else {
          Logger.verbose("SSDPQuery", "Duplicate USN");
        }
      }

      // Swapping in the deduplicated set means deliverResults reports only the kept replies.
      responses = goodResponses;

      // The fetch timer is created before any fetch is queued, and the fetch callbacks wait for
      // this method's lock. So checkAllFetched always finds timeoutTimer assigned.
      for (String location : locations) {
        fetchXml(location);
      }
    }
  }

  private void checkAllFetched() {
    // Example: with 3 locations, 2 XML bodies and 1 error make 3, so results are delivered. The
    // maps are keyed by URL, so a URL cannot be counted twice.
    if (locations.size() == xmlByLocation.size() + errorByLocation.size()) {
      this.deliverResults();
      timeoutTimer.cancel();
    }
  }

  /**
   * Can be reached from the fetch timer and from checkAllFetched. The lock plus clearing the
   * callback ensure only the first caller delivers and stops the request queue.
   */
  private void deliverResults() {
    Logger.info("SSDP", "finish");
    List<ServiceEntry> out = new ArrayList<>();
    synchronized (this) {
      if (resultCallback != null) {
        for (String response : responses) {
          String url = extractHeader(response, "LOCATION");
          String xml = null, lastError = null;
          if (xmlByLocation.containsKey(url)) xml = xmlByLocation.get(url);
          else if (errorByLocation.containsKey(url)) lastError = errorByLocation.get(url);
          out.add(new ServiceEntry(response, xml, lastError, url));
        }
        resultCallback.postResponse(handler, out);
        resultCallback = null;
        requestQueue.stop();
      }
    }
  }

  /**
   * Start scanning. Doesn't block.
   */
  public void start() {
    // Thread.start throws if called twice, so start() may run only once per instance.
    scanThread.setUncaughtExceptionHandler(ExceptionHandler.getInstance());
    scanThread.start();

    // One-shot timer that cancels itself after firing, ending the scan and moving on to the fetch
    // phase.
    final Timer scanTimer = new Timer();
    scanTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        scanTimer.cancel();
        Logger.info("SSDP", "Scan finished");
        scanThread.interrupt();
        processResponses();
      }
    }, scanDurationMillis);
  }
}
