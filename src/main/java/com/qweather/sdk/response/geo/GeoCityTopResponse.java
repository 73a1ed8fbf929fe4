/*
 * Extends BaseResponse with a list of top cities, which reuses the Location type, and a Refer.
 * Both fields start null, and the list is kept by reference without copying.
 */
package com.qweather.sdk.response.geo;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

public class GeoCityTopResponse extends BaseResponse {
    private Refer refer;
    private List<Location> topCityList;

    public Refer getRefer() {
        return refer;
    }

    public List<Location> getTopCityList() {
        return topCityList;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }

    public void setTopCityList(List<Location> topCityList) {
        this.topCityList = topCityList;
    }
}
