package com.garnolix.androidsdk.helpers;

import android.os.Handler;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.ArrayList;

/**
 * Measures how long the network keeps an idle UDP session open. For each step a UdpHandshake asks
 * the server at host:port to answer after that many seconds; an answer that gets through means a
 * session idle for that long still works. All steps run at once, each on its own socket, so the
 * whole check takes about as long as the longest step. The listener hears each step's result as
 * it comes, then onComplete once every step has answered; after cancel it hears nothing more.
 * The check starts when the object is built.
 */
public class UdpSessionChecker {

    public interface Listener {
        void onResult(int seconds, boolean connectionSuccess);

        void onComplete();
    }

    private final Listener listener;
    private final Handler handler;
    private int pending;
    private boolean cancelled = false;

    public UdpSessionChecker(String host, int port, ArrayList<Integer> stepSeconds, Listener listener) {
        this.listener = listener;
        this.handler = GarnoLixCallback.getHandler();
        this.pending = stepSeconds.size();
        if (pending == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    UdpSessionChecker.this.listener.onComplete();
                }
            });
            return;
        }
        for (final Integer seconds : stepSeconds) {
            new UdpHandshake(host, port, seconds, new UdpHandshake.HandshakeListener() {
                @Override
                public void onResult(final boolean success) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            stepDone(seconds, success);
                        }
                    });
                }
            });
        }
    }

    private void post(final Runnable r) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (UdpSessionChecker.this) {
                    if (!cancelled) {
                        r.run();
                    }
                }
            }
        });
    }

    private void stepDone(int seconds, boolean success) {
        listener.onResult(seconds, success);
        pending--;
        if (pending == 0) {
            listener.onComplete();
        }
    }

    /**
     * Steps still running finish on their own, but their results are dropped.
     */
    public synchronized void cancel() {
        cancelled = true;
    }
}
