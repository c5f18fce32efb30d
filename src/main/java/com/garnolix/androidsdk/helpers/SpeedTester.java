/*
 * Measures ping, download and upload throughput against nearby test servers and hands a list of
 * SpeedResult to a callback at most once. start runs runTest on a worker thread and arms a timer
 * that, after timeoutMs, delivers whatever results exist; every delivery happens under the
 * SpeedTester monitor and nulls the callback, so the first delivery wins. runTest fetches the
 * client's location, loads all servers ordered by great-circle distance, probes latency on the
 * five closest and keeps the two fastest. It then tests download and upload on each, stopping
 * after the first server where both speeds are above zero. Each transfer test runs two threads
 * that drain one shared work queue.
 */
package com.garnolix.androidsdk.helpers;

import android.os.SystemClock;
import android.util.Xml;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SpeedTester {
  private static final int DOWNLOAD_THREAD_COUNT = 2;
  private static final int UPLOAD_THREAD_COUNT = 2;
  private static final int DOWNLOAD_ATTEMPTS = 4;
  private static final int UPLOAD_ATTEMPTS = 4;
  private static final int TIMEOUT = 15000;
  /**
   * Each size n names a file randomNxN.jpg on the server; with four attempts per size, a download
   * test queues sixteen URLs.
   */
  private static final int[] DOWNLOAD_SIZES = {2500, 3000, 3500, 4000};
  /**
   * Byte counts sent as the Content-Length and body of each upload POST; four attempts per size
   * queue thirty-two uploads, from 250000 up to 32000000 bytes.
   */
  private static final int[] UPLOAD_SIZES = {
          (int) Math.round(250 * 1000),
          (int) Math.round(500 * 1000),
          1000 * 1000, 2000 * 1000, 4000 * 1000, 8000 * 1000, 16000 * 1000, 32000 * 1000
  };


  /**
   * Delay in milliseconds for the overall timer set in start and for each per-server timer set in
   * runTest.
   */
  private int timeoutMs;
  /**
   * Set to null after its one delivery; every path checks it under the SpeedTester monitor before
   * calling it or adding results.
   */
  private GarnoLixCallback<List<SpeedResult>> callback;
  /**
   * The same list object is passed to the callback, and results are added only while the callback
   * is still set, so the list does not grow after delivery.
   */
  private List<SpeedResult> results = new ArrayList<>();
  /**
   * The first timer covers configuration, server loading and latency probing; runTest cancels it
   * and then arms a fresh one for each tested server.
   */
  private Timer timer;


  public SpeedTester(int timeoutMs, GarnoLixCallback<List<SpeedResult>> callback) {
    this.callback = callback;
    this.timeoutMs = timeoutMs;
  }


  /**
   * Uploads zero-filled POST bodies over plain HTTP on port 80 to the host of url, one body for
   * each size taken from the shared queue, and counts only the body bytes actually written. A
   * 250000-byte body goes out as fifteen 16384-byte chunks and one chunk of 4240.
   */
  private class UploadThread extends Thread {

    BlockingQueue<Integer> queue;
    int bytesWritten = 0;
    String url;


    public UploadThread(BlockingQueue<Integer> queue, String url) {
      this.queue = queue;
      this.url = url;
    }


    public void run() {
      long startTime = SystemClock.uptimeMillis();
      // The 15000 ms cap is measured from the thread's start, not per upload, so it bounds the
      // thread's total time. isEmpty and poll are not atomic together, so a null from poll means
      // another thread took the last size.
      while (!queue.isEmpty() && SystemClock.uptimeMillis() - startTime < 15000) {
        Integer next = queue.poll();
        if (next == null) {
          break;
        }
        int remaining = next;

        SocketChannel socket = null;
        try {
          URL uploadUrl = new URL(url);
          InetAddress address = Inet4Address.getByName(uploadUrl.getHost());
          socket = SocketChannel.open();
          // Non-blocking mode lets the connect and every write be polled against the deadlines
          // instead of blocking indefinitely.
          socket.configureBlocking(false);
          socket.connect(new InetSocketAddress(address, 80));

          // Wait for the socket to connect
          while (SystemClock.uptimeMillis() - startTime < 15000 && !socket.finishConnect()) {
            try {
              sleep(10);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }

          String postHeader = "POST " + uploadUrl.getPath() + " HTTP/1.1\r\n";
          String hostHeader = "HOST: " + uploadUrl.getHost() + "\r\n";
          String connectionHeader = "Connection: close\r\n";
          String userAgentHeader = "User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.104 Safari/537.36\r\n";
          String contentLengthHeader = "Content-Length: " + remaining + "\r\n\r\n";
          String request = postHeader + hostHeader + connectionHeader + userAgentHeader + contentLengthHeader;
          byte[] data = request.getBytes();
          // The header buffer is flipped for reading; a non-blocking write may send only part of
          // it, so the loop below repeats until it is all sent or time runs out.
          ByteBuffer byteBuffer = ByteBuffer.allocate(data.length);
          byteBuffer.clear();
          byteBuffer.put(data);
          byteBuffer.flip();

          // Now wait until the post header has been sent completely.
          while (byteBuffer.hasRemaining() && SystemClock.uptimeMillis() - startTime < 15000) {
            socket.write(byteBuffer);
          }

          // We only want to give up if we haven't successfully sent data for a while
          long lastGoodTimestamp = SystemClock.uptimeMillis();

          // Never filled, so every body consists of zero bytes; bufferRef is reloaded from it for
          // each chunk.
          byte[] buffer = new byte[16384];
          ByteBuffer bufferRef = ByteBuffer.allocate(16384);

          // The body ends when it is fully sent, when 15000 ms have passed since the thread
          // started, or after 1000 ms with no byte written.
          while (remaining > 0
                  && SystemClock.uptimeMillis() - startTime < 15000
                  && SystemClock.uptimeMillis() - lastGoodTimestamp < 1000) {
            int sent;
            int size = Math.min(16384, remaining);

            bufferRef.clear();
            bufferRef.put(buffer, 0, size);
            bufferRef.flip();

            while (SystemClock.uptimeMillis() - startTime < 15000
                    && SystemClock.uptimeMillis() - lastGoodTimestamp < 1000
                    && bufferRef.hasRemaining()) {
              sent = socket.write(bufferRef);

              if (sent > 0) {
                // Update timestamp.
                lastGoodTimestamp = SystemClock.uptimeMillis();
                // Decrement remaining.
                remaining -= sent;
                // Track actual number of bytes written
                bytesWritten += sent;
              } else if(sent < 0) {
                // Socket is closed. Exit ASAP.
                remaining = 0;
                break;
              } else if (sent == 0) {
                // Couldn't write data. Prevent tight spinning.
                try {
                  sleep(10);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
              }
            }
          }
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          closeQuietly(socket);
        }
      }
      Logger.info("SpeedTester", "Time: " + (SystemClock.uptimeMillis() - startTime));
      Logger.info("SpeedTester", "Bytes written: " + bytesWritten);
    }

  }
  /**
   * Fetches each queued URL with a hand-built HTTP GET on port 80 and discards the response,
   * counting every byte read, headers included. A request ends at end of stream, at the thread's
   * 15000 ms cap, or after 1000 ms with no data. testDownload reads bytesRead only after join.
   */
  private class DownloadThread extends Thread {

    public int bytesRead = 0;
    public BlockingQueue<String> urls;

    public DownloadThread(BlockingQueue<String> urls) {
      this.urls = urls;
    }

    public void run() {
      long startTime = SystemClock.uptimeMillis();
      // Same shared deadline and null-poll handling as the upload loop, with TIMEOUT as the cap.
      while (!urls.isEmpty() && SystemClock.uptimeMillis() - startTime < TIMEOUT) {
        URL url;
        try {
          String next = urls.poll();
          if (next == null) {
            break;
          }
          url = new URL(next);
          if (url == null) {
            continue;
          }
        } catch (MalformedURLException e) {
          // A malformed URL skips to the next one without opening a socket.
          e.printStackTrace();
          continue;
        }

        SocketChannel socket = null;
        try {
          InetAddress address = Inet4Address.getByName(url.getHost());
          socket = SocketChannel.open();
          socket.configureBlocking(false);
          socket.connect(new InetSocketAddress(address, 80));

          // Wait for the socket to connect
          while (SystemClock.uptimeMillis() - startTime < TIMEOUT && !socket.finishConnect()) {
            try {
              sleep(10);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }

          String getHeader = "GET " + url.getPath() + " HTTP/1.1\r\n";
          String hostHeader = "HOST: " + url.getHost() + "\r\n";
          String connectionHeader = "Connection: close\r\n";
          String userAgentHeader = "User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.104 Safari/537.36\r\n";
          String acceptHeader = "Accept: text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8\r\n\r\n";
          String request = getHeader + hostHeader + connectionHeader + userAgentHeader + acceptHeader;
          byte[] data = request.getBytes();
          ByteBuffer byteBuffer = ByteBuffer.allocate(data.length);
          byteBuffer.clear();
          byteBuffer.put(data);
          byteBuffer.flip();
          int read;

          // Now wait until the request header has been sent completely.
          while (byteBuffer.hasRemaining() && SystemClock.uptimeMillis() - startTime < TIMEOUT) {
            socket.write(byteBuffer);
          }

          long lastDataTimeMarker = SystemClock.uptimeMillis();

          // Cleared before each read because only the count matters, not the content.
          ByteBuffer bufferRef = ByteBuffer.allocate(16384);
          while (SystemClock.uptimeMillis() - startTime < TIMEOUT && SystemClock.uptimeMillis() - lastDataTimeMarker < 1000) {
            bufferRef.clear();
            read = socket.read(bufferRef);
            if (read == -1) {
              break;
            } else if (read > 0) {
              bytesRead += read;
              lastDataTimeMarker = SystemClock.uptimeMillis();
            } else {
              try {
                sleep(10);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
          }
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          closeQuietly(socket);
        }
      }
      Logger.info("SpeedTester", "Time: " + (SystemClock.uptimeMillis() - startTime));
      Logger.info("SpeedTester", "Bytes read: " + bytesRead);
    }

  }


  private class ClientConfig {
    public String ip;
    public GeoLocation location;
    public String isp;
  }


  private class ServerInfo {
    public String url;
    public String url2;
    public GeoLocation location;
    public String name;
    public String country;
    public double distance;
    public String countryCode;
    public String sponsor;
    public int id;
    public String host;

    /**
     * -1 marks a value not yet measured; a per-server timer firing mid-test builds its SpeedResult
     * from these fields, so -1 can reach the callback.
     */
    public int latency = -1;
    public double downloadSpeed = -1;
    public double uploadSpeed = -1;
  }


  public class SpeedResult {
    /**
     * Ping in milliseconds from measureLatency, down and up in megabits per second, and server
     * holding the host attribute.
     */
    public final int ping;
    public final double down;
    public final double up;
    public final String server;


    private SpeedResult(int ping, double down, double up, String server) {
      this.ping = ping;
      this.down = down;
      this.up = up;
      this.server = server;
    }

    /**
     * Returns null, not a partial object, when any put fails.
     */
    public JSONObject toJson() {
      JSONObject result = null;
      try {
        result = new JSONObject();
        result.put("ping", ping);
        result.put("down", down);
        result.put("up", up);
        result.put("server", server);
      } catch(JSONException e) {
        result = null;
      }
      return result;
    }

    public String toString() {
      return ping + "ms, " + down + " Mbps down, " + up + " Mbps up";
    }
  }


  /**
   * Latitude and longitude in degrees, as parsed from the XML attributes.
   */
  private class GeoLocation {
    public final double lat;
    public final double lon;


    public GeoLocation(double lat, double lon) {
      this.lat = lat;
      this.lon = lon;
    }

  }


  private class XmlParser {

    /**
     * Expects the parser on the root settings start tag and reads only the client element's
     * attributes, skipping other children whole. The client element's content is not consumed, so
     * the loop stops at the next end tag after it, which for an empty client element is its own.
     */
    private ClientConfig parseConfig(XmlPullParser parser) throws IOException, XmlPullParserException {
      ClientConfig config = new ClientConfig();
      parser.require(XmlPullParser.START_TAG, null, "settings");
      while (parser.next() != XmlPullParser.END_TAG) {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
          continue;
        }
        String name = parser.getName();
        if (name.equals("client")) {
          config.ip = parser.getAttributeValue(null, "ip");
          // A client element without lat or lon makes parseDouble throw.
          double lat = Double.parseDouble(parser.getAttributeValue(null, "lat"));
          double lon = Double.parseDouble(parser.getAttributeValue(null, "lon"));
          config.location = new GeoLocation(lat, lon);
          config.isp = parser.getAttributeValue(null, "isp");
        } else {
          skipElement(parser);
        }
      }
      return config;
    }


    private Queue<ServerInfo> parseServers(XmlPullParser parser, final GeoLocation location) throws IOException, XmlPullParserException {
      // Ordered by distance in kilometres, smallest first, so remove returns the closest remaining
      // server; 5000 is only the initial capacity.
      PriorityQueue<ServerInfo> servers = new PriorityQueue<>(5000, new Comparator<ServerInfo>() {
        @Override
        public int compare(ServerInfo a, ServerInfo b) {
          // Sort according to distance from our location
          return Double.compare(a.distance, b.distance);
        }
      });
      parser.require(XmlPullParser.START_TAG, null, "settings");

      // Skip the two events that precede the server entries
      parser.next();
      parser.next();
      // Reads to the end of the document, collecting each server start tag the loop reaches; any
      // other start tag is skipped with its children, so servers nested inside such an element are
      // not collected.
      while (parser.next() != XmlPullParser.END_DOCUMENT) {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
          continue;
        }
        String name = parser.getName();
        if (name.equals("server")) {
          ServerInfo server = new ServerInfo();
          server.url = parser.getAttributeValue(null, "url");
          server.url2 = parser.getAttributeValue(null, "url2");
          double lat = Double.parseDouble(parser.getAttributeValue(null, "lat"));
          double lon = Double.parseDouble(parser.getAttributeValue(null, "lon"));
          server.location = new GeoLocation(lat, lon);
          server.name = parser.getAttributeValue(null, "name");
          server.country = parser.getAttributeValue(null, "country");
          server.countryCode = parser.getAttributeValue(null, "countryCode");
          server.sponsor = parser.getAttributeValue(null, "sponsor");
          server.id = Integer.parseInt(parser.getAttributeValue(null, "id"));
          server.host = parser.getAttributeValue(null, "host");
          // Distance from the client location in kilometres, which sets the queue order.
          server.distance = calculateDistance(location, server.location);
          servers.add(server);
        } else {
          skipElement(parser);
        }
      }
      return servers;
    }


    /**
     * Consumes events up to the end tag matching the current start tag by tracking depth: starting
     * at <a> in <a><b/></a>, the events <b>, </b>, </a> take depth from 1 to 2, 1, 0.
     */
    private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
      if (parser.getEventType() != XmlPullParser.START_TAG) {
        throw new IllegalStateException();
      }
      int depth = 1;
      while (depth != 0) {
        switch (parser.next()) {
          case XmlPullParser.END_TAG:
            --depth;
            break;
          case XmlPullParser.START_TAG:
            ++depth;
            break;
          default:
            break;
        }
      }
    }


    /**
     * nextTag moves to the root start tag that parseConfig requires; a null encoding lets the
     * parser detect it, and the stream is closed even when parsing throws.
     */
    public ClientConfig readConfig(InputStream in) throws IOException, XmlPullParserException {
      try {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        parser.nextTag();
        return parseConfig(parser);
      } finally {
        in.close();
      }
    }


    /**
     * Same setup as readConfig, then collects servers ordered by distance.
     */
    public Queue<ServerInfo> readServers(InputStream in, GeoLocation location) throws IOException, XmlPullParserException {
      try {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        parser.nextTag();
        return parseServers(parser, location);
      } finally {
        in.close();
      }
    }

  }


  /**
   * For example, 90 degrees gives π/2.
   */
  private static double toRadians(double degrees) {
    return degrees / 180 * Math.PI;
  }


  /**
   * Takes five servers from the head of the distance queue, so at least five are needed: remove
   * throws NoSuchElementException on an empty queue. The servers are probed one after another,
   * each with up to five requests.
   */
  private List<ServerInfo> selectFastest(Queue<ServerInfo> servers) {
    // Get latency for the 5 closest servers
    List<ServerInfo> fastest = new ArrayList<>();
    for (int i = 0; i < 5; ++i) {
      ServerInfo server = servers.remove();
      server.latency = measureLatency(server);
      fastest.add(server);
    }

    // Sort by ping
    Collections.sort(fastest, new Comparator<ServerInfo>() {
      @Override public int compare(ServerInfo a, ServerInfo b) {
        // Subtraction cannot overflow here: each latency is a non-negative elapsed time in ms, or
        // Integer.MAX_VALUE when no probe succeeds.
        return a.latency - b.latency;
      }
    });

    // Only take top 2.
    while(fastest.size() > 2) {
      // The list is sorted ascending, so dropping from the end keeps the two lowest latencies.
      fastest.remove(fastest.size() - 1);
    }

    return fastest;
  }


  /**
   * Returns the parsed client settings on HTTP 200; any other status closes the body and throws
   * IOException with the reason phrase. rethrow passes checked exceptions out unwrapped despite
   * the missing throws clause, so the IOException and XmlPullParserException handlers in start
   * still catch them. Parsing finishes before the finally shuts the client down.
   */
  private ClientConfig fetchConfig() {
    XmlParser parser = new XmlParser();
    HttpClient client = new DefaultHttpClient();
    HttpGet get = new HttpGet("http://www.speedtest.net/speedtest-config.php");

    try {
      HttpResponse response = client.execute(get);
      StatusLine statusLine = response.getStatusLine();

      if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
        return parser.readConfig(response.getEntity().getContent());
      } else {
        response.getEntity().getContent().close();
        throw new IOException(statusLine.getReasonPhrase());
      }
    } catch (Throwable t) {
      throw rethrow(t);
    } finally {
      client.getConnectionManager().shutdown();
    }
  }


  /**
   * Same flow as fetchConfig, applied to the server list.
   */
  private Queue<ServerInfo> fetchServers(GeoLocation location) {
    XmlParser parser = new XmlParser();
    HttpClient client = new DefaultHttpClient();
    HttpGet get = new HttpGet("http://www.speedtest.net/speedtest-servers.php");

    try {
      HttpResponse response = client.execute(get);
      StatusLine statusLine = response.getStatusLine();

      if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
        return parser.readServers(response.getEntity().getContent(), location);
      } else {
        response.getEntity().getContent().close();
        throw new IOException(statusLine.getReasonPhrase());
      }
    } catch (Throwable t) {
      throw rethrow(t);
    } finally {
      client.getConnectionManager().shutdown();
    }
  }


  /**
   * Haversine great-circle distance in kilometres: for two points one degree of latitude apart on
   * the same meridian, latDistance is about 0.017453, h about 7.615e-5 and c about 0.017453,
   * giving roughly 111.19 km.
   */
  private static double calculateDistance(GeoLocation a, GeoLocation b) {
    final int R = 6371; // Radius of the earth

    double latDistance = toRadians(b.lat - a.lat);
    double lonDistance = toRadians(b.lon - a.lon);
    double h  = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
            + Math.cos(toRadians(a.lat)) * Math.cos(toRadians(b.lat))
            * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
    double c = 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));

    return R * c;
  }


  private int measureLatency(ServerInfo server) {
    int minLatency = Integer.MAX_VALUE;

    for (int i = 0; i < 5; ++i) {
      long startTime = SystemClock.uptimeMillis();
      HttpClient httpClient = new DefaultHttpClient();
      int latency;
      try {
        String url = server.url.substring(0, server.url.lastIndexOf('/') + 1) + "latency.txt";
        HttpGet httpGet = new HttpGet(url);
        HttpResponse httpResponse = httpClient.execute(httpGet);
        StatusLine statusLine = httpResponse.getStatusLine();
        latency = (int) (SystemClock.uptimeMillis() - startTime);
        if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
          continue;
        }
      } catch(IOException e) {
        e.printStackTrace();
        continue;
      } finally {
        httpClient.getConnectionManager().shutdown();
      }

      if (latency < minLatency)
        minLatency = latency;
    }

    return minLatency;
  }


  /**
   * The first of three events delivers the results under the monitor: runTest finishing, runTest
   * throwing one of its checked exceptions, or the timer firing after timeoutMs. Later paths find
   * the callback null and do nothing.
   */
  public void start() {
    (new Thread(new Runnable() {

      public void run() {
        try {
          runTest();
          synchronized(SpeedTester.this) {
            if (null != callback) {
              callback.onResponse(results);
              callback = null;
            }
          }
        } catch (IOException e) {
          e.printStackTrace();
          synchronized(SpeedTester.this) {
            if (null != callback) {
              callback.onResponse(results);
              callback = null;
            }
          }
        } catch (XmlPullParserException e) {
          e.printStackTrace();
          synchronized(SpeedTester.this) {
            if (null != callback) {
              callback.onResponse(results);
              callback = null;
            }
          }
        }
      }

    })).start();
    timer = new Timer();
    timer.schedule(new TimerTask() {

      @Override
      public void run() {
        synchronized(SpeedTester.this) {
          if (null != callback) {
            callback.onResponse(results);
            callback = null;
          }
        }
      }

    }, timeoutMs);
  }

  private void runTest() throws IOException, XmlPullParserException {
    // speedtest-config contains our location.
    ClientConfig config = fetchConfig();

    // speedtest-servers contains all servers.
    Queue<ServerInfo> servers = fetchServers(config.location);
    Logger.error("SpeedTester", "count:" + servers.size());

    // Take the 5 closest servers and sort them by latency
    List<ServerInfo> fastest = selectFastest(servers);
    // The latency phase is over here; from now on each tested server gets its own timeoutMs window
    // through a new timer.
    timer.cancel();

    while(fastest.size() > 0) {
      final ServerInfo server = fastest.remove(0);
      timer = new Timer();
      // If this fires mid-test, it records the server's values as they stand, -1 for any speed not
      // yet measured, and delivers at once.
      timer.schedule(new TimerTask() {

        @Override
        public void run() {
          synchronized(SpeedTester.this) {
            if (null != callback) {
              results.add(new SpeedResult(server.latency, server.downloadSpeed, server.uploadSpeed, server.host));
              callback.onResponse(results);
              callback = null;
            }
          }
        }

      }, timeoutMs);
      Logger.error("SpeedTester", server.name + " " + server.sponsor + " " + server.latency);
      testDownload(server);
      testUpload(server);
      // A server with both speeds above zero ends the loop; otherwise the next selected server is
      // tested and its result is added too.
      if (server.downloadSpeed > 0 && server.uploadSpeed > 0) {
        fastest.clear();
      }
      timer.cancel();
      // Adds the result only while the callback is still set; the delivery itself happens in start
      // after runTest returns.
      synchronized (this) {
        if (null != callback) {
          results.add(new SpeedResult(server.latency, server.downloadSpeed, server.uploadSpeed, server.host));
        }
      }
    }
  }


  private void testDownload(ServerInfo server) {
    BlockingQueue<String> fileUrls = new LinkedBlockingQueue<>();
    for (int size : DOWNLOAD_SIZES) {
      for (int j = 0; j < DOWNLOAD_ATTEMPTS; ++j) {
        fileUrls.add(server.url.substring(0, server.url.lastIndexOf("/") + 1) +
                "random" + size + "x" + size + ".jpg");
      }
    }

    long start = SystemClock.uptimeMillis();
    List<DownloadThread> threads = new ArrayList<>();
    // Both threads drain the same URL queue, so each URL is fetched by only one thread.
    for (int i = 0; i < DOWNLOAD_THREAD_COUNT; ++i) {
      DownloadThread thread = new DownloadThread(fileUrls);
      threads.add(thread);
      thread.start();
    }
    long bytesRead = 0;
    for (DownloadThread thread : threads) {
      try {
        thread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      bytesRead += thread.bytesRead;
    }

    long time = SystemClock.uptimeMillis() - start;
    // Converts bytes to megabits and divides by the elapsed seconds: 30000000 bytes in 12000 ms
    // gives 240 megabits over 12 s, or 20 Mbps. The elapsed time includes starting and joining the
    // threads.
    double speed = (bytesRead * 8 / 1000.0 / 1000.0) / (time / 1000.0);
    Logger.error("SpeedTester", "DOWNLOADED", speed + " Mbps yep");
    server.downloadSpeed = speed;
  }


  public void testUpload(ServerInfo server) {
    BlockingQueue<Integer> queue = new LinkedBlockingQueue<>();
    for (int size : UPLOAD_SIZES) {
      for (int i = 0; i < UPLOAD_ATTEMPTS; ++i) {
        queue.add(size);
      }
    }

    long start = SystemClock.uptimeMillis();
    List<UploadThread> threads = new ArrayList<>();
    for (int i = 0; i < UPLOAD_THREAD_COUNT; ++i) {
      UploadThread thread = new UploadThread(queue, server.url);
      threads.add(thread);
      thread.start();
    }
    long bytesWritten = 0;
    for (UploadThread thread : threads) {
      try {
        thread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      bytesWritten += thread.bytesWritten;
    }

    long time = SystemClock.uptimeMillis() - start;
    // Same formula as testDownload: 10000000 bytes over 15000 ms gives 80 megabits in 15 s, about
    // 5.33 Mbps.
    double speed = (bytesWritten * 8 / 1000.0 / 1000.0) / (time / 1000.0);
    Logger.error("SpeedTester", "UPLOADED", speed + " Mbps yep");
    server.uploadSpeed = speed;
  }


  /**
   * Accepts null for a channel that was never opened.
   */
  private static void closeQuietly(SocketChannel socket) {
    if (socket == null) {
      return;
    }
    try {
      socket.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }


  // Rethrows any throwable, checked or not, without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    // The cast to T is erased at runtime, so it never fails and t propagates unchanged. At the
    // call sites T is inferred as RuntimeException, so no checked exception has to be declared,
    // and the return type lets callers write throw rethrow(t) so the compiler sees that branch
    // end.
    throw (T) t;
  }
}
