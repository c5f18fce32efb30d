/*
 * An IOException subtype that ApiError.fromThrowable maps to NO_CONNECTION.
 */
package com.calmemex.toymail.api.support;

import java.io.IOException;

public class NoConnectionException extends IOException {

    public NoConnectionException() {
        super();
    }

    public NoConnectionException(String string) {
        super(string);
    }
}
