/*
 * STAND-IN for com.facebook.FacebookException (Facebook Android SDK 4.x). Not the real SDK.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException() {
        super();
    }

    public FacebookException(String message) {
        super(message);
    }

    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }
}
