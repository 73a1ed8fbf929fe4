/*
 * Data holder extending BaseResponse with a single WeatherNow value, not a list, and a Refer, each
 * stored and returned by reference through its setter and getter.
 */
package com.qweather.sdk.response.weather;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

public class WeatherNowResponse extends BaseResponse {
    private WeatherNow now;
    private Refer refer;

    public WeatherNow getNow() {
        return now;
    }

    public Refer getRefer() {
        return refer;
    }

    public void setNow(WeatherNow now) {
        this.now = now;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }
}
