/*
 * Sorts API failures into a fixed set of categories, each with a readable description. Callers get
 * a category either from an HTTP status code or from a thrown exception, using the two static
 * factories. The two predicates then split the categories into errors that came back as HTTP
 * responses and errors raised on the client side.
 */
package com.calmemex.toymail.api.support;

import com.google.gson.stream.MalformedJsonException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public enum ApiError {
    API_EXCEPTION("General API exception"),

    NO_CONNECTION("No connection"),
    UNKNOWN_HOST("Unknown host"),
    SOCKET_TIMEOUT("Socket timeout"),
    MALFORMED_JSON("Malformed JSON"),

    // HTTP ERRORS
    AUTHENTICATION("HTTP authentication error"),
    CLIENT("HTTP client error"),
    SERVER("HTTP server error");

    private String errorDescription;

    ApiError(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    /**
     * The 401 check runs before the 4xx range so that it yields AUTHENTICATION rather than CLIENT.
     * For example, 404 gives CLIENT and 503 gives SERVER, while any code outside 400–599, such as
     * 302, also falls back to CLIENT.
     */
    public static ApiError fromStatusCode(int statusCode) {
        if (statusCode == 401)
            return AUTHENTICATION;
        else if (statusCode >= 400 && statusCode <= 499)
            return CLIENT;
        else if (statusCode >= 500 && statusCode <= 599)
            return SERVER;
        else
            return CLIENT;
    }

    /**
     * The checks use instanceof, so subclasses match their parent's category. A null throwable or
     * an unlisted type yields API_EXCEPTION.
     */
    public static ApiError fromThrowable(Throwable throwable) {
        if (throwable instanceof NoConnectionException)
            return NO_CONNECTION;
        else if (throwable instanceof UnknownHostException)
            return UNKNOWN_HOST;
        else if (throwable instanceof SocketTimeoutException)
            return SOCKET_TIMEOUT;
        else if (throwable instanceof MalformedJsonException)
            return MALFORMED_JSON;
        else
            return API_EXCEPTION;
    }

    public static boolean isHttpResponseError(ApiError error) {
        return error == AUTHENTICATION || error == CLIENT || error == SERVER;
    }

    /**
     * Any category not produced from a status code counts here, including API_EXCEPTION, and null
     * also returns true.
     */
    public static boolean isClientExceptionError(ApiError error) {
        return !isHttpResponseError(error);
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
