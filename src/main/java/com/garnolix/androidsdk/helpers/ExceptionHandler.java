package com.garnolix.androidsdk.helpers;

import com.garnolix.androidsdk.discovery.http.HttpApi;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

/**
 * Process-wide singleton. It logs each exception and, once a reporter is set, sends the stack
 * trace with the current session id.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private ExceptionHandler() {
    }

    private static final ExceptionHandler instance = new ExceptionHandler();

    public static ExceptionHandler getInstance() {
        return instance;
    }

    private HttpApi reporter;
    private UUID sessionId;

    public void setReporter(HttpApi httpApi) {
        this.reporter = httpApi;
    }

    /**
     * For caught exceptions, reported with flag true; uncaughtException reports with false.
     * Nothing is sent before setReporter, and sessionId stays null until it is set.
     */
    public void report(Throwable e) {
        Logger.error("ExceptionHandler", "CaughtException: " + e.toString());
        if (reporter != null) {
            StringWriter s = new StringWriter();
            e.printStackTrace(new PrintWriter(s));
            reporter.trackClientException(sessionId, true, s.toString());
        }
    }

    public void setSessionId(UUID sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Only logs and reports; it calls no other handler.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Logger.error("ExceptionHandler", "CaughtException: " + e.toString());
        if (reporter != null) {
            StringWriter s = new StringWriter();
            e.printStackTrace(new PrintWriter(s));
            reporter.trackClientException(sessionId, false, s.toString());
        }
    }
}
