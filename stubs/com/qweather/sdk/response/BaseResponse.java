// Stand-in for the QWeather Android SDK 5 (com.qweather.sdk), not served by any registry here: the status code common to the v7 replies.
package com.qweather.sdk.response;

public class BaseResponse {
    private String code;

    public String getCode() {
        return code;
    }
}
