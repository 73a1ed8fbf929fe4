/*
 * Builds life-index query parameters from a location, one or more index types and an optional
 * language. The index types are joined into a single comma-separated value, and toMap rebuilds the
 * map from these fields on each call.
 */
package com.qweather.sdk.parameter.indices;

import com.qweather.sdk.basic.Indices;
import com.qweather.sdk.basic.Lang;
import com.qweather.sdk.parameter.ApiParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生活指数参数
 */
public class IndicesParameter implements ApiParameter {

    private final String location;


    /**
     * 指数类型
     */
    private final Indices[] type;

    /**
     * 多语言
     */
    private Lang lang;

    public IndicesParameter(String location, Indices... type) {
        this.location = location;
        // The varargs array is stored by reference, so later changes to the caller's array show up
        // in toMap. It must not be null, since toMap reads its length.
        this.type = type;
    }

    /**
     * 设置语言。
     *
     * @param lang 参考 {@link Lang}。
     * @return {@link  IndicesParameter}
     */
    public IndicesParameter lang(Lang lang) {
        this.lang = lang;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("location", location);
        StringBuilder typeIds = new StringBuilder();
        // Separators go only between codes: codes a, b and c give "a,b,c", and a single code gives
        // no comma. An empty array still puts an empty string under type.
        for (int i = 0; i < type.length; i++) {
            typeIds.append(type[i].getCode());
            if (i < type.length - 1) {
                typeIds.append(",");
            }
        }
        parameterMap.put("type", typeIds.toString());
        if (lang != null) {
            parameterMap.put("lang", lang.getCode());
        }
        return parameterMap;
    }
}
