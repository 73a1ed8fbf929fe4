/*
 * Builds weather warning query parameters from a location string and an optional language,
 * returning them as a new map from toMap on each call.
 */
package com.qweather.sdk.parameter.warning;

import com.qweather.sdk.basic.Lang;
import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * 天气预警查询参数
 */
public class WarningNowParameter implements ApiParameter {

    /**
     * 需要查询的地区
     */
    private final String location;

    /**
     * 多语言
     */
    private Lang lang;

    public WarningNowParameter(String location) {
        // The location string is stored as given with no check, so its format is up to the caller.
        this.location = location;
    }

    /**
     * 设置语言。
     *
     * @param lang 参考 {@link Lang}。
     * @return {@link  WarningNowParameter}
     */
    public WarningNowParameter lang(Lang lang) {
        this.lang = lang;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("location", location);
        // Only a non-null lang adds the lang key; location is always put, even when it is null.
        if (lang != null) {
            parameterMap.put("lang", lang.getCode());
        }
        return parameterMap;
    }

}
