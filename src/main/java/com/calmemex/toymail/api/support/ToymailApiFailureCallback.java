package com.calmemex.toymail.api.support;

/**
 * Interface for api failure callbacks
 *
 */
interface ToymailApiFailureCallback {
    /**
     * Package-private, so only types in this package can implement it.
     */
    void onInternalApiFailure(ToymailApiException e);
}
