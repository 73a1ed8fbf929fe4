// Stand-in for the QWeather Android SDK 5 (com.qweather.sdk), not served by any registry here: the city lookup query.
package com.qweather.sdk.parameter.geo;

import com.qweather.sdk.basic.Lang;
import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

public class GeoCityLookupParameter implements ApiParameter {
    private final String location;
    private Integer number;
    private Lang lang;

    public GeoCityLookupParameter(String location) {
        this.location = location;
    }

    public GeoCityLookupParameter number(int number) {
        this.number = number;
        return this;
    }

    public GeoCityLookupParameter lang(Lang lang) {
        this.lang = lang;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("location", location);
        if (number != null) map.put("number", String.valueOf(number));
        if (lang != null) map.put("lang", lang.getCode());
        return map;
    }
}
