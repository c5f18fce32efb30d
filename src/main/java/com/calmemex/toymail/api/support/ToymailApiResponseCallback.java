package com.calmemex.toymail.api.support;

/**
 * Interface for Api success and failure callbacks
 *
 * @param <T> type of object returned on successful api call
 */
public interface ToymailApiResponseCallback<T> {
    /**
     * Success receives the result of type T; failure receives the wrapped exception.
     */
    void onApiSuccess(T t);
    void onApiFailure(ToymailApiException e);
}
