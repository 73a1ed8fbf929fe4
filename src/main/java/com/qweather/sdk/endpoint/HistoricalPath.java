/*
 * Maps a one-based endpoint number to the historical weather or historical air path and keeps the
 * parameter, which is typed as HistoricalAirParameter for both endpoints.
 */
package com.qweather.sdk.endpoint;

import com.qweather.sdk.internal.IndexUtils;
import com.qweather.sdk.parameter.ApiParameter;
import com.qweather.sdk.parameter.historical.HistoricalAirParameter;

public final class HistoricalPath extends Object implements RequestPath {
    public final int pathIndex;

    public HistoricalPath(int pathIndex, HistoricalAirParameter parameter) {
        this.pathIndex = pathIndex;
        this.parameter = parameter;
    }

    @Override
    public String getPath() {
        // pathIndex 1 selects historical weather and 2 selects historical air. A value of 0 throws
        // inside toIndex, and any other value throws from the default branch.
        switch (IndexUtils.toIndex(this.pathIndex)) {
            case 0:
                return "v7/sdk5/historical/weather";
            case 1:
                return "v7/sdk5/historical/air";
            default:
                throw new RuntimeException("unknown path '" + (this.pathIndex == 1 ? "HISTORICAL_WEATHER" : (this.pathIndex == 2 ? "HISTORICAL_AIR" : "null")) + "' found");
        }
    }

    public final HistoricalAirParameter parameter;

    @Override
    public ApiParameter getParameter() {
        return this.parameter;
    }
}
