/*
 * Maps a one-based endpoint number to a fixed air-quality request path and carries the air
 * parameter with it, so callers read both through the RequestPath methods.
 */
package com.qweather.sdk.endpoint;

import com.qweather.sdk.internal.IndexUtils;
import com.qweather.sdk.parameter.ApiParameter;
import com.qweather.sdk.parameter.air.AirParameter;

public final class AirPath extends Object implements RequestPath {
    public final int pathIndex;

    public AirPath(int pathIndex, AirParameter parameter) {
        this.pathIndex = pathIndex;
        this.parameter = parameter;
    }

    @Override
    public String getPath() {
        // toIndex lowers the number by one, so pathIndex 2 becomes 1 and selects the five-day
        // path. A pathIndex of 0 fails inside toIndex with a NullPointerException.
        switch (IndexUtils.toIndex(this.pathIndex)) {
            case 0:
                return "/v7/sdk5/air/now";
            case 1:
                return "/v7/sdk5/air/5d";
            default:
                throw new RuntimeException("unknown path '" + (this.pathIndex == 1 ? "AIR_NOW" : (this.pathIndex == 2 ? "AIR_5D" : "null")) + "' found");
        }
    }

    public final AirParameter parameter;

    @Override
    public ApiParameter getParameter() {
        return this.parameter;
    }
}
