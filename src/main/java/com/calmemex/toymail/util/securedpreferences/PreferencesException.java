package com.calmemex.toymail.util.securedpreferences;

/**
 * Thrown when the secured preferences can't be opened.
 */
public class PreferencesException extends Exception {

    public PreferencesException(String message) {
        super(message);
    }
}
