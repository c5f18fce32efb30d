/*
 * STAND-IN for the object behind the public field CleverTapAPI.event of the old CleverTap
 * Android SDK (not served by Maven Central). Not the real SDK: nothing is sent anywhere.
 * push(..) records the event in memory (the most recent MAX_EVENTS only) and logs it.
 */
package com.clevertap.android.sdk;

import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class EventHandler {

    private static final int MAX_EVENTS = 200;

    private final ArrayDeque<Map.Entry<String, Map<String, Object>>> events = new ArrayDeque<>();

    EventHandler() {
    }

    /** Records the event with a copy of its properties (none when null); a null name is dropped. */
    public void push(String eventName, Map<String, Object> eventActions) {
        if (eventName == null || eventName.isEmpty()) {
            Log.w(CleverTapAPI.TAG, "event without a name dropped");
            return;
        }
        Map<String, Object> props = eventActions == null
                ? Collections.<String, Object>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(eventActions));
        synchronized (events) {
            if (events.size() == MAX_EVENTS) {
                events.removeFirst();
            }
            events.addLast(new AbstractMap.SimpleImmutableEntry<>(eventName, props));
        }
        Log.i(CleverTapAPI.TAG, "event push " + eventName + " " + props);
    }
}
