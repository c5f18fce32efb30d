package com.garnolix.androidsdk.helpers;

import android.os.Handler;
import android.os.SystemClock;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs repeated ICMP pings in a continuous sequence, returning results via a callback.
 * The pings stop when pingCount pings have been done or timeoutMillis milliseconds have passed, or a
 * call to cancel() is made and at least maxPingsOnCancel pings have been done.
 */
public class PingProbe {
  private final Handler handler;
  private final GarnoLixCallback<List<Integer>> resultCallback;
  private final GarnoLixCallback<Integer> pingCallback;
  private final int pingCount;
  private final String host;
  private final int timeoutMillis;
  private final int maxPingsOnCancel;
  private final int waitSeconds;
  private final int intervalMillis;

  private boolean started = false;
  private volatile boolean cancelled = false;

  private Thread thread = new Thread(new Runnable() {
    @Override
    public void run() {
      long startMs = SystemClock.uptimeMillis();
      List<Integer> output = new ArrayList<>();
      // Also stops once cancel() has been called and at least maxPingsOnCancel pings are done. The
      // timeout is checked only between pings, so a run can overrun by up to one ping wait plus
      // one interval. With timeoutMillis 5000, waitSeconds 2 and intervalMillis 500, a ping
      // started at 4999 ms can end the run near 7500 ms.
      while (SystemClock.uptimeMillis() - startMs < timeoutMillis &&
        output.size() < pingCount &&
        !(cancelled && output.size() >= maxPingsOnCancel)) {
        int ms = pingHost(host, waitSeconds);
        // Lost or timed-out pings are stored as Integer.MAX_VALUE, so the list size always equals
        // the number of pings tried.
        output.add(ms);
        if (pingCallback != null) {
          pingCallback.postResponse(handler, ms);
        }
        try {
          Thread.sleep(intervalMillis);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

      Logger.error("PingBlaster", "Thread", "Break condition met");
      // Posted once per run, whether the run ended by count, timeout or cancel.
      resultCallback.postResponse(handler, output);
    }
  });

  public PingProbe(String host,
                   GarnoLixCallback<List<Integer>> resultCallback,
                   GarnoLixCallback<Integer> pingCallback,
                   int timeoutMillis,
                   int maxPingsOnCancel,
                   int pingCount,
                   int waitSeconds,
                   int intervalMillis
                   ) {
    this.host = host;
    this.resultCallback = resultCallback;
    this.pingCallback = pingCallback;
    this.timeoutMillis = timeoutMillis;
    this.maxPingsOnCancel = maxPingsOnCancel;
    this.pingCount = pingCount;
    this.waitSeconds = waitSeconds;
    this.intervalMillis = intervalMillis;

    handler = GarnoLixCallback.getHandler();
  }

  private static int pingHost(String host, int waitSeconds) {
    Runtime runtime = Runtime.getRuntime();
    Process p = null;
    // Integer.MAX_VALUE means no usable reply. It is returned on IOException, on a "0 received"
    // line and on the slow-output cutoff.
    int time = Integer.MAX_VALUE;
    try {
      // Pass the arguments separately so the host can't add further arguments
      String[] pingCommand = {"ping", "-c", "1", "-W", String.valueOf(waitSeconds), host};
      long start = SystemClock.uptimeMillis();

      p = runtime.exec(pingCommand);
      BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
      String line;
      while ((line = in.readLine()) != null) {
        long elapsed = SystemClock.uptimeMillis() - start;
        // If ping takes suspiciously long, then give up
        if (elapsed >= waitSeconds * 1000.0) {
          time = Integer.MAX_VALUE;
          break;
        }
        if (line.contains("bytes from")) {
          // Example line:
          // 64 bytes from 172.17.0.2: icmp_seq=1 ttl=64 time=0.094 ms
          // Fall back to the measured time if the reply can't be parsed
          time = (int) elapsed;
          try {
            int timeIndex = line.indexOf("time=");
            if (timeIndex < 0) break;
            int msIndex = line.indexOf(" ", timeIndex);
            if (msIndex < 0) break;
            String msString = line.substring(timeIndex + 5, msIndex);
            // Fractional milliseconds are truncated, so "time=0.094" gives 0.
            time = (int) Double.parseDouble(msString);
          } catch (Exception e) {
            // parsing failed
            break;
          }
          break;
        } else if (line.contains("0 received")) {
          time = Integer.MAX_VALUE;
          break;
        }
      }
      // A null line means the output ended without a break above.
      if (line == null) {
        // Output ended; stop the process if it is still running
        try {
          p.exitValue();
        } catch (IllegalThreadStateException e) {
          p.destroy();
        }
      }
    } catch (IOException e) {
      // Ignore
    } finally {
      if (p != null) {
        try {
          p.destroy();
        } catch (RuntimeException e) {
          // Ignore
        } catch (Exception e) {
          // Ignore
        }
      }
    }
    return time;
  }

  /**
   * Start probing. Doesn't block.
   */
  public void start() {
    // A Thread can only be started once, so each probe runs a single time.
    if (started) throw new RuntimeException("PingBlaster already started");
    Logger.error("PingBlaster", "start()");
    started = true;
    thread.start();
  }

  /**
   * Cancels the operation and as soon as possible delivers the results obtained so
   * far.
   */
  public void cancel() {
    Logger.error("PingBlaster", "cancel()");
    cancelled = true;
    if (!started) {
      // If they cancel before you start us we will never call back, so you never know you are
      // cancelled. Let's help you know you are cancelled.
      resultCallback.onResponse(new ArrayList<Integer>());
    }
  }
}
