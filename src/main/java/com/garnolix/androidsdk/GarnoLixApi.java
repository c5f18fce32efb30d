/*
 * Runs a network analysis and reports its progress and outcome to a GarnoLixAnalysisHandler.
 * getInstance keeps one instance per context and API key, and building one registers the client
 * through a ResponseRecorder. A run passes through beginAnalysis (precondition checks and a
 * background internet check), then internetCheckComplete (timeout and progress timers), then
 * startAnalysis, which fetches a scan config, fills a tree of parallel and sequential task groups
 * and runs it. The timers, retries and completion callbacks share mAnalysisRunning, mTerminated
 * and mAnalysisCallback, and are scheduled on the Handler created with the instance. User
 * properties and events are sent separately and retried until accepted.
 */
package com.garnolix.androidsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.Keep;

import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.analytics.ScanConfig;
import com.garnolix.androidsdk.helpers.InternetChecker;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.helpers.WifiNetworkInfo;
import com.garnolix.androidsdk.storage.ClientPreferences;
import com.garnolix.androidsdk.tasks.ParallelTaskGroup;
import com.garnolix.androidsdk.tasks.SequentialTaskGroup;
import com.garnolix.androidsdk.tasks.TaskGroup;
import com.garnolix.androidsdk.tasks2.ArpDiscoveryTask;
import com.garnolix.androidsdk.tasks2.ArpHostnameQueryTask;
import com.garnolix.androidsdk.tasks2.BroadcastDiscoveryTask;
import com.garnolix.androidsdk.tasks2.ConnectivityCheckTask;
import com.garnolix.androidsdk.tasks2.DnsLookupTask;
import com.garnolix.androidsdk.tasks2.DnsQueryTask;
import com.garnolix.androidsdk.tasks2.HnapInformationTask;
import com.garnolix.androidsdk.tasks2.HttpDeviceDiscoveryTask;
import com.garnolix.androidsdk.tasks2.IdentifyTask;
import com.garnolix.androidsdk.tasks2.LocalDevicePingBlasterTask;
import com.garnolix.androidsdk.tasks2.MtrTask;
import com.garnolix.androidsdk.tasks2.NsdServiceDiscoveryTask;
import com.garnolix.androidsdk.tasks2.NsdTask;
import com.garnolix.androidsdk.tasks2.PingBlasterTask;
import com.garnolix.androidsdk.tasks2.RouterHttpTask;
import com.garnolix.androidsdk.tasks2.SpeedTestTask;
import com.garnolix.androidsdk.tasks2.SsdpQueryTask;
import com.garnolix.androidsdk.tasks2.StatusObjectFetchTask;
import com.garnolix.androidsdk.tasks2.TcpPortCheckTask;
import com.garnolix.androidsdk.tasks2.TracerouteTask;
import com.garnolix.androidsdk.tasks2.TracerouteTask2;
import com.garnolix.androidsdk.tasks2.UdpPortCheckTask;
import com.garnolix.androidsdk.tasks2.UdpSessionTimeoutCheckTask;
import com.garnolix.androidsdk.tasks2.WanSoapTask;
import com.garnolix.androidsdk.tasks2.WifiScanTask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

@Keep
public class GarnoLixApi {

    @Keep
    public static final String SDK_VERSION = "2.4.1";

    /**
     * The backend's base URL. The system property named by API_URL_PROPERTY replaces it when set,
     * for example -Dgarnolix.api.url=http://127.0.0.1:8089/api.
     */
    public static final String API_URL = "https://api.analysis-service.example/api";
    public static final String API_URL_PROPERTY = "garnolix.api.url";

    /**
     * Read when an instance is built and by each internet check, so the property must be set
     * before getInstance.
     */
    public static String getApiUrl() {
        return System.getProperty(API_URL_PROPERTY, API_URL);
    }

    /**
     * Reposts itself every 100 to 500 ms while mAnalysisRunning is true, so it stops by itself
     * once a run ends.
     */
    private Runnable mAnalysisProgressTimer;

    /**
     * Base for progress, read from SystemClock.elapsedRealtime, so it is not affected by
     * wall-clock changes.
     */
    private long mAnalysisStartTime;

    /**
     * Bound to the looper of the thread that built the instance. Every timer, retry and client
     * close is posted here, so that work runs on that one thread.
     */
    private final Handler mInitialThread;

    /**
     * Set only after the internet check passes, and cleared when a run completes. While it is
     * true, a new request gets onErrorAnalysisAlreadyRunning.
     */
    private boolean mAnalysisRunning;

    // Forces the analysis to end once
    // the timeout is reached
    private Runnable mAnalysisTimer;

    /**
     * Run limits in milliseconds: 35 s for a quick run and 270 s for a full run. They are used
     * both as the timeout delay and as the divisor for progress.
     */
    private static final float MAX_SHORT_ANALYSIS_RUN_TIME = 35000;
    private static final float MAX_ANALYSIS_RUN_TIME = 270000;

    private PowerManager.WakeLock mWakeLock;

    /**
     * Registry behind getInstance, keyed first by context and then by API key. Entries are never
     * removed here.
     */
    private static final Map<Context, Map<String, GarnoLixApi>> contextMap = new HashMap<Context, Map<String, GarnoLixApi>>();
    /**
     * Set when task building starts and cleared once onAnalysisComplete has been delivered.
     * Completion paths check it for null so the handler is notified only while it is set.
     */
    private GarnoLixAnalysisHandler mAnalysisCallback;
    private boolean mIsQuickAnalysis = false;

    private final Context mContext;
    private final String mApiKey;
    private final UUID mClientId;
    private final ClientPreferences mSettings;
    /**
     * Shared by every task built in startAnalysis. Run-level values such as runId and isQuickScan
     * are put on it before the tasks run.
     */
    private ResponseRecorder mClient;

    /**
     * Set by terminate. The retry paths read it to decide between retrying and finishing the run.
     * It is reset to false when a run finishes.
     */
    private boolean mTerminated = false;

    /**
     * Extra key/value pairs from addStatusObject. This same map is handed to each
     * StatusObjectFetchTask built later.
     */
    private Map<String, String> mCustomStatusObjects;

    /**
     * Returns the cached instance for this context and key, or builds one. A different context
     * with the same key gets its own instance. A null context or key reaches the constructor,
     * which throws IllegalArgumentException.
     */
    public static GarnoLixApi getInstance(Context context, String apiKey) {
        if (!contextMap.containsKey(context)) {
            contextMap.put(context, new HashMap<String, GarnoLixApi>());
        }
        Map<String, GarnoLixApi> contextApiKeyMap = contextMap.get(context);
        if (!contextApiKeyMap.containsKey(apiKey)) {
            contextApiKeyMap.put(apiKey, new GarnoLixApi(context, apiKey));
        }
        return contextApiKeyMap.get(apiKey);
    }

    /**
     * Ends any run with reason "explicitly-terminated" and calls onAnalysisComplete right away,
     * without waiting for the running tasks to finish.
     */
    @Keep
    public void destroy() {
        GarnoLixApi.this.terminate("explicitly-terminated");
        if (mAnalysisCallback != null) {
            mAnalysisCallback.onAnalysisComplete();
        }
    }

    /**
     * Unlike destroy, this only terminates and leaves the completion notice to the normal
     * completion paths.
     */
    public void onDestroy() {
        terminate("ondestroy-called");
    }

    /**
     * Collects each distinct character outside ASCII 0-9, A-Z and a-z, then sends that set along
     * with the password length. For example, "ab!c!" gives the set {"!"} and a length of 5.
     */
    @Keep
    public void checkWiFiPasswordForSpecialCharacters(String password) {
        Set<String> uniquePwChars = new HashSet<String>();
        char [] pwChars = password.toCharArray();
        for(char c: pwChars) {
            if(c < 48
                    || (c > 57 && c < 65)
                    || (c > 90 && c < 97)
                    || c > 122) {
                uniquePwChars.add(String.valueOf(c));
            }
        }
        mClient.requestWifiPasswordDetails(uniquePwChars, password.length());
    }

    /**
     * Runs only if the preferences show no client created for this key. A failed request schedules
     * another attempt 3 s later, so attempts repeat until one succeeds. The flag is stored only on
     * success.
     */
    private void createClient() {
        // Register client if we haven't done it before
        if (!mSettings.hasCreatedClient(mApiKey)) {
            mClient.createClient(new GarnoLixCallback<Boolean>() {
                @Override
                public void onResponse(Boolean successful) {
                    // Inform settings of new client
                    if (successful) {
                        mSettings.setHasCreatedClient(mApiKey, true);
                    } else {
                        // Retry in 3 seconds if the
                        // request failed
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                createClient();
                            }
                        }, 3000);
                    }
                }
            });
        }
    }

    private GarnoLixApi(Context context, String apiKey) {
        if (context == null) {
            throw new IllegalArgumentException("No context provided");
        }
        if (apiKey == null) {
            throw new IllegalArgumentException("No ApiKey provided");
        }
        // new Handler() needs a Looper on the calling thread, so getInstance must be called from a
        // thread that has one, such as the main thread.
        mInitialThread = new Handler();
        mContext = context;
        mApiKey = apiKey;

        mSettings = new ClientPreferences(mContext);
        mCustomStatusObjects = new HashMap<String, String>();

        // The client id persists in ClientPreferences, so getUserId returns the same value across
        // instances on the same device storage.
        mClientId = mSettings.getOrCreateClientId();
        mClient = new ResponseRecorder(mContext, mSettings,
                getApiUrl(),
                mApiKey,
                mClientId);
        createClient();
    }

    @Keep
    public String getUserId() {
        return mClientId.toString();
    }

    /**
     * Holds at most one partial wake lock, which keeps the CPU running during the scan. If
     * creating or acquiring the lock throws, the exception is swallowed and the analysis runs
     * without it.
     */
    private void acquireWakeLock() {
        synchronized(this) {
            if (mWakeLock == null) {
                try {
                    PowerManager pm = (PowerManager) mContext
                            .getSystemService(Context.POWER_SERVICE);
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            "Network Analysis Wake Lock");
                    mWakeLock.acquire();
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
    }

    /**
     * The field is cleared only after release succeeds. If release throws, the reference is kept.
     */
    private void releaseWakeLock() {
        synchronized (this) {
            if (mWakeLock != null) {
                try {
                    mWakeLock.release();
                    mWakeLock = null;
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
    }

    @Keep
    // Check connectivity before beginning analysis
    public synchronized void runAnalysis(GarnoLixAnalysisHandler callback) {
        beginAnalysis(callback, false);
    }

    /**
     * Same checks as runAnalysis. The quick flag later selects the 35 s limit and applies the
     * quick-scan config overrides.
     */
    @Keep
    public synchronized void runQuickAnalysis(GarnoLixAnalysisHandler callback) {
        beginAnalysis(callback, true);
    }

    // Check connectivity before beginning analysis
    private synchronized void beginAnalysis(final GarnoLixAnalysisHandler callback,
                                            boolean isQuickAnalysis) {
        // A second request while one is running is rejected through the new callback. The handler
        // of the running analysis is left as it is.
        if (mAnalysisRunning) {
            callback.onErrorAnalysisAlreadyRunning();
            return;
        }
        mIsQuickAnalysis = isQuickAnalysis;
        
        WifiNetworkInfo wi = WifiNetworkInfo.getNetworkInfo(mContext);
        if (wi.ipAddress.equals("0.0.0.0")) {
            callback.onErrorNoWifi();
            return;
        }

        // Below API 23, location permission is granted at install time, so it is assumed to be
        // present.
        boolean hasAppLocationPermission = true;
        if (Build.VERSION.SDK_INT >= 23) {
            hasAppLocationPermission = (mContext.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED);
            if (!hasAppLocationPermission) {
                // The app's handler decides: returning true aborts the run silently, and false
                // continues with the denial recorded below.
                if (callback.onMissingLocationPermission()) {
                    return;
                }
            }
        }

        boolean isLocationDisabled = false;
        LocationManager locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            // If the network provider check throws, isLocationDisabled keeps its false value and
            // the run continues.
            isLocationDisabled = !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isLocationDisabled) {
                if (callback.onLocationServicesDisabled()) {
                    return;
                }
            }
        } catch (Exception ex) {
            // No-op.
        }

        // Each accepted request gets a fresh runId on the shared recorder before any network work
        // begins.
        mClient.putString("runId", UUID.randomUUID().toString());

        mClient.putBoolean("locationPermissionDenied", !hasAppLocationPermission);
        mClient.putBoolean("locationDisabled", isLocationDisabled);

        // Run internet verification on background thread
        new InternetChecker() {
            @Override
            protected void onPostExecute(Boolean connected) {
                // This result arrives through onPostExecute once the background check ends. A
                // negative result only calls the error callback and leaves mAnalysisRunning false.
                if (connected) {
                    internetCheckComplete(callback);
                } else {
                    callback.onErrorNoInternetConnection();
                }
            }
        }.execute();
    }

    // Starts the timeout and progress timers and begins analysis
    private synchronized void internetCheckComplete(final GarnoLixAnalysisHandler callback) {
        // Run timer to force analysis end once
        // timeout is reached
        mAnalysisTimer = new Runnable() {
            @Override
            public void run() {
                // A timeout only marks the run terminated and closes the client. The
                // task-completion or retry paths then finish the run and notify the handler.
                terminate("timeout");
                releaseWakeLock();
            }
        };

        mAnalysisProgressTimer = new Runnable() {
            @Override
            public void run() {
                if (mAnalysisRunning) {
                    // For example, a quick run 13,500 ms in reports progress 13500 / 35000 ≈ 0.386
                    // and 13 seconds elapsed.
                    float elapsed = SystemClock.elapsedRealtime() - mAnalysisStartTime;
                    mAnalysisCallback.onAnalysisProgress(elapsed / (mIsQuickAnalysis ? MAX_SHORT_ANALYSIS_RUN_TIME
                                    : MAX_ANALYSIS_RUN_TIME),
                            (int) (elapsed / 1000));

                    // The next tick is 100 to under 500 ms away.
                    mInitialThread.postDelayed(mAnalysisProgressTimer, (int)(100 + Math.random() * 400));
                }
            }
        };
        mAnalysisStartTime = SystemClock.elapsedRealtime();
        // The timeout counts from here. It covers the config fetch, any retries and the tasks, not
        // the earlier internet check.
        mInitialThread.postDelayed(mAnalysisTimer, (int) (mIsQuickAnalysis ? MAX_SHORT_ANALYSIS_RUN_TIME
                : MAX_ANALYSIS_RUN_TIME));

        callback.onAnalysisStarted();
        // Set before startAnalysis so that a request arriving during task building is rejected.
        mAnalysisRunning = true;
        startAnalysis(callback);

        // The first progress tick comes 1 s after start. By then startAnalysis has set
        // mAnalysisCallback, which the progress runnable reads.
        mInitialThread.postDelayed(mAnalysisProgressTimer, 1000);
    }

    // Once we know we have internet, construct our task list and run it
    private synchronized void startAnalysis(final GarnoLixAnalysisHandler callback) {
        // Set the callback
        mAnalysisCallback = callback;
        
        // Acquire a wake lock while the analysis runs
        acquireWakeLock();

        // Check that the device still has an IP address
        WifiNetworkInfo wi = WifiNetworkInfo.getNetworkInfo(mContext);
        // Checked again because Wi-Fi may have dropped since beginAnalysis. While there is no
        // address, this waits and retries every 5 s until the run is terminated, for example by
        // the timeout.
        if (wi.ipAddress.equals("0.0.0.0")) {
            Logger.info("GarnoLixApi", "startAnalysis, no internet. mTerminated? " + mTerminated);
            // Once terminated, this performs the same finishing steps as a normal completion: it
            // cancels the timeout, clears the running flag, closes the client, releases the wake
            // lock and notifies the handler once.
            if (mTerminated) {
                mInitialThread.removeCallbacks(mAnalysisTimer);
                mAnalysisRunning = false;
                if (mAnalysisCallback != null) {
                    mClient.close();
                    releaseWakeLock();
                    mAnalysisCallback.onAnalysisComplete();
                    mAnalysisCallback = null;
                }
                mTerminated = false;
            } else {
                // Try again in a few seconds (5 second delay)
                mInitialThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAnalysis(callback);
                    }
                }, 5000);
            }
            return;
        }

        // Keep track of tasks for parallelism/serialism
        final ScanConfig scanConfig = new ScanConfig();

        final TaskGroup outerParallel = new ParallelTaskGroup(mContext, "OuterParallel");
        final TaskGroup innerParallel = new ParallelTaskGroup(mContext, "InnerParallel");

        final TaskGroup dnsSerial = new SequentialTaskGroup(mContext, "DNSSerial");

        final TaskGroup speedTestSerial = new SequentialTaskGroup(mContext, "SpeedTestSerialTask");

        // Local service discovery runs first, then the tasks
        // which use the resolved services
        final TaskGroup localServicesSerial = new SequentialTaskGroup(mContext, "LocalServicesSerial");
        final TaskGroup resolvedServicesParallel = new ParallelTaskGroup(mContext, "ResolvedServicesParallel");
        // Run serial service discovery tasks in parallel with eachother
        // (for example: SSDP and mDNS discovery)
        final TaskGroup localServiceDiscoveryParallel = new ParallelTaskGroup(mContext, "LocalServiceDiscoveryParallel");

        final TaskGroup portCheckParallel = new ParallelTaskGroup(mContext, "PortCheckParallel");

        // Discovery tasks which can be run without an ARP table
        final TaskGroup directDiscoverySerial = new SequentialTaskGroup(mContext, "DirectDiscoverySerial");
        // Discovery tasks which require an ARP table to work
        final TaskGroup arpRequiredDiscoveryParallel = new ParallelTaskGroup(mContext, "ARPRequredDiscoveryParallel");

        // Build the task tree
        outerParallel.addTask(innerParallel);
        // Resulting tree: outerParallel holds innerParallel, speedTestSerial and
        // portCheckParallel, with WiFi, MTR, map traceroute and HNAP tasks added later.
        // innerParallel holds dnsSerial and localServicesSerial. localServicesSerial runs
        // discovery and then resolvedServicesParallel.
        outerParallel.addTask(speedTestSerial);
        outerParallel.addTask(portCheckParallel);
        innerParallel.addTask(dnsSerial);
        innerParallel.addTask(localServicesSerial);
        localServiceDiscoveryParallel.addTask(directDiscoverySerial);
        localServicesSerial.addTask(localServiceDiscoveryParallel);
        localServicesSerial.addTask(resolvedServicesParallel);

        // Perform task-based cleanup at the conclusion of all tasks
        outerParallel.addCallback(new GarnoLixCallback<Boolean>() {
            @Override
            public void onResponse(Boolean successful) {
                // Captured when the tasks finish. A later retry runs against this handler rather
                // than whatever mAnalysisCallback becomes afterwards.
                GarnoLixAnalysisHandler cb2 = mAnalysisCallback;
                Logger.info("GarnoLixApi", "outerParallel finished success? " + successful
                         + " mTerminated? " + mTerminated);
                try {
                    // A NullPointerException from the finish report is logged and ignored, so the
                    // run still reaches its completion handling.
                    mClient.reportFinishAnalysis();
                } catch (NullPointerException ex) {
                    Logger.verbose("GarnoLixApi Exception:", ex.toString());
                }

                // A failed run that nobody terminated is rebuilt from scratch after 5 s. A
                // successful or terminated run is finished here.
                if (!successful && !mTerminated) {
                    // The tasks failed. Rerun analysis in
                    // 5 seconds.
                    mInitialThread.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startAnalysis(cb2);
                        }
                    }, 5000);
                } else {
                    // Analysis is done, release our wakelock
                    mInitialThread.removeCallbacks(mAnalysisTimer);
                    // Clearing this stops the progress ticks and allows a new request.
                    mAnalysisRunning = false;
                    if (cb2 != null) {
                        mClient.close();
                        releaseWakeLock();
                        cb2.onAnalysisComplete();
                        mAnalysisCallback = null;
                    }
                }
                // Reset on every outcome, so a terminate that arrived during this run does not
                // affect the next one.
                mTerminated = false;
            }
        });

        // Get the config object
        // If it can't be retrieved, rerun the
        // analysis shortly
        mClient.getClientConfig(new GarnoLixCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject configResponse) {
                // A null config means the fetch failed. If the run was terminated it is finished
                // here; otherwise startAnalysis is retried after 100 ms until the timeout
                // terminates it.
                if (configResponse == null) {
                    // Error retrieving config object
                    if (mTerminated && mAnalysisCallback != null) {
                        mInitialThread.removeCallbacks(mAnalysisTimer);
                        mAnalysisRunning = false;
                        mClient.close();
                        releaseWakeLock();
                        mAnalysisCallback.onAnalysisComplete();
                        mAnalysisCallback = null;
                        mTerminated = false;
                    } else {
                        // Rerun the analysis in 100 milliseconds
                        mInitialThread.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startAnalysis(callback);
                            }
                        }, 100);
                    }
                } else {
                    // Quick-scan overrides are applied after the fetched config, so they take
                    // precedence over it.
                    scanConfig.applyConfig(configResponse);

                    // Apply quick mode configs, if
                    // necessary
                    if (mIsQuickAnalysis) {
                        mClient.putBoolean("isQuickScan", true);
                        scanConfig.applyQuickScanConfig();
                    } else {
                        mClient.putBoolean("isQuickScan", false);
                    }

                    // Perform speed test
                    if (scanConfig.isSpeedTestEnabled()) {
                        // Speed test and ping blaster run one after the other in speedTestSerial,
                        // in parallel with the rest of the tree.
                        SpeedTestTask speedTest = new SpeedTestTask(mContext, mClient, scanConfig);
                        speedTestSerial.addTask(speedTest);
                    }

                    // Kept outside the if so the innerParallel callback below can cancel its
                    // probes. It stays null when the ping blaster is disabled.
                    PingBlasterTask pingBlaster = null;
                    if(scanConfig.isPingBlasterEnabled()) {
                        pingBlaster = new PingBlasterTask(mContext, mClient, scanConfig);
                        speedTestSerial.addTask(pingBlaster);
                    }

                    // Gather device identification information
                    if (scanConfig.isIdentifyEnabled()) {
                        // Added straight to innerParallel, so it runs alongside the DNS and
                        // local-service branches. It targets port 80 on the gateway.
                        IdentifyTask getDeviceId = new IdentifyTask(mContext, mClient, wi.gatewayAddress, 80);
                        innerParallel.addTask(getDeviceId);
                    }
                    // Look up IP addresses for domain endpoints
                    if (scanConfig.isDnsEnabled()) {
                        // dnsSerial runs its tasks in the order they are added here: DNS lookup,
                        // traceroute, DNS query, router HTTP, then the connectivity check.
                        DnsLookupTask dns = new DnsLookupTask(mContext, mClient, scanConfig);
                        dnsSerial.addTask(dns);
                    }
                    // Traceroute
                    if (scanConfig.isTracerouteEnabled()) {
                        TracerouteTask2 traceroute = new TracerouteTask2(mContext, mClient, scanConfig);
                        dnsSerial.addTask(traceroute);
                    }
                    if (scanConfig.isWifiInformationEnabled()) {
                        WifiScanTask wifiInfoScan = new WifiScanTask(mContext, scanConfig, mClient);
                        outerParallel.addTask(wifiInfoScan);
                    }
                    // Discovery task references stay null when their feature is disabled. Those
                    // nulls are still passed to the consumer tasks built below.
                    SsdpQueryTask ssdpQueryTask = null;
                    if (scanConfig.isSsdpEnabled()) {
                        // Find devices with ssdp
                        ssdpQueryTask = new SsdpQueryTask(mContext, mClient, scanConfig, wi.gatewayAddress);
                        localServiceDiscoveryParallel.addTask(ssdpQueryTask);
                    }
                    NsdTask nsdDevicePortScanConsumer = null;
                    if (scanConfig.isNsdEnabled()) {
                        // Find services with nsd
                        NsdServiceDiscoveryTask nsdHostnameResolver = new NsdServiceDiscoveryTask(mContext, mClient, wi.ipAddress, scanConfig);

                        // Use discovered NSD services
                        NsdTask nsdDevicePortScan = new NsdTask(mContext, mClient, scanConfig);

                        // Links the consumer to the resolver's results. nsdSerial makes discovery
                        // finish before the NSD port scan starts.
                        nsdDevicePortScan.setServiceDiscovery(nsdHostnameResolver);

                        nsdDevicePortScanConsumer = nsdDevicePortScan;

                        // Service discovery runs before the NSD task
                        SequentialTaskGroup nsdSerial = new SequentialTaskGroup(mContext, "NsdSerial");
                        nsdSerial.addTask(nsdHostnameResolver);
                        nsdSerial.addTask(nsdDevicePortScan);
                        localServiceDiscoveryParallel.addTask(nsdSerial);
                    }
                    // ARP discovery runs first inside directDiscoverySerial, so its results exist
                    // before the ARP-dependent group starts.
                    ArpDiscoveryTask arpDiscovery = null;
                    if (scanConfig.isArpDiscoveryEnabled()) {
                        // ARP discovery results are consumed by later tasks
                        arpDiscovery = new ArpDiscoveryTask(mContext, mClient, scanConfig, wi.gatewayAddress);
                        directDiscoverySerial.addTask(arpDiscovery);
                    }

                    // Nest ARP required discovery tasks in another parallel task group
                    directDiscoverySerial.addTask(arpRequiredDiscoveryParallel);

                    HttpDeviceDiscoveryTask httpDiscovery = null;
                    if (scanConfig.isHttpDeviceDiscoveryEnabled()) {
                        // HTTP device discovery uses the ARP discovery results
                        httpDiscovery = new HttpDeviceDiscoveryTask(mContext, mClient, scanConfig, wi.gatewayAddress, arpDiscovery);
                        arpRequiredDiscoveryParallel.addTask(httpDiscovery);
                    }

                    // Requires ARP discovery too, so the hostname query is never given a null
                    // arpDiscovery.
                    if (scanConfig.isArpHostnameQueryEnabled() && scanConfig.isArpDiscoveryEnabled()) {
                        // Parallel IP address to hostname conversion tasks
                        ArpHostnameQueryTask arpHostnameQuery = new ArpHostnameQueryTask(mContext, mClient, wi.gatewayAddress, arpDiscovery);
                        arpRequiredDiscoveryParallel.addTask(arpHostnameQuery);
                    }

                    BroadcastDiscoveryTask broadcastDiscoveryTask = null;

                    if(scanConfig.isBroadcastDiscoveryEnabled()) {
                        broadcastDiscoveryTask = new BroadcastDiscoveryTask(mContext, mClient, scanConfig);
                        localServiceDiscoveryParallel.addTask(broadcastDiscoveryTask);
                    }

                    if (scanConfig.isDnsQueryEnabled()) {
                        DnsQueryTask dnsQuery = new DnsQueryTask(mContext, mClient, scanConfig);
                        dnsSerial.addTask(dnsQuery);
                    }
                    if (scanConfig.isRouterHTTPEnabled()) {
                        RouterHttpTask httpQuery = new RouterHttpTask(mContext, mClient, wi.gatewayAddress);
                        dnsSerial.addTask(httpQuery);
                    }
                    if (scanConfig.isConnectivityCheckEnabled()) {
                        // Check connectivity
                        ConnectivityCheckTask connectivity = new ConnectivityCheckTask(mContext, mClient, scanConfig);
                        dnsSerial.addTask(connectivity);
                    }

                    if (scanConfig.isLocalDevicePingBlasterEnabled()) {
                        // resolvedServicesParallel starts only after all of
                        // localServiceDiscoveryParallel is done, so this task and the status and
                        // SOAP tasks see finished SSDP, NSD, HTTP, ARP and broadcast results.
                        LocalDevicePingBlasterTask localPingBlaster = new LocalDevicePingBlasterTask(mContext, mClient, scanConfig, ssdpQueryTask, nsdDevicePortScanConsumer, httpDiscovery, arpDiscovery, broadcastDiscoveryTask, wi.gatewayAddress);
                        resolvedServicesParallel.addTask(localPingBlaster);
                    }

                    // Gather status objects from local devices
                    if (scanConfig.isStatusObjectFetchEnabled()) {
                        // Receives mCustomStatusObjects as it stands at build time, along with the
                        // discovery results.
                        StatusObjectFetchTask statusObjectFetchTask = new StatusObjectFetchTask(mContext, mClient, scanConfig, mSettings, ssdpQueryTask, nsdDevicePortScanConsumer, httpDiscovery, mCustomStatusObjects);
                        resolvedServicesParallel.addTask(statusObjectFetchTask);
                    }

                    if (scanConfig.isWanSoapTaskEnabled()) {
                        WanSoapTask wanSoapTask = new WanSoapTask(mContext, mClient, scanConfig, ssdpQueryTask, wi.gatewayAddress);
                        resolvedServicesParallel.addTask(wanSoapTask);
                    }

                    // TCP, UDP and UDP session-timeout checks run in parallel with each other in
                    // portCheckParallel, which is a direct child of outerParallel.
                    if (scanConfig.isTcpPortCheckEnabled()) {
                        // Run TCP port check as a parallel task
                        TcpPortCheckTask common = new TcpPortCheckTask(mContext, mClient, scanConfig);
                        portCheckParallel.addTask(common);
                    }

                    if(scanConfig.isUdpPortCheckEnabled()) {
                        //run UDP port check as a parallel task
                        UdpPortCheckTask udp = new UdpPortCheckTask(mContext, mClient, scanConfig);
                        portCheckParallel.addTask(udp);
                    }

                    if(scanConfig.isUdpSessionTimeoutCheckEnabled()) {
                        //run UDP session timeout check as a parallel task
                        UdpSessionTimeoutCheckTask udpSessionTimeout = new UdpSessionTimeoutCheckTask(mContext, mClient, scanConfig);
                        portCheckParallel.addTask(udpSessionTimeout);
                    }

                    if (scanConfig.isMtrTaskEnabled()) {
                        MtrTask mtrTest = new MtrTask(mContext, mClient, scanConfig);
                        outerParallel.addTask(mtrTest);
                    }

                    // Run the network map traceroute if enabled
                    if (scanConfig.isNetworkMapTracerouteEnabled()) {
                        TracerouteTask mapTraceroute = new TracerouteTask(mContext, mClient, scanConfig);
                        outerParallel.addTask(mapTraceroute);
                    }

                    // Perform HNAP device discovery if enabled
                    if (scanConfig.isHnapInformationTaskEnabled()) {
                        HnapInformationTask hnapTask = new HnapInformationTask(mContext, mClient, scanConfig, wi.gatewayAddress);
                        outerParallel.addTask(hnapTask);
                    }

                    // Needs a final local so the anonymous callback can read it.
                    final PingBlasterTask pingBlasterForDelay = pingBlaster;
                    // 3 s after the DNS and local-service branches finish, the ping blaster's
                    // probes are cancelled, even if speedTestSerial is still running.
                    innerParallel.addCallback(new GarnoLixCallback<Boolean>() {
                        @Override
                        public void onResponse(Boolean aBoolean) {
                            if(pingBlasterForDelay != null) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pingBlasterForDelay.cancelProbes();
                                    }
                                }, 3000);
                            }
                        }
                    });
                    
                    // Start the asynchronous task chain!
                    outerParallel.run();
                }
            }
        });
    }

    @Keep
    public void addStatusObject(String key, String value) {
        // Null or empty keys and values are ignored. A repeated key replaces its earlier value.
        if (key == null || value == null || key.length() == 0 || value.length() == 0) {
            // Disregard empty objects
            return;
        }
        mCustomStatusObjects.put(key, value);
    }

    @Keep
    public void clearStatusObjects() {
        // Affects only StatusObjectFetchTasks built after this call.
        mCustomStatusObjects.clear();
    }

    // Stops the analysis and records the reason
    private void terminate(String terminationReason) {
        // Does not cancel timers or clear mAnalysisRunning. Completion depends on the task, config
        // or no-address paths reading mTerminated.
        Logger.info("GarnoLixApi", "Analysis Terminated", terminationReason);
        mTerminated = true;
        if (mClient != null) {
            mClient.reportAnalysisTerminated(terminationReason);
        }
        // The termination report is sent at once, but the close is posted to mInitialThread and
        // runs there after the work already queued.
        mInitialThread.post(new Runnable() {
            @Override
            public void run() {
                if (mClient != null) {
                    mClient.close();
                }
            }
        });
    }

    private void setName(String firstName, String lastName, GarnoLixCallback<Boolean> callback) {
        Map<String, String> props = new HashMap<String, String>();
        props.put("firstName", firstName);
        props.put("lastName", lastName);
        // Every caller passes retry = true, so a failed update is resent every 5 s until it
        // succeeds.
        putUserProperties(props, true, callback);
    }

    @Keep
    public void setName(String firstName, String lastName) {
        setName(firstName, lastName, null);
    }

    private void setEmail(String email, GarnoLixCallback<Boolean> callback) {
        Map<String, String> props = new HashMap<String, String>();
        props.put("email", email);
        putUserProperties(props, true, callback);
    }

    @Keep
    public void setEmail(String email) {
        setEmail(email, null);
    }

    private void setUsername(String username, GarnoLixCallback<Boolean> callback) {
        Map<String, String> props = new HashMap<String, String>();
        props.put("username", username);
        putUserProperties(props, true, callback);
    }

    @Keep
    public void setUsername(String username) {
        setUsername(username, null);
    }

    /**
     * With retry true, a failure reschedules the same properties after 5 s and never reports
     * false. With retry false, the failure is passed to the callback. A null callback is allowed.
     */
    private void putUserProperties(final Map<String, String> properties,
                                   final boolean retry,
                                   final GarnoLixCallback<Boolean> callback) {
        mClient.setUserProperty(properties, new GarnoLixCallback<Boolean>() {
            @Override
            public void onResponse(Boolean successful) {
                if (successful) {
                    if (callback != null) {
                        callback.onResponse(true);
                    }
                } else {
                    if (!retry) {
                        if (callback != null) {
                            callback.onResponse(false);
                        }
                    } else {
                        mInitialThread.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                putUserProperties(properties, true, callback);
                            }
                        }, 5000);
                    }
                }
            }
        });
    }

    private void trackEvent(String eventName, GarnoLixCallback<Boolean> callback) {
        trackEvent(eventName, true, callback);
    }

    /**
     * Same retry rules as putUserProperties. The public overload passes a null callback and retry
     * = true, so the event is resent every 5 s until accepted.
     */
    private void trackEvent(final String eventName, final boolean retry, final GarnoLixCallback<Boolean> callback) {
        mClient.sendUserEvent(eventName, new GarnoLixCallback<Boolean>() {
            @Override
            public void onResponse(Boolean successful) {
                if (successful) {
                    if (callback != null) {
                        callback.onResponse(true);
                    }
                } else {
                    if (!retry) {
                        if (callback != null) {
                            callback.onResponse(false);
                        }
                    } else {
                        mInitialThread.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                trackEvent(eventName, true, callback);
                            }
                        }, 5000);
                    }
                }
            }
        });
    }

    @Keep
    public void trackEvent(final String eventName) {
        trackEvent(eventName, null);
    }
}
