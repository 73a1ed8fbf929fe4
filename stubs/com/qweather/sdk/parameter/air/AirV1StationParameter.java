// Stand-in for the QWeather Android SDK 5 (com.qweather.sdk), not served by any registry here: the station query, only so the in-tree AirV1StationPath compiles (the id goes into the path).
package com.qweather.sdk.parameter.air;

import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

public class AirV1StationParameter implements ApiParameter {
    private final String locationId;

    public AirV1StationParameter(String locationId) {
        this.locationId = locationId;
    }

    public String getLocationId() {
        return locationId;
    }

    @Override
    public Map<String, String> toMap() {
        return new HashMap<>();
    }
}
