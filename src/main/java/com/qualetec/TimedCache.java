package com.qualetec;

import android.os.Handler;
import android.os.SystemClock;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class TimedCache<Key, Value> {
    private final int                               timeToLive;
    private final EvictionListener<Key, Value>      listener;
    private final Map<Key, Value>                   values  = new HashMap<Key, Value>();
    private final Map<Key, Long>                    expiries = new HashMap<Key, Long>();
    private       Handler                           handler;
    private       long                              nextExpiry;
    /**
     * Runs at the earliest posted expiry time. It drops every due key, reports each one as a null
     * value, then posts itself again for the earliest time still pending.
     */
    private final Runnable                          expiryTask = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            long nxt = Long.MAX_VALUE;
            for (Iterator<Map.Entry<Key, Long>> it = expiries.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Key, Long> entry = it.next();
                long time = entry.getValue();
                if (time <= now) {
                    storeEntry(entry.getKey(), null);
                    // Removal must go through the iterator. Calling expiries.remove here would
                    // throw ConcurrentModificationException, while storeEntry only touches values.
                    it.remove();
                }
                else
                {
                    if (time < nxt) nxt = time;
                }
            }
            // Zero marks "nothing posted". scheduleExpiry treats it that way and posts afresh.
            nextExpiry = 0;
            if (nxt < Long.MAX_VALUE) {
                handler.postAtTime(expiryTask, nxt);
                nextExpiry = nxt;
            }
        }
    };

    interface EvictionListener<Key, Value> {
        void onEvicted(Key key, Value value);
    }

    /**
     * timeToLive is in milliseconds because it is added to uptimeMillis. Zero means entries are
     * never stored.
     */
    TimedCache(int timeToLive, EvictionListener<Key, Value> listener) {
        if (timeToLive < 0) throw new IllegalArgumentException();
        if (listener == null) throw new NullPointerException();
        this.timeToLive      = timeToLive;
        this.listener        = listener;
    }

    private void unscheduleExpiry(Key key) {
        Long time = expiries.remove(key);
        // The posted task only needs moving when the removed key held the earliest time. If
        // another key shares that time, the existing post stays.
        if (time != null && time == nextExpiry) {
            long nxt = Long.MAX_VALUE;
            Collection<Long> values = expiries.values();
            for (long t : values) if (t < nxt) nxt = t;
            if (time != nxt) {
                handler.removeCallbacks(expiryTask);
                if (nxt < Long.MAX_VALUE) handler.postAtTime(expiryTask, nxt);
                // Keep nextExpiry in step with what is posted; zero when nothing is.
                nextExpiry = nxt < Long.MAX_VALUE ? nxt : 0;
            }
        }
    }

    private void scheduleExpiry(Key key) {
        // Uses the uptime clock that Handler.postAtTime expects. For example, uptime 10000 with a
        // TTL of 500 expires at 10500.
        long time = SystemClock.uptimeMillis() + timeToLive;
        if (nextExpiry == 0) {
            nextExpiry = time;
            handler.postAtTime(expiryTask, time);
        }
        else if (time < nextExpiry) {
            handler.removeCallbacks(expiryTask);
            nextExpiry = time;
            handler.postAtTime(expiryTask, time);
        }
        expiries.put(key, time);
    }

    /**
     * A null value keeps the key with null. get then returns null, so put treats the key as
     * absent. The listener hears every store, including these null removals.
     */
    private void storeEntry(Key key, Value value) {
        values.put(key, value);
        listener.onEvicted(key, value);
    }

    private void replaceEntry(Key key, Value value) {
        unscheduleExpiry(key);
        storeEntry(key, value);
    }

    void clear() {
        values.clear();
        expiries.clear();
        if (handler != null) handler.removeCallbacks(expiryTask);
        nextExpiry  = 0;
    }

    void put(Key key, Value value) {
        if (timeToLive == 0) {
            listener.onEvicted(key, value);
        }
        else
        {
            // Created lazily on the thread of the first put, which must have a Looper. The expiry
            // task later runs on that thread.
            if (handler == null) handler = new Handler();
            Value oldValue = values.get(key);
            if (oldValue == null) {
                if (value != null) replaceEntry(key, value);
            }
            else
            {
                // A null value starts the countdown to removal. An equal value cancels a pending
                // removal. A different value replaces the entry and notifies the listener.
                if (value == null) scheduleExpiry(key);
                else if (oldValue.equals(value)) unscheduleExpiry(key);
                else replaceEntry(key, value);
            }
        }
    }
}
