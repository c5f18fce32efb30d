package com.garnolix.androidsdk.helpers;

import android.os.AsyncTask;

import com.garnolix.androidsdk.GarnoLixApi;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks in the background that the GarnoLix backend can be reached: a GET of the API base URL
 * (GarnoLixApi.getApiUrl()) that gets any HTTP answer, whatever its status, counts as connected.
 * Subclasses receive the answer in onPostExecute.
 */
public class InternetChecker extends AsyncTask<Void, Void, Boolean> {

    private static final int TIMEOUT_MILLIS = 5000;

    @Override
    protected Boolean doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(GarnoLixApi.getApiUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setUseCaches(false);
            int status = connection.getResponseCode();
            Logger.debug("InternetChecker", "status " + status);
            return status > 0;
        } catch (IOException e) {
            Logger.info("InternetChecker", "No connection", e.toString());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
