/*
 * Extends BaseResponse with points of interest held as Location entries, the same type that city
 * lookups use, plus a Refer. Both fields start null.
 */
package com.qweather.sdk.response.geo;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

public class GeoPoiResponse extends BaseResponse {
    private List<Location> poi;
    private Refer refer;

    public List<Location> getPoi() {
        return poi;
    }

    public Refer getRefer() {
        return refer;
    }

    public void setPoi(List<Location> poi) {
        this.poi = poi;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }
}
