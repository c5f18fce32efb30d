package com.calmemex.toymail.api.support;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that turns each answer into onApiSuccess with the body, or onApiFailure with
 * a ToymailApiException, through ApiResponseUtils.
 */
public abstract class ToymailApiCallback<T> implements Callback<T>, ToymailApiResponseCallback<T>, ToymailApiFailureCallback {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (ApiResponseUtils.hasApiResponseFailed(response)) {
            ApiResponseUtils.callFailure(this, response, call.request().url().encodedPath());
        } else {
            onApiSuccess(response.body());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        ApiResponseUtils.callFailure(this, t);
    }

    @Override
    public void onInternalApiFailure(ToymailApiException e) {
        onApiFailure(e);
    }
}
