// Stand-in for the QWeather Android SDK 5 (com.qweather.sdk), not served by any registry here: the air quality query, only so the in-tree AirPath compiles.
package com.qweather.sdk.parameter.air;

import com.qweather.sdk.parameter.ApiParameter;

import java.util.Collections;
import java.util.Map;

public class AirParameter implements ApiParameter {
    private final String location;

    public AirParameter(String location) {
        this.location = location;
    }

    @Override
    public Map<String, String> toMap() {
        return Collections.singletonMap("location", location);
    }
}
