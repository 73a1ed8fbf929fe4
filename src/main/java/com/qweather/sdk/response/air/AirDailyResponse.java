/*
 * Wraps an AQI forecast response. It extends BaseResponse and adds a list of AirDaily entries plus
 * source information, each with plain accessors.
 */
package com.qweather.sdk.response.air;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;

import java.util.List;

/**
 * AQI预报响应
 */
public class AirDailyResponse extends BaseResponse {


    /**
     * 数组，预报的详细数据
     */
    private java.util.List<AirDaily> daily;

    /**
     * 数据源信息
     */
    private Refer refer;

    /**
     * Returns the stored list directly; it is null until setDaily is called.
     */
    public java.util.List<AirDaily> getDaily() {
        return daily;
    }

    public Refer getRefer() {
        return refer;
    }


    public void setDaily(List<AirDaily> daily) {
        this.daily = daily;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }
}
