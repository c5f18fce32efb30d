package com.garnolix.androidsdk.helpers;

import android.os.Handler;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.ReverseMap;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

/**
 * Looks up the host names of local addresses with reverse (PTR) DNS queries sent to the target,
 * normally the gateway, whose DNS service knows the names its DHCP handed out. Every address gets
 * an entry, with an empty list when no name was found. Runs on its own thread and posts the map
 * once all addresses are done.
 */
public class HostnameResolver {

    private static final int QUERY_TIMEOUT_SECONDS = 2;

    private final List<String> addresses;
    private final String target;
    private final GarnoLixCallback<Map<String, List<String>>> callback;
    private final Handler handler;

    public HostnameResolver(Set<String> addresses, String target, GarnoLixCallback<Map<String, List<String>>> callback) {
        // Copied, since the set given may be the live key set of another task's results.
        this.addresses = new ArrayList<>(addresses);
        this.target = target;
        this.callback = callback;
        this.handler = GarnoLixCallback.getHandler();
    }

    public void start() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, List<String>> hostnames = new HashMap<>();
                SimpleResolver resolver = null;
                try {
                    resolver = new SimpleResolver(target);
                    resolver.setTimeout(QUERY_TIMEOUT_SECONDS);
                } catch (Exception e) {
                    Logger.error("HostnameResolver", "No resolver for", target, e.toString());
                }
                for (String ip : addresses) {
                    List<String> names = new ArrayList<>();
                    if (resolver != null) {
                        try {
                            Lookup lookup = new Lookup(ReverseMap.fromAddress(InetAddress.getByName(ip)), Type.PTR);
                            lookup.setResolver(resolver);
                            lookup.setCache(null);
                            Record[] records = lookup.run();
                            if (records != null) {
                                for (Record record : records) {
                                    names.add(((PTRRecord) record).getTarget().toString(true));
                                }
                            }
                        } catch (Exception e) {
                            Logger.info("HostnameResolver", "Lookup failed for", ip, e.toString());
                        }
                    }
                    hostnames.put(ip, names);
                }
                callback.postResponse(handler, hostnames);
            }
        });
        thread.setUncaughtExceptionHandler(ExceptionHandler.getInstance());
        thread.start();
    }
}
