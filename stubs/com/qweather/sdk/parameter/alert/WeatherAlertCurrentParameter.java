// Stand-in for the QWeather Android SDK 5 (com.qweather.sdk), not served by any registry here: the coordinate query, only so the in-tree WeatherAlertPath compiles (the coordinates go into the path).
package com.qweather.sdk.parameter.alert;

import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

public class WeatherAlertCurrentParameter implements ApiParameter {
    private final double latitude;
    private final double longitude;

    public WeatherAlertCurrentParameter(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public Map<String, String> toMap() {
        return new HashMap<>();
    }
}
