/*
 * Data holder extending BaseResponse with a list of WeatherHourly entries and a Refer; each setter
 * stores the reference it receives, which the matching getter then returns as is.
 */
package com.qweather.sdk.response.weather;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

public class WeatherHourlyResponse extends BaseResponse {
    private List<WeatherHourly> hourly;
    private Refer refer;

    public List<WeatherHourly> getHourly() {
        return hourly;
    }

    public Refer getRefer() {
        return refer;
    }

    public void setHourly(List<WeatherHourly> hourly) {
        this.hourly = hourly;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }
}
