/*
 * Extends BaseResponse with a single GridNow snapshot rather than a list, plus a Refer. Both start
 * null until their setters run.
 */
package com.qweather.sdk.response.grid;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

public class GridNowResponse extends BaseResponse {
    private GridNow now;
    private Refer refer;

    public GridNow getNow() {
        return now;
    }

    public Refer getRefer() {
        return refer;
    }

    public void setNow(GridNow now) {
        this.now = now;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }
}
