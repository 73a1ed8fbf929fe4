/*
 * Adapts an OkHttp callback to the SDK callback. Transport failures go to onException, a 200 body
 * is parsed with the client's Gson into responseType, and any other code is parsed as an
 * ErrorResponse. Success clears the shared RequestState failure tracking, and codes above 400
 * record a failure.
 */
package com.qweather.sdk.internal;

import android.util.Log;

import com.qweather.sdk.QWeather;
import com.qweather.sdk.response.error.ErrorResponse;
import com.qweather.sdk.state.RequestState;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class ResponseCallback implements Callback {
    public final QWeather weather;
    public final com.qweather.sdk.Callback callback;
    public final Class responseType;

    public ResponseCallback(QWeather weather, com.qweather.sdk.Callback callback, Class responseType) {
        this.weather = weather;
        this.callback = callback;
        this.responseType = responseType;
    }

    @Override
    public final void onFailure(Call dummyCall, IOException e) {
        if (QWeather.instance.debug) {
            Log.e("QWeather", "Request on failure with Exception:" + e.getLocalizedMessage());
        }

        try {
            this.callback.onException(e);
        } catch (Throwable ignored) {
        }

    }

    @Override
    public final void onResponse(Call dummyCall, Response response) {
        try {
            String data = response.body().string();
            if (this.weather.debug) {
                Log.i("QWeather", "Request response code is " + response.code() + " with data:\n" + data);
            }

            int code = response.code();
            // Only exactly 200 counts as success, so a 204 or any other 2xx code takes the error
            // branch.
            if (code == 200) {
                RequestState requestState = this.weather.requestState;
                requestState.mark("Reset");
                RequestState.failureTime = Long.MIN_VALUE;
                requestState.failureCount = 0;
                Object e = this.weather.gson.fromJson(data, this.responseType);
                this.callback.onSuccess(e);
            } else {
                // A 404 or 500 is recorded as a failure, but 400 itself and 3xx codes only reach
                // onFailure.
                if (code > 400) {
                    this.weather.requestState.recordFailure();
                }
                ErrorResponse failureResponse = this.weather.gson.fromJson(data, ErrorResponse.class);
                this.callback.onFailure(failureResponse);
            }
        } catch (Exception e) {
            if (this.weather.debug) {
                Log.e("QWeather", "Failed exception: " + e.getLocalizedMessage());
            }
            this.callback.onException(e);
        }

    }
}
