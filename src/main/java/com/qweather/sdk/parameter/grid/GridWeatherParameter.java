/*
 * Builds the query parameters for a grid weather request from a coordinate pair plus optional
 * language and unit settings. The constructor fixes the location, and the fluent setters lang and
 * unit may be called in any order before toMap. Each call to toMap turns the current state into a
 * new map.
 */
package com.qweather.sdk.parameter.grid;

import com.qweather.sdk.basic.Lang;
import com.qweather.sdk.basic.Unit;
import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * 格点天气查询参数
 */
public class GridWeatherParameter implements ApiParameter {

    /**
     * 需要查询地区的经纬度，经度在前，纬度在后，经纬度间以逗号分隔
     *
     * 示例：116.41,39.92
     */
    private final String location;

    /**
     * 多语言
     */
    private Lang lang;

    /**
     * 数据单位设置
     */
    private Unit unit;

    /**
     * Joins the two doubles with Java's default double-to-string form, longitude first, so
     * (116.41, 39.92) yields "116.41,39.92" and (116, 40) yields "116.0,40.0".
     */
    public GridWeatherParameter(double longitude, double latitude) {
        this.location = longitude + "," + latitude;
    }

    /**
     * 设置语言。
     *
     * @param lang 语言
     * @return {@link GridWeatherParameter}
     */
    public GridWeatherParameter lang(Lang lang) {
        this.lang = lang;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("location", location);
        // lang and unit are left out when never set or when set back to null, so location is the
        // only key always present.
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
     * @return {@link GridWeatherParameter}
     */
    public GridWeatherParameter unit(Unit unit) {
        this.unit = unit;
        return this;
    }
}
