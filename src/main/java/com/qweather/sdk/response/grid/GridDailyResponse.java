/*
 * Extends BaseResponse with a list of GridDaily entries and a Refer. The list is stored and
 * returned by reference, so callers share it and can change it.
 */
package com.qweather.sdk.response.grid;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

public class GridDailyResponse extends BaseResponse {
    private List<GridDaily> daily;
    private Refer refer;

    public List<GridDaily> getDaily() {
        return daily;
    }

    public Refer getRefer() {
        return refer;
    }

    public void setDaily(List<GridDaily> daily) {
        this.daily = daily;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }
}
