package com.garnolix.androidsdk;

import android.support.annotation.Keep;

/**
 * Implementations receive every analysis event here. The boolean location callbacks decide whether
 * the analysis stops or continues.
 */
@Keep
public interface GarnoLixAnalysisHandler {

    @Keep
    public void onAnalysisStarted();

    @Keep
    // Called when the analysis ends
    public void onAnalysisComplete();

    /**
     * completed is elapsed time over the run limit (35 s quick, 270 s full), so 135 s into a full
     * run gives 0.5.
     */
    @Keep
    public void onAnalysisProgress(float completed, int secondsElapsed);

    @Keep
    public void onErrorNoWifi();

    @Keep
        // Callback for app to prompt user to enable their
        // location services.
    // Return true to halt the analysis here, or false to
    // allow the analysis to continue despite location services disabled.
    public boolean onLocationServicesDisabled();

    @Keep
        // Callback for app to prompt user to grant location permission.
    // Return true to halt the analysis here, or false to allow
    // the analysis to continue despite permissions denied.
    public boolean onMissingLocationPermission();

    @Keep
        // Error callback for duplicate analysis request
    public void onErrorAnalysisAlreadyRunning();

    @Keep
    public void onErrorInvalidApiKey();

    @Keep
    public void onErrorNoInternetConnection();

}
