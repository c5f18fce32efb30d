// Stand-in for TinyDNSSD (com.youview:tinydnssd, MIT licence), not served by Maven Central:
// com.youview.tinydnssd.DiscoverResolver with the members the app calls. Like the library it
// discovers services of one type with Android's NsdManager; unlike it, it resolves them with
// NsdManager too (one at a time, as NsdManager requires) instead of its own unicast mDNS query.
package com.youview.tinydnssd;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class DiscoverResolver {

    public interface Listener {
        void onServicesChanged(Map<String, MDNSDiscover.Result> services);
    }

    private final Context mContext;
    private final String mServiceType;
    private final Listener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, MDNSDiscover.Result> mServices = new HashMap<>();
    private final LinkedList<NsdServiceInfo> mResolveQueue = new LinkedList<>();
    private boolean mResolving;
    private boolean mStarted;

    public DiscoverResolver(Context context, String serviceType, Listener listener) {
        if (context == null) throw new NullPointerException("context was null");
        if (serviceType == null) throw new NullPointerException("serviceType was null");
        if (listener == null) throw new NullPointerException("listener was null");
        mContext = context;
        mServiceType = serviceType;
        mListener = listener;
    }

    private NsdManager nsd() {
        return (NsdManager) mContext.getSystemService(Context.NSD_SERVICE);
    }

    public synchronized void start() {
        if (mStarted) throw new IllegalStateException();
        mStarted = true;
        nsd().discoverServices(mServiceType, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
    }

    public synchronized void stop() {
        if (!mStarted) throw new IllegalStateException();
        mStarted = false;
        mResolveQueue.clear();
        mServices.clear();
        try {
            nsd().stopServiceDiscovery(mDiscoveryListener);
        } catch (IllegalArgumentException e) {
            // discovery never started
        }
    }

    private static String key(NsdServiceInfo info) {
        return info.getServiceName() + "." + info.getServiceType() + "local";
    }

    private final NsdManager.DiscoveryListener mDiscoveryListener = new NsdManager.DiscoveryListener() {
        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
        }

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
            synchronized (DiscoverResolver.this) {
                if (!mStarted) return;
                mResolveQueue.add(serviceInfo);
                resolveNext();
            }
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
            synchronized (DiscoverResolver.this) {
                if (mStarted && mServices.remove(key(serviceInfo)) != null) {
                    dispatchServicesChanged();
                }
            }
        }
    };

    private void resolveNext() {
        if (mResolving || mResolveQueue.isEmpty()) return;
        mResolving = true;
        nsd().resolveService(mResolveQueue.removeFirst(), new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                synchronized (DiscoverResolver.this) {
                    mResolving = false;
                    resolveNext();
                }
            }

            @Override
            public void onServiceResolved(NsdServiceInfo info) {
                synchronized (DiscoverResolver.this) {
                    mResolving = false;
                    if (mStarted && info.getHost() != null) {
                        MDNSDiscover.Result result = new MDNSDiscover.Result();
                        result.a = new MDNSDiscover.A();
                        result.a.ipaddr = info.getHost().getHostAddress();
                        result.a.fqdn = info.getHost().getHostName();
                        result.srv = new MDNSDiscover.SRV();
                        result.srv.fqdn = key(info);
                        result.txt = new MDNSDiscover.TXT();
                        result.txt.fqdn = key(info);
                        result.txt.dict = new HashMap<>();
                        for (Map.Entry<String, byte[]> entry : info.getAttributes().entrySet()) {
                            result.txt.dict.put(entry.getKey(), entry.getValue() == null ? null : new String(entry.getValue()));
                        }
                        mServices.put(key(info), result);
                        dispatchServicesChanged();
                    }
                    resolveNext();
                }
            }
        });
    }

    private void dispatchServicesChanged() {
        @SuppressWarnings("unchecked")
        final Map<String, MDNSDiscover.Result> services = (Map<String, MDNSDiscover.Result>) mServices.clone();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (DiscoverResolver.this) {
                    if (!mStarted) return;
                }
                mListener.onServicesChanged(services);
            }
        });
    }
}
