/*
 * Builds minute-level forecast query parameters from a longitude/latitude pair and an optional
 * language. lang is a fluent setter, and toMap returns a fresh map on each call.
 */
package com.qweather.sdk.parameter.minutely;

import com.qweather.sdk.basic.Lang;
import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * 分钟预报查询参数
 */
public class MinutelyParameter implements ApiParameter {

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

    public MinutelyParameter(double longitude, double latitude) {
        // Longitude comes first, so (116.41, 39.92) becomes "116.41,39.92"; whole numbers keep a
        // trailing .0.
        this.location = longitude + "," + latitude;
    }

    /**
     * 设置语言。
     *
     * @param lang 语言
     * @return {@link MinutelyParameter}
     */
    public MinutelyParameter lang(Lang lang) {
        this.lang = lang;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("location", location);
        // lang is left out when never set or when reset to null.
        if (lang != null) {
            parameterMap.put("lang", lang.getCode());
        }
        return parameterMap;
    }
}
