// Stand-in for the QWeather Android SDK 5 (com.qweather.sdk), not served by any registry here: the result callback.
package com.qweather.sdk;

import com.qweather.sdk.response.error.ErrorResponse;

public interface Callback<T> {
    void onSuccess(T response);

    void onFailure(ErrorResponse errorResponse);

    void onException(Throwable e);
}
