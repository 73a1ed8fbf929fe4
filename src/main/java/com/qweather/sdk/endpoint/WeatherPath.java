/*
 * Maps a one-based endpoint number to a weather path: current conditions, daily forecasts of 3, 7,
 * 10, 15 or 30 days, or hourly forecasts of 24, 72 or 168 hours. The WeatherParameter is only
 * carried for the request and does not shape the path.
 */
package com.qweather.sdk.endpoint;

import com.qweather.sdk.internal.IndexUtils;
import com.qweather.sdk.parameter.ApiParameter;
import com.qweather.sdk.parameter.weather.WeatherParameter;

public final class WeatherPath extends Object implements RequestPath {
    public final int pathIndex;

    public WeatherPath(int pathIndex, WeatherParameter parameter) {
        this.pathIndex = pathIndex;
        this.parameter = parameter;
    }

    @Override
    public String getPath() {
        // Valid pathIndex values are 1 to 9 and map to cases 0 to 8. For example, 7 becomes 6 and
        // yields the 24-hour path, while 10 throws from the default branch.
        switch (IndexUtils.toIndex(this.pathIndex)) {
            case 0:
                return "v7/sdk5/weather/now";
            case 1:
                return "v7/sdk5/weather/3d";
            case 2:
                return "v7/sdk5/weather/7d";
            case 3:
                return "v7/sdk5/weather/10d";
            case 4:
                return "v7/sdk5/weather/15d";
            case 5:
                return "v7/sdk5/weather/30d";
            case 6:
                return "v7/sdk5/weather/24h";
            case 7:
                return "v7/sdk5/weather/72h";
            case 8:
                return "v7/sdk5/weather/168h";
            default:
                throw new RuntimeException("unknown path '" + (this.pathIndex == 1 ? "WEATHER_NOW" : (this.pathIndex == 2 ? "WEATHER_3D" : (this.pathIndex == 3 ? "WEATHER_7D" : (this.pathIndex == 4 ? "WEATHER_10D" : (this.pathIndex == 5 ? "WEATHER_15D" : (this.pathIndex == 6 ? "WEATHER_30D" : (this.pathIndex == 7 ? "WEATHER_24H" : (this.pathIndex == 8 ? "WEATHER_72H" : (this.pathIndex == 9 ? "WEATHER_168H" : "null"))))))))) + "' found");
        }
    }

    public final WeatherParameter parameter;

    @Override
    public ApiParameter getParameter() {
        return this.parameter;
    }
}
