/*
 * Extends BaseResponse with a list of GridHourly entries and a Refer. Nothing sorts or checks the
 * list, and it stays null until setHourly is called.
 */
package com.qweather.sdk.response.grid;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

public class GridHourlyResponse extends BaseResponse {
    private List<GridHourly> hourly;
    private Refer refer;

    public List<GridHourly> getHourly() {
        return this.hourly;
    }

    public Refer getRefer() {
        return refer;
    }

    public void setHourly(List<GridHourly> hourly) {
        this.hourly = hourly;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }
}
