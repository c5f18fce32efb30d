/*
 * STAND-IN for com.facebook.GraphResponse (Facebook Android SDK 4.x). Not the real SDK. Handed to
 * GraphRequest.GraphJSONObjectCallback; the app reads nothing from it, so it has no public members.
 */
package com.facebook;

public final class GraphResponse {

    GraphResponse() {
    }
}
