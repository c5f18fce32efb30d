/*
 * Looks for an HTTP server on the router address, trying port 80 and then port 8080. tryNextPort
 * builds the URL for the current attempt and fetches it; a null result moves on to the next port,
 * any other result is reported and finishes the task, and the third attempt, having no port,
 * finishes without a report. The attempt counter is the only state carried between calls.
 */
package com.garnolix.androidsdk.tasks2;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.analytics.ResponseRecorder;
import com.garnolix.androidsdk.helpers.HttpFetcher;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.tasks.ReportingTask;

public class RouterHttpTask extends ReportingTask {
    HttpFetcher httpProbe;
    private final String routerAddress;
    /**
     * Number of ports tried so far; incremented before each choice, so 1 selects 80, 2 selects
     * 8080 and any later value selects none.
     */
    private int attempt = 0;

    public RouterHttpTask(Context context, ResponseRecorder controller, String routerAddress) {
        super(context, controller,"RouterHTTPTask");
        this.routerAddress = routerAddress;
        httpProbe = new HttpFetcher(context);
    }

    // Tries port 80, then 8080, and finishes on the first response or when both fail.
    private synchronized void tryNextPort() {
        if (isFinished()) {
            return;
        }

        attempt++;

        int httpPort = 0;
        switch (attempt) {
            case 1:
                httpPort = 80;
                break;
            case 2:
                httpPort = 8080;
                break;
            default:
                httpPort = 0;
                break;
        }

        // Port 0 marks that both ports have failed.
        if (httpPort == 0) {
            finish(true);
        } else {
            final String protocol = httpPort == 443 ? "https://" : "http://";
            StringBuilder urlBuilder = new StringBuilder(protocol);
            urlBuilder.append(routerAddress);
            urlBuilder.append(":");
            urlBuilder.append(httpPort);
            final String url = urlBuilder.toString();

            httpProbe.fetch(url, new GarnoLixCallback<HttpFetcher.HttpFetchResult>() {
                @Override
                public void onResponse(HttpFetcher.HttpFetchResult result) {
                    // A response arriving after the task has finished is ignored, so no second
                    // report or retry happens.
                    if (isFinished()) return;

                    if (result == null) {
                        Logger.info("RouterHTTPTask", "Fail on", url);
                        tryNextPort();
                    } else {
                        Logger.info("RouterHTTPTask", "Success on", url);
                        getController().reportRouterHttpResult(result);
                        finish(true);
                    }
                }
            });
        }
    }

    @Override
    protected void onExecute() {
        tryNextPort();
    }
}
