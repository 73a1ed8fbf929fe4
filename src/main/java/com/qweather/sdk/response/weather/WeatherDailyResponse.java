/*
 * Data holder extending BaseResponse with a list of WeatherDaily entries and a Refer; each setter
 * stores the reference it receives, which the matching getter then returns as is.
 */
package com.qweather.sdk.response.weather;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

public class WeatherDailyResponse extends BaseResponse {
    private List<WeatherDaily> daily;
    private Refer refer;

    public List<WeatherDaily> getDaily() {
        return daily;
    }

    public Refer getRefer() {
        return refer;
    }

    public void setDaily(List<WeatherDaily> daily) {
        this.daily = daily;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }
}
