/*
 * Builds general weather query parameters from a location string with an optional language and
 * unit. Both are set fluently, in any order, before toMap turns them into a fresh map.
 */
package com.qweather.sdk.parameter.weather;

import com.qweather.sdk.basic.Lang;
import com.qweather.sdk.basic.Unit;
import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Each setter returns this so calls can chain, e.g. new WeatherParameter(loc).lang(x).unit(y).
 */
public class WeatherParameter implements ApiParameter {

    /**
     * 需要查询的地区
     */
    private final String location;

    /**
     * 数据单位设置，可选参数
     */
    private Unit unit;

    /**
     * 多语言
     */
    private Lang lang;

    public WeatherParameter(String location) {
        this.location = location;
    }

    /**
     * 设置语言。
     *
     * @param lang 语言
     * @return {@link WeatherParameter}
     */
    public WeatherParameter lang(Lang lang) {
        this.lang = lang;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("location", location);
        // Optional keys appear only when set, so a parameter with neither setter called yields a
        // one-entry map.
        if (lang != null) {
            parameterMap.put("lang", lang.getCode());
        }
        if (unit != null) {
            parameterMap.put("unit", unit.getCode());
        }
        return parameterMap;
    }

    /**
     * 设置单位。
     *
     * @param unit 参考 {@link Unit}。
     * @return {@link WeatherParameter}
     */
    public WeatherParameter unit(Unit unit) {
        this.unit = unit;
        return this;
    }
}
