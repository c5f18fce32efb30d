/*
 * Wraps API failures as a checked exception that carries an ApiError category plus two flags
 * telling a transport or client-side throwable apart from a non-success HTTP reply. Each
 * constructor fills apiError and sets the matching flag; the throwable and status-code
 * constructors also log through android.util.Log under the tag API_ERROR, at error or warning
 * level depending on the category.
 */
package com.calmemex.toymail.api.support;

import android.util.Log;

public final class ToymailApiException extends Exception {
	private static final long serialVersionUID = 1L;
	private ApiError apiError;
	private boolean isHttpResponseError;
	private boolean isClientException;

	public ToymailApiException(Throwable throwable) {
		super(throwable);
		handleClientError(throwable);
		isClientException = true;

	}

	public ToymailApiException(String message, int statusCode) {
		super(parseApiError(message, statusCode));
		// getMessage() already holds the text from parseApiError here, because the super call runs
		// first; the category used for logging comes from fromStatusCode.
		handleHttpError(statusCode, getMessage());
		isHttpResponseError = true;
	}

	/***
	 * Create api exception from known ApiError
	 * @param apiError known api error
	 */
	public ToymailApiException(ApiError apiError) {
		this.apiError = apiError;
		// For a known error both flags come from ApiError, and no message or cause is set.
		isHttpResponseError = ApiError.isHttpResponseError(apiError);
		isClientException = ApiError.isClientExceptionError(apiError);
	}

	public boolean isHttpResponseError() {
		return isHttpResponseError;
	}

	public boolean isClientException() {
		return isClientException;
	}

	public ApiError getApiError() {
		return apiError;
	}

	private static String parseApiError(String message, int statusCode) {
		String result = message;
		// A null or empty body falls back to the status code, so 503 with an empty message gives
		// "503 api error".
		if (message == null || message.isEmpty()) {
			result = statusCode + " api error";
		}
		return result;
	}

	private static void logError(String s) {
		Log.e("API_ERROR", s);
	}

	private static void logWarning(String s) {
		Log.w("API_ERROR", s);
	}

	private void handleHttpError(int statusCode, String message) {
		apiError = ApiError.fromStatusCode(statusCode);

		switch (apiError) {
		case AUTHENTICATION:
			logError(message);
			break;
		case CLIENT:
			logError(message);
			break;
		case SERVER:
			logError(message);
			break;
		default:
			logWarning(message);
			break;
		}
	}

	private void handleClientError(Throwable throwable) {
		apiError = ApiError.fromThrowable(throwable);
		switch (apiError) {
		case NO_CONNECTION:
			logWarning(throwable.getMessage());
			break;
		case UNKNOWN_HOST:
			logError(throwable.getMessage());
			break;
		case SOCKET_TIMEOUT:
			logError(throwable.getMessage());
			break;
		case MALFORMED_JSON:
			logError(throwable.getMessage());
			break;
		default:
			break;
		}
	}
}
