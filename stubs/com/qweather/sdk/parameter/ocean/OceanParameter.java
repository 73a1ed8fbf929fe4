// Stand-in for the QWeather Android SDK 5 (com.qweather.sdk), not served by any registry here: the ocean query, only so the in-tree OceanPath compiles.
package com.qweather.sdk.parameter.ocean;

import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

public class OceanParameter implements ApiParameter {
    private final String location;
    private final String date;

    public OceanParameter(String location, String date) {
        this.location = location;
        this.date = date;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("location", location);
        map.put("date", date);
        return map;
    }
}
