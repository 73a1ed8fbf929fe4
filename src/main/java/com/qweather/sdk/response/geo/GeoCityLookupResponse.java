/*
 * Extends BaseResponse with the list of matching locations and a Refer. The list starts null and
 * is stored by reference, so no matches may show up as null or as an empty list.
 */
package com.qweather.sdk.response.geo;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

public class GeoCityLookupResponse extends BaseResponse {
    private List<Location> location;
    private Refer refer;

    public List<Location> getLocation() {
        return location;
    }

    public Refer getRefer() {
        return refer;
    }

    public void setLocation(List<Location> location) {
        this.location = location;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }
}
