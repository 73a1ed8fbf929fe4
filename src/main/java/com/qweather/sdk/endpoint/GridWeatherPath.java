/*
 * Maps a one-based endpoint number to a grid-weather path for current conditions, 3- or 7-day
 * forecasts, or 24- or 72-hour forecasts, paired with a GridWeatherParameter. The path is built
 * from the index alone and never reads the parameter's values.
 */
package com.qweather.sdk.endpoint;

import com.qweather.sdk.internal.IndexUtils;
import com.qweather.sdk.parameter.ApiParameter;
import com.qweather.sdk.parameter.grid.GridWeatherParameter;

public final class GridWeatherPath extends Object implements RequestPath {
    public final int pathIndex;

    public GridWeatherPath(int pathIndex, GridWeatherParameter parameter) {
        this.pathIndex = pathIndex;
        this.parameter = parameter;
    }

    @Override
    public String getPath() {
        // Valid pathIndex values are 1 to 5. pathIndex 5 becomes index 4 and yields the 72-hour
        // path, while 6 or more falls to the default branch and throws.
        switch (IndexUtils.toIndex(this.pathIndex)) {
            case 0:
                return "v7/sdk5/grid-weather/now";
            case 1:
                return "v7/sdk5/grid-weather/3d";
            case 2:
                return "v7/sdk5/grid-weather/7d";
            case 3:
                return "v7/sdk5/grid-weather/24h";
            case 4:
                return "v7/sdk5/grid-weather/72h";
            default:
                throw new RuntimeException("unknown path '" + (this.pathIndex == 1 ? "GRID_WEATHER_NOW" : (this.pathIndex == 2 ? "GRID_WEATHER_3D" : (this.pathIndex == 3 ? "GRID_WEATHER_7D" : (this.pathIndex == 4 ? "GRID_WEATHER_24H" : (this.pathIndex == 5 ? "GRID_WEATHER_72H" : "null"))))) + "' found");
        }
    }

    public final GridWeatherParameter parameter;

    @Override
    public ApiParameter getParameter() {
        return this.parameter;
    }
}
