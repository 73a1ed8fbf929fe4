/*
 * Holds a current air quality response extending BaseResponse, with Lombok generating getters and
 * setters for the current reading, source info and station list.
 */
package com.qweather.sdk.response.air;

import com.qweather.sdk.response.BaseResponse;
import com.qweather.sdk.response.Refer;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AirNowResponse extends BaseResponse {


    /**
     * 实时空气质量数据
     */
    private AirNow now;

    /**
     * 数据源信息
     */
    private Refer refer;

    private java.util.List<AirStation> station;
}
