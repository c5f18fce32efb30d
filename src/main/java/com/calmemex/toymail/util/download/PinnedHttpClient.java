/*
 * Builds a new OkHttp client on each call. The client accepts the coded host only when its
 * certificate chain matches one of three pinned public-key hashes, and connections to other hosts
 * carry no pins.
 */
package com.calmemex.toymail.util.download;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

public class PinnedHttpClient {

    public static OkHttpClient createHttpClient(){
        String hostname = "app.messaging.example";
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(hostname, "sha256/6ChNdOFq3JxGsr/8rrf+KRTXp/ihghPSuvBhWbpuHJ4=")
                .add(hostname, "sha256/8Rw90Ej3Ttt8RRkrg+WYDS9n7IS03bk5bjP/UXPtaY8=")
                .add(hostname, "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=")
                .build();

        return new OkHttpClient.Builder()
                .certificatePinner(certificatePinner)
                .build();


    }
}
