/*
 * Extends BaseResponse with sunrise and sunset times kept as raw strings, plus a Refer. Nothing
 * parses the times or checks their order, and every field starts null.
 */
package com.qweather.sdk.response.astronomy;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

public class AstronomySunResponse extends BaseResponse {
    private String sunrise;
    private String sunset;
    private Refer refer;

    public Refer getRefer() {
        return refer;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }
}
