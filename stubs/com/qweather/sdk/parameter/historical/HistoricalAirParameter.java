// Stand-in for the QWeather Android SDK 5 (com.qweather.sdk), not served by any registry here: the historical query (location id and yyyyMMdd date).
package com.qweather.sdk.parameter.historical;

import com.qweather.sdk.basic.Lang;
import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

public class HistoricalAirParameter implements ApiParameter {
    private final String location;
    private final String date;
    private Lang lang;

    public HistoricalAirParameter(String location, String date) {
        this.location = location;
        this.date = date;
    }

    public HistoricalAirParameter lang(Lang lang) {
        this.lang = lang;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("location", location);
        map.put("date", date);
        if (lang != null) map.put("lang", lang.getCode());
        return map;
    }
}
